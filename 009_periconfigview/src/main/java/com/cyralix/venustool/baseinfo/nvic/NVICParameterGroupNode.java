package com.cyralix.venustool.baseinfo.nvic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One ParameterGroup of the NVIC XML: an interrupt (a table row), "Configuration" or
 * "CommonParameter". Its parameters are keyed by parameter Name in file order.
 */
public class NVICParameterGroupNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Name = "";
	/** the text shown in the table and used as the group key of the .gdc lines */
	private String Content = "";
	/** the peripherals whose dialogs show this interrupt */
	private List<String> PeriNameList = new ArrayList<String>();
	private String DefaultValue = "";
	private String Value = "";
	private int Max;
	private int Min;
	/** the Contexts attribute: comma-separated groups of '|'-separated core contexts */
	private List<List<String>> ContextGroups = new ArrayList<List<String>>();
	private LinkedHashMap<String, ParameterNode> NVICParameterInfo = new LinkedHashMap<String, ParameterNode>();
	private boolean Visible = true;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void putPeriNameList(String periName) {
		PeriNameList.add(periName);
	}

	public List<String> getPeriNameList() {
		return PeriNameList;
	}

	public void setDefaultValue(String defaultValue) {
		DefaultValue = defaultValue;
	}

	public void setValue(String value) {
		Value = value;
	}

	public void setMax(int max) {
		Max = max;
	}

	public void setMin(int min) {
		Min = min;
	}

	public void setContextGroups(List<List<String>> contextGroups) {
		ContextGroups = contextGroups;
	}

	/** @return true when the XML gave the group a Contexts attribute */
	public boolean hasDeclaredContexts() {
		return !ContextGroups.isEmpty();
	}

	/** @return every context named in the context groups, once each, in order */
	public List<String> candidateContexts() {
		List<String> contexts = new ArrayList<String>();
		for (List<String> group : ContextGroups) {
			for (String ctx : group) {
				if (!contexts.contains(ctx)) {
					contexts.add(ctx);
				}
			}
		}
		return contexts;
	}

	public LinkedHashMap<String, ParameterNode> getNVICParameterInfo() {
		return NVICParameterInfo;
	}

	/** Adds a parameter under its Name. */
	public void putNVICParameterInfo(ParameterNode parameter) {
		NVICParameterInfo.put(parameter.getName(), parameter);
	}

	public boolean isVisible() {
		return Visible;
	}
}
