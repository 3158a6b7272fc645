package net.taltaria.caihuang.model;

import net.taltaria.lottery.widget.indexablelistview.IndexEntity;

/** An expert in the indexed expert list: the name it is indexed under, its uid and follower count. */
public class ExpertIndexEntity extends IndexEntity {

    private String uid;
    private String other;

    /** The expert's name, which the list indexes and shows (getName). */
    public void setUsername(String username) {
        setName(username);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
