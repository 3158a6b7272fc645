/*
 * Serializable price option keyed by a kpi string, plus static helpers over lists of options.
 * getByONEPrice and getByALLPrice split a list in two on whether kpi contains "bao_all", while the
 * day, week and month lookups return the price of the first exact kpi match.
 */
package net.taltaria.caihuang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetPrices implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The third argument is stored as price; selected starts false and addtime starts at 0.
	 */
	public SetPrices(String namess, String kpiss, String bandss, String desc) {
		name = namess;
		kpi = kpiss;
		price = bandss;
		this.desc = desc;
	}

	private String name;
	private String kpi;
	private String desc;
	private boolean selected;
	private String price;
	private long addtime;

	/**
	 * Keeps, in their original order, the entries whose kpi lacks "bao_all". With kpis "bao_day",
	 * "bao_all_1" and "x", it returns the first and third. Every kpi must be non-null.
	 */
	public static List<SetPrices> getByONEPrice(List<SetPrices> all) {
		List<SetPrices> reName = new ArrayList<SetPrices>();
		for (int i = 0; i < all.size(); i++) {
			SetPrices kk = all.get(i);
			if (kk.getKpi().indexOf("bao_all") == -1) {
				reName.add(kk);
			}
		}
		return reName;
	}

	/**
	 * The exact complement of getByONEPrice: from the same three kpis, only "bao_all_1" is kept.
	 */
	public static List<SetPrices> getByALLPrice(List<SetPrices> all) {
		List<SetPrices> reName = new ArrayList<SetPrices>();
		for (int i = 0; i < all.size(); i++) {
			SetPrices kk = all.get(i);
			if (kk.getKpi().indexOf("bao_all") > -1) {
				reName.add(kk);
			}
		}
		return reName;
	}

	/**
	 * Stops at the first entry equal to "bao_day", so any duplicates after it are ignored. With no
	 * match, including an empty list, the result is "" rather than null.
	 */
	public static String getByDayPrice(List<SetPrices> all) {
		for (int i = 0; i < all.size(); i++) {
			SetPrices kk = all.get(i);
			if (kk.getKpi().equals("bao_day")) {
				return kk.getPrice();
			}
		}
		return "";
	}

	public static String getByWeekPrice(List<SetPrices> all) {
		for (int i = 0; i < all.size(); i++) {
			SetPrices kk = all.get(i);
			if (kk.getKpi().equals("bao_week")) {
				return kk.getPrice();
			}
		}
		return "";
	}

	public static String getByMonthPrice(List<SetPrices> all) {
		for (int i = 0; i < all.size(); i++) {
			SetPrices kk = all.get(i);
			if (kk.getKpi().equals("bao_month")) {
				return kk.getPrice();
			}
		}
		return "";
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKpi() {
		return kpi;
	}

	public void setKpi(String kpi) {
		this.kpi = kpi;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

}
