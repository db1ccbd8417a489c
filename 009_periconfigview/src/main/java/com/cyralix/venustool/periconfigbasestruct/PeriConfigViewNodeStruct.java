package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of the peripheral-view XML: a peripheral of a type group, or a check box / radio button of a filter
 * group. A peripheral's other attributes (for example Feature="Interrupt,DMA") are the values the filters test.
 */
public class PeriConfigViewNodeStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String content = "";
	private int type;
	private int state;
	private String action = "";
	private final Map<String, String> extentAttributes = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** @return a ConstantsUtil.ControlType ordinal (CheckBox or Radio for a filter) */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return for a peripheral: 0 = always listed, 2 = never listed, other = listed when enabled; for a radio
	 *         button: not 0 = selected at start
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** @return "True" when the filter control acts on the list */
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/** @return the attributes the filters test, by filter ActionType */
	public Map<String, String> getExtentAttributes() {
		return extentAttributes;
	}
}
