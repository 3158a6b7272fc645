/*
 * Serializable descriptor built from a lot id, a type string and a day or an aid, with the
 * remaining fields filled in later through setters. isArcs is the only derived query, and it
 * compares the type string against the literal "arcs".
 */
package net.taltaria.caihuang.model;

import java.io.Serializable;

public class CaihuangType  implements Serializable {
	private static final long serialVersionUID = 1L;
    private String bandanId;
    private String bandanName;
    private String lotid;
    private String lotname;
    private String day;
    private String lottype;
    private String kpi;
    private String aid;
    private String uid;
    private String scycle;
    
    /**
     * Sets lotid, day and lottype; every other field stays null until its setter runs.
     */
    public CaihuangType( String lotid , String day , String lottype) {
        super();
        this.lotid = lotid;
        this.day = day;
        this.lottype = lottype;
    }
    /**
     * Fills lotid, aid and lottype from its arguments; any field not assigned here stays null
     * until a setter assigns it.
     */
    public CaihuangType( String lotid , String day , String aid , String lottype) {
        super();
        this.lotid = lotid;
        this.aid = aid;
        this.lottype = lottype;
    }
    public String getBandanId() {
        return day;
    }
    public void setBandanId(String bandanId) {
        this.bandanId = bandanId;
    }
    public String getBandanName() {
        return bandanName;
    }
    public void setBandanName(String bandanName) {
        this.bandanName = bandanName;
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
    public String getDay() {
        return day;
    }
    public void setDay(String day) {
        this.day = day;
    }
    public String getLottype() {
        return lottype;
    }
    public void setLottype(String lottype) {
        this.lottype = lottype;
    }
    public String getKpi() {
        return kpi;
    }
    public void setKpi(String kpi) {
        this.kpi = kpi;
    }
    public String getAid() {
        return aid;
    }
    public void setAid(String aid) {
        this.aid = aid;
    }
    /**
     * The match is exact and case-sensitive, so "ARCS" or " arcs" give false. lottype must be
     * non-null, because both constructors copy it straight from the caller and equals is called on
     * it.
     */
    public boolean isArcs(){
        return lottype.equals("arcs");
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getScycle() {
        return scycle;
    }
    public void setScycle(String scycle) {
        this.scycle = scycle;
    }
}
