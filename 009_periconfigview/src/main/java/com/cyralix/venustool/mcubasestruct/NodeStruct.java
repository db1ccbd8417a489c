package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;

/** One pin of an enabled peripheral: its value is the pin the signal is assigned to. */
public class NodeStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public NodeStruct(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
