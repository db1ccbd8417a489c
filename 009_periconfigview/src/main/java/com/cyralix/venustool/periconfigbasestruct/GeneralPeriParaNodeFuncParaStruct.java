package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One argument of a parameter's &lt;Function&gt;: its attributes Control, perix, ParentNode, Node and RelateFrom
 * say where the argument's value is read.
 */
public class GeneralPeriParaNodeFuncParaStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void putNodeAttributesInfo(String key, String value) {
		attributes.put(key, value);
	}

	/** @return the attribute's value, "" when the argument has none */
	public String getNodeAttributesInfo(String key) {
		return attributes.getOrDefault(key, "");
	}
}
