package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;

/** One module of an MCU: a peripheral or a middleware. */
public class ModuleStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String moduleType;
	private final int state;

	public ModuleStruct(String moduleType, int state) {
		this.moduleType = moduleType;
		this.state = state;
	}

	/** @return "Peripheral" or "MiddleWare" */
	public String getModuleType() {
		return moduleType;
	}

	/** @return the state bits; bit 6 hides a middleware */
	public int getState() {
		return state;
	}
}
