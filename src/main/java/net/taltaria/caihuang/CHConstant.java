package net.taltaria.caihuang;

public class CHConstant {

    /** The lotteries of the tab pages, in the order of CHCommonUtil.getLotidByIndex (xjssc, jx115, sd115, gd115). */
    public static final String[] ALLLOTNAMES = {"新疆时时彩", "江西11选5", "山东11选5", "广东11选5"};
}
