package com.cyralix.venustool.periconfigbasestruct;

import java.io.Serializable;

/** One tab of a middleware in the peripheral-view XML: its name (the key of its parameter file) and its title. */
public class PeriConfigViewTabStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String content;

	public PeriConfigViewTabStruct(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
