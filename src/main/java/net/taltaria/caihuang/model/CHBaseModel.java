package net.taltaria.caihuang.model;

import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;

/** The status and message of an API reply of the app's own endpoints; status "1" is success. */
public class CHBaseModel extends BaseModel {
}
