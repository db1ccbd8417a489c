/*
 * Serializable record of one privilege rule on a control, made of string fields: operation,
 * peripheral, group, control, item, control type, privilege and source. setAttrValue lets a reader
 * fill it from key/value pairs, one call per attribute.
 */
package com.cyralix.periconfigview.baseinfo.privilege;

import java.io.Serializable;

public class PrivilegeControl implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String Oper = "";
	private String PeriName = "";
	private String GroupName = "";
	private String ControlName = "";
	private String ItemName = "";
	private String ControlType = "";
	/**
	 * Unlike the other fields, this one starts as null rather than empty, so reading it before it
	 * is set gives null.
	 */
	private String Privilege;
	private String RelateFrom = "";
		
	public String getOper() {
		return Oper;
	}

	public void setOper(String Oper) {
		this.Oper = Oper;
	}

	public String getPeriName() {
		return PeriName;
	}

	public void setPeriName(String PeriName) {
		this.PeriName = PeriName;
	}
	
	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String GroupName) {
		this.GroupName = GroupName;
	}

	public String getControlName() {
		return ControlName;
	}

	public void setControlName(String ControlName) {
		this.ControlName = ControlName;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String ItemName) {
		this.ItemName = ItemName;
	}
	
	public String getControlType() {
		return ControlType;
	}

	public void setControlType(String ControlType) {
		this.ControlType = ControlType;
	}
	
	public String getPrivilege() {
		return Privilege;
	}

	public void setPrivilege(String Privilege) {
		this.Privilege = Privilege;
	}


	public String getRelateFrom() {
		return RelateFrom;
	}

	public void setRelateFrom(String RelateFrom) {
		this.RelateFrom = RelateFrom;
	}

	/**
	 * Routes each attribute key to its setter; for example setAttrValue("Type", "Button") sets
	 * ControlType to "Button". PeriName has no key here, so only setPeriName fills it. Unknown
	 * keys are ignored without error, and a null key throws NullPointerException from the string
	 * switch.
	 */
	public void setAttrValue(String key, String Value)
	{
		switch (key) {
		case "Oper":
			this.setOper(Value);
			break;
		case "GroupName":
			this.setGroupName(Value);
			break;
		case "ControlName":
			this.setControlName(Value);
			break;
		case "ItemName":
			this.setItemName(Value);
			break;
		case "Type":
			this.setControlType(Value);
			break;
		case "Privilege":
			this.setPrivilege(Value);
			break;
		case "RelateFrom":
			this.setRelateFrom(Value);
			break;
		}			
	}	
	
}
