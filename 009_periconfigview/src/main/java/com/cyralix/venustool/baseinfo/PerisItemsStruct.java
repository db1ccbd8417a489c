package com.cyralix.venustool.baseinfo;

import java.io.Serializable;

/** One control of the device (pin) tree of a peripheral, with its selected value. */
public class PerisItemsStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public PerisItemsStruct(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
