/*
 * Serializable node that can hold further KPI objects in subKPI, forming a tree of name, kpi and
 * band entries.
 */
package net.taltaria.caihuang.model;

import java.io.Serializable;
import java.util.List;

public class KPI implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field null.
	 */
	public KPI() {
	}

	/**
	 * Maps namess to name, kpiss to kpi and bandss to band. ctype, scycle and subKPI stay null, so
	 * code walking the tree must check subKPI for null before iterating.
	 */
	public KPI(String namess , String kpiss , String bandss) {
		name = namess;
		kpi = kpiss;
		band = bandss;
	}

	private String name;
	private String kpi;
	private String ctype;
	private List<KPI> subKPI;
	private String scycle;
	private String band;

	public String getKpi() {
		return kpi;
	}

	public void setKpi(String kpi) {
		this.kpi = kpi;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public List<KPI> getSubKPI() {
		return subKPI;
	}

	public void setSubKPI(List<KPI> subKPI) {
		this.subKPI = subKPI;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScycle() {
		return scycle;
	}

	public void setScycle(String scycle) {
		this.scycle = scycle;
	}

	public String getBand() {
		return band;
	}

	public void setBand(String band) {
		this.band = band;
	}
}
