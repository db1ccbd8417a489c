package com.cyralix.conflict.baseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A nested condition group of the V2.0 format: its conditions and its sub-groups, joined by the
 * relation (AND or OR).
 */
public class NewRelationGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String relation = "AND";
	private List<ConditionInfo> conditionsList = new ArrayList<ConditionInfo>();
	private List<NewRelationGroup> nestConditionGroupObj = new ArrayList<NewRelationGroup>();

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public List<ConditionInfo> getConditionsList() {
		return conditionsList;
	}

	public List<NewRelationGroup> getNestConditionGroupObj() {
		return nestConditionGroupObj;
	}
}
