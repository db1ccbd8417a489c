package com.cyralix.venustool.baseinfo.nvic;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The NVIC of one core context as read from the NVIC XML: its parameter groups (interrupts and the
 * "Configuration" and "CommonParameter" groups), keyed by group Name in file order.
 */
public class NVICConfigStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, NVICParameterGroupNode> NVICParameterGroupInfo = new LinkedHashMap<String, NVICParameterGroupNode>();
	/** the core context this NVIC belongs to */
	private String NVICType = "";

	public void putNVICParameterGroupInfo(String groupName, NVICParameterGroupNode group) {
		NVICParameterGroupInfo.put(groupName, group);
	}

	public LinkedHashMap<String, NVICParameterGroupNode> getNVICParameterGroupInfo() {
		return NVICParameterGroupInfo;
	}

	public void setNVICType(String ctx) {
		NVICType = ctx;
	}
}
