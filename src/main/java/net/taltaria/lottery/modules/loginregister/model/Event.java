package net.taltaria.lottery.modules.loginregister.model;

import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;

/** The reply of the device registration: a gift of lebi with its description. */
public class Event extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String desc;
    private String lebi;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLebi() {
        return lebi;
    }

    public void setLebi(String lebi) {
        this.lebi = lebi;
    }
}
