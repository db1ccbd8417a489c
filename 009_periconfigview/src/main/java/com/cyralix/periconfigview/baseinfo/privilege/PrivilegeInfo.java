/*
 * Serializable record of string fields: user, peripheral, group name, control, item, privilege,
 * control type and a separate lowercase group field, each starting as an empty string.
 */
package com.cyralix.periconfigview.baseinfo.privilege;

import java.io.Serializable;

public class PrivilegeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String User = "";
	private String PeriName = "";
	private String GroupName = "";
	private String ControlName = "";
	private String ItemName = "";
	private String Privilege = "";
	private String ControlType = "";
	/**
	 * This field is separate from GroupName; setAttrValue never fills it, and only setgroup does.
	 */
	private String group = "";
		
	public String getUser() {
		return User;
	}

	public void setUser(String User) {
		this.User = User;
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

	public String getPrivilege() {
		return Privilege;
	}

	public void setPrivilege(String Privilege) {
		this.Privilege = Privilege;
	}
	
	public String getControlType() {
		return ControlType;
	}

	public void setControlType(String ControlType) {
		this.ControlType = ControlType;
	}
	
	public String getgroup() {
		return group;
	}
	
	public void setgroup(String group) {
		this.group = group;
	}
	
	/**
	 * Handles five keys, and "Type" sets ControlType. User, PeriName and group must be set through
	 * their own setters. Unlike PrivilegeControl.setAttrValue, there is no "Oper" or "RelateFrom"
	 * case, so those keys are ignored like any unknown key. A null key throws
	 * NullPointerException.
	 */
	public void setAttrValue(String key, String Value) {
		switch (key) {
		case "GroupName":
			this.setGroupName(Value);
			break;
		case "ControlName":
			this.setControlName(Value);
			break;
		case "ItemName":
			this.setItemName(Value);
			break;
		case "Privilege":
			this.setPrivilege(Value);
			break;
		case "Type":
			this.setControlType(Value);
			break;
		}
	}
	
}
