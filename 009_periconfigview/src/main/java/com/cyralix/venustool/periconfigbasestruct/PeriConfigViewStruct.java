package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed peripheral-view XML of the selected MCU: the peripheral-type groups with their peripherals, the
 * filter groups, the tabs of each middleware and the NVIC core contexts.
 */
public class PeriConfigViewStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, PeriConfigGroupStruct> periTypeGroupMap = new LinkedHashMap<String, PeriConfigGroupStruct>();
	private final LinkedHashMap<String, PeriConfigGroupStruct> filterGroupMap = new LinkedHashMap<String, PeriConfigGroupStruct>();
	private final Map<String, LinkedHashMap<String, PeriConfigViewTabStruct>> middleWareTabMap = new LinkedHashMap<String, LinkedHashMap<String, PeriConfigViewTabStruct>>();
	private final List<String> nvicContexts = new ArrayList<String>();

	public LinkedHashMap<String, PeriConfigGroupStruct> getPeriTypeGroupMap() {
		return periTypeGroupMap;
	}

	public Map<String, PeriConfigGroupStruct> getFilterGroupMap() {
		return filterGroupMap;
	}

	/** @return middleware name, then its tabs by name */
	public Map<String, LinkedHashMap<String, PeriConfigViewTabStruct>> getMiddleWareTabMap() {
		return middleWareTabMap;
	}

	/** @return the NVIC core contexts declared in the view XML; empty for a single-core MCU */
	public List<String> getNVICContexts() {
		return nvicContexts;
	}
}
