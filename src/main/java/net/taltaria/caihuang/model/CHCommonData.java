package net.taltaria.caihuang.model;

/** A reply whose data is an object (read with CHCommonUtil.getCHJSONOjbectDataByJson). */
public class CHCommonData extends CHBaseModel {
}
