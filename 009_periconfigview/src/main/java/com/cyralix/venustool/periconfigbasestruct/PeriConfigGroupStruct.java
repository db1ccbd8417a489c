package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** A group of the peripheral-view XML: a peripheral-type group or a filter group, with its entries by name. */
public class PeriConfigGroupStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String content = "";
	private String actionType = "";
	private final LinkedHashMap<String, PeriConfigViewNodeStruct> nodeList = new LinkedHashMap<String, PeriConfigViewNodeStruct>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return the group's title */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** @return the filter key: the peripheral attribute that this filter group's controls test */
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public LinkedHashMap<String, PeriConfigViewNodeStruct> getNodeList() {
		return nodeList;
	}
}
