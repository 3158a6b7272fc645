package net.taltaria.caihuang.model;

/** A reply whose data is a list (read with CHCommonUtil.getCHJSONArrayDataByJson). */
public class CHCommonListData extends CHBaseModel {
}
