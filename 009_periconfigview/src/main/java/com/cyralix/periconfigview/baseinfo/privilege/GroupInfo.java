/*
 * Serializable record of a privilege group: a type string, one controlling PrivilegeControl, and a
 * list of PrivilegeControl lists.
 */
package com.cyralix.periconfigview.baseinfo.privilege;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Type = "";
	private PrivilegeControl ControlledControl = new PrivilegeControl();
	private List<List<PrivilegeControl>> PrivilegeUserList = new ArrayList <List<PrivilegeControl>>();

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	/**
	 * This getter and setter pair is named PrivilegeInfo but reads and writes the PrivilegeControl
	 * field.
	 */
	public PrivilegeControl getPrivilegeInfo() {
		return ControlledControl;
	}

	public void setPrivilegeInfo(PrivilegeControl PrivilegeInfoObj) {
		this.ControlledControl = PrivilegeInfoObj;
	}
	
	public List<List<PrivilegeControl>> getPrivilegeUserList() {
		return PrivilegeUserList;
	}
	
	/**
	 * Appends the given lists to the existing ones instead of replacing them, and a null argument
	 * makes addAll throw NullPointerException.
	 */
	public void setPrivilegeUserList(List<List<PrivilegeControl>> PrivilegeUserList) {
		this.PrivilegeUserList.addAll(PrivilegeUserList);
	}
}
