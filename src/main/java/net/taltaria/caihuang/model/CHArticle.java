/*
 * Holds one article or scheme as parsed from a server reply. Every field is a string except etime.
 * Only aid, lotid and lotname have setters, so the other values can be set only when the reply is
 * mapped onto the object.
 */
package net.taltaria.caihuang.model;

/**
 * An article (arcs) or scheme (schs) of an expert, in lists and on its page. pubtime is in seconds;
 * etime is the seconds left to the draw of curissue (NextIssue.getEtime scales it).
 */
public class CHArticle {
    private String aid;
    private String uid;
    private String username;
    private String lotid;
    private String lotname;
    private String lottype;
    /**
     * issue, sissue, eissue and curissue are issue numbers kept as text, so compare them by
     * parsing rather than by string order.
     */
    private String issue;
    private String sissue;
    private String eissue;
    private String curissue;
    private long etime;
    private String kpiname;
    private String cycle;
    /**
     * Text, like every field except etime, so parse it before doing arithmetic with it.
     */
    private String count;
    private String cj;
    private String chengji;
    private String idname;
    /**
     * A string amount; parse it before comparing or adding, because "9" sorts after "10" as text.
     */
    private String money;
    private String isok;
    private String isout;
    /**
     * Seconds as text, so multiply by 1000 for a Java millisecond time; for example "1500000000"
     * becomes 1500000000000L.
     */
    private String pubtime;
    private String winnum;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getLotid() {
        return lotid;
    }

    /**
     * Along with setAid and setLotname, one of the only three setters, so a caller can fill in or
     * correct the lottery after parsing.
     */
    public void setLotid(String lotid) {
        this.lotid = lotid;
    }

    public String getLotname() {
        return lotname;
    }

    public void setLotname(String lotname) {
        this.lotname = lotname;
    }

    public String getLottype() {
        return lottype;
    }

    public String getIssue() {
        return issue;
    }

    public String getSissue() {
        return sissue;
    }

    public String getEissue() {
        return eissue;
    }

    public String getCurissue() {
        return curissue;
    }

    public long getEtime() {
        return etime;
    }

    public String getKpiname() {
        return kpiname;
    }

    public String getCycle() {
        return cycle;
    }

    public String getCount() {
        return count;
    }

    public String getCj() {
        return cj;
    }

    public String getChengji() {
        return chengji;
    }

    public String getIdname() {
        return idname;
    }

    public String getMoney() {
        return money;
    }

    public String getIsok() {
        return isok;
    }

    public String getIsout() {
        return isout;
    }

    public String getPubtime() {
        return pubtime;
    }

    public String getWinnum() {
        return winnum;
    }
}
