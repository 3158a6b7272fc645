/*
 * Serializable data holder for one issue's result fields, plus the next issue and a server time,
 * exposed through plain getters and setters. Only etime is transformed on the way out; every other
 * getter returns the stored value unchanged.
 */
package net.taltaria.caihuang.model;

import java.io.Serializable;

public class CaihuangEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private long endTime;//历史开奖时用
    private String issue;//期号
    private long etime;//开奖时间
    private String winnum;//开奖号码
    private String opentime;//开奖时间
    private String lotid;//彩种编号
    private String lotname;//彩种名字


    private int logo;//头
    private long nextIssue;//正在销售期号
    /**
     * expand starts false and changes only through setExpand; nothing else in this class reads it.
     */
    private boolean expand = false;
private long nextIssueTime;
    private long serverTime;

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    /**
     * Scales the stored value by 1000 on each read, so setEtime(1700) followed by getEtime() gives
     * 1700000, and passing that result back to setEtime would scale it twice. Stored values above
     * Long.MAX_VALUE / 1000 overflow.
     */
    public long getEtime() {
        return etime*1000;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public String getWinnum() {
        return winnum;
    }

    public void setWinnum(String winnum) {
        this.winnum = winnum;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getLotid() {
        return lotid;
    }

    public void setLotid(String lotid) {
        this.lotid = lotid;
    }

    public String getLotname() {
        return lotname;
    }

    public void setLotname(String lotname) {
        this.lotname = lotname;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public long getNextIssue() {
        return nextIssue;
    }

    public void setNextIssue(long nextIssue) {
        this.nextIssue = nextIssue;
    }

    /**
     * Unlike getEtime, this returns the value as stored with no scaling, as do the nextIssueTime
     * and serverTime getters.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public long getNextIssueTime() {
        return nextIssueTime;
    }

    public void setNextIssueTime(long nextIssueTime) {
        this.nextIssueTime = nextIssueTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
