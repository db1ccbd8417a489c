/*
 * Serializable pair of maps, one from string keys to string lists (UserGroupInfo) and one from
 * string keys to GroupInfo records (GroupMapInfo).
 */
package com.cyralix.periconfigview.baseinfo.privilege;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriPrivilegeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String,List<String>> UserGroupInfo = new HashMap<String,List<String>> ();
	private Map<String,GroupInfo> GroupMapInfo = new HashMap<String,GroupInfo> ();
	 
	/**
	 * Builds the same empty maps the field initializers already made, so a new object starts with
	 * two empty maps.
	 */
	public PeriPrivilegeInfo() {
    	UserGroupInfo = new HashMap<String,List<String>> ();
    	GroupMapInfo = new HashMap<String,GroupInfo> ();
    }

	public Map<String,List<String>> getUserGroupInfo() {
		return UserGroupInfo;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes by the caller show here; null
	 * is stored as given.
	 */
	public void setUserList(Map<String,List<String>> UserGroupInfo) {
		this.UserGroupInfo = UserGroupInfo;
	}

	public Map<String,GroupInfo> getGroupMapInfo() {
		return GroupMapInfo;
	}
	
	/**
	 * Same as setUserList: the caller's map is kept by reference.
	 */
	public void setGroupMapInfo(Map<String,GroupInfo> GroupMapInfo) {
		this.GroupMapInfo = GroupMapInfo;
	}
}
