/*
 * One row type serves every user-centre list. Each field is a private string with only a getter,
 * so values come only from mapping the server reply. Any field a given reply does not include
 * stays null.
 */
package net.taltaria.caihuang.model;

/**
 * A row of the user-centre lists (recharges, article purchases, packages, followed experts). Times are
 * seconds as strings.
 */
public class UserCenterItem {
    private String aid;
    /**
     * amount, balance and money are strings; parse them before comparing or adding.
     */
    private String amount;
    private String anid;
    private String balance;
    private String cname;
    private String count;
    private String ctype;
    private String eid;
    private String eissue;
    private String ename;
    /**
     * etime, ordertime, paytime and stime are seconds as text; for example "1500000000" times 1000
     * gives the millisecond value that java.util.Date expects.
     */
    private String etime;
    private String expname;
    private String issue;
    private String lotid;
    private String lotname;
    private String money;
    private String ordertime;
    private String payname;
    private String paytime;
    /**
     * sissue and eissue are issue numbers kept as text; parse them before testing whether an issue
     * falls in the range.
     */
    private String sissue;
    private String stime;
    private String t;

    public String getAid() {
        return aid;
    }

    public String getAmount() {
        return amount;
    }

    public String getAnid() {
        return anid;
    }

    public String getBalance() {
        return balance;
    }

    public String getCname() {
        return cname;
    }

    public String getCount() {
        return count;
    }

    public String getCtype() {
        return ctype;
    }

    public String getEid() {
        return eid;
    }

    public String getEissue() {
        return eissue;
    }

    public String getEname() {
        return ename;
    }

    public String getEtime() {
        return etime;
    }

    public String getExpname() {
        return expname;
    }

    public String getIssue() {
        return issue;
    }

    public String getLotid() {
        return lotid;
    }

    public String getLotname() {
        return lotname;
    }

    public String getMoney() {
        return money;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public String getPayname() {
        return payname;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getSissue() {
        return sissue;
    }

    public String getStime() {
        return stime;
    }

    public String getT() {
        return t;
    }
}
