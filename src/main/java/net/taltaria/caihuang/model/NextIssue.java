/*
 * Serializable holder for an issue's code and its time values, with the same read-side scaling of
 * etime as CaihuangEntity.
 */
package net.taltaria.caihuang.model;

import java.io.Serializable;

public class NextIssue implements Serializable {

    private static final long serialVersionUID = 1L;
    private long etime;
    private long endTime;
    private String issue;//期号
    private long serverTime;

    /**
     * Returns the stored value times 1000, so 60 becomes 60000; endTime and serverTime are
     * returned unscaled.
     */
    public long getEtime() {
        return etime*1000;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
