package com.cyralix.conflict.baseinfo;

import java.io.Serializable;

/**
 * One condition of a rule (a PrivilegeUser element): the setting GroupName/ControlName of
 * peripheral PeriName compared with ItemName by Oper; RelateFrom tells which tree the setting
 * lives in (0 parameter tree, 1 device/pin tree, 2 clock tree).
 */
public class ConditionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String PeriName = "";
	private String Type = "";
	private String Oper = "";
	private String RelateFrom = "";
	private String GroupName = "";
	private String ControlName = "";
	private String ItemName = "";

	public String getPeriName() {
		return PeriName;
	}

	public String getOper() {
		return Oper;
	}

	public String getRelateFrom() {
		return RelateFrom;
	}

	public String getGroupName() {
		return GroupName;
	}

	public String getControlName() {
		return ControlName;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setPeriName(String periName) {
		PeriName = periName;
	}

	public void setType(String type) {
		Type = type;
	}

	/**
	 * Applies one attribute of the PrivilegeUser element; unknown names are ignored.
	 */
	public void setAttrValue(String name, String value) {
		switch (name) {
		case "PeriName":
			PeriName = value;
			break;
		case "Type":
			Type = value;
			break;
		case "Oper":
			Oper = value;
			break;
		case "RelateFrom":
			RelateFrom = value;
			break;
		case "GroupName":
			GroupName = value;
			break;
		case "ControlName":
			ControlName = value;
			break;
		case "ItemName":
			ItemName = value;
			break;
		}
	}
}
