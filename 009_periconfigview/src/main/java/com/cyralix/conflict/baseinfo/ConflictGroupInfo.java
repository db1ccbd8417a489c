package com.cyralix.conflict.baseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The condition of one rule (a Relation element): either the old format, a list of PrivilegeInfos
 * lists of conditions joined by the relation type (condition type 0), or the V2.0 format, a nested
 * group of conditions (condition type 1).
 */
public class ConflictGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 0: old PrivilegeInfos format; 1: nested V2.0 format */
	private int conditionType = 0;
	/** the Relation name of the old format: AND, OR, OR_AND, AND_OR */
	private String type = "";
	/** one inner list per PrivilegeInfos element */
	private List<List<ConditionInfo>> conditionsList = new ArrayList<List<ConditionInfo>>();
	private NewRelationGroup nestConditionGroupObj;

	public int getConditionType() {
		return conditionType;
	}

	public void setConditionType(int conditionType) {
		this.conditionType = conditionType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<List<ConditionInfo>> getConditionsList() {
		return conditionsList;
	}

	public void setConditionsList(List<List<ConditionInfo>> conditionsList) {
		this.conditionsList = conditionsList;
	}

	public NewRelationGroup getNestConditionGroupObj() {
		return nestConditionGroupObj;
	}

	public void setNestConditionGroupObj(NewRelationGroup nestConditionGroupObj) {
		this.nestConditionGroupObj = nestConditionGroupObj;
	}
}
