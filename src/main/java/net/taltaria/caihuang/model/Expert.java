/*
 * Model for one expert record, with a follow flag and a few text fields, extending BaseModel with
 * plain getters and setters.
 */
package net.taltaria.caihuang.model;

import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;

public class Expert extends BaseModel {
    private static final long serialVersionUID = 1L;

private String anid;
private String username;
private int isatt;
private String uid;
/**
 * attnum and count are kept as strings, so callers must parse them before doing any arithmetic.
 */
private String attnum;
private String expname;
private String count;
    /**
     * Only isatt == 1 counts as followed, so 0, 2 or -1 all give false; the raw integer is still
     * available through getIsatt.
     */
    public boolean isFollowed() {
        return isatt == 1;
    }
    public String getAttnum() {
        return attnum;
    }
    public void setAttnum(String attnum) {
        this.attnum = attnum;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public int getIsatt() {
        return isatt;
    }
    public void setIsatt(int isatt) {
        this.isatt = isatt;
    }
    public String getAnid() {
        return anid;
    }
    public void setAnid(String anid) {
        this.anid = anid;
    }
    public String getExpname() {
        return expname;
    }
    public void setExpname(String expname) {
        this.expname = expname;
    }
    public String getCount() {
        return count;
    }
    public void setCount(String count) {
        this.count = count;
    }
}
