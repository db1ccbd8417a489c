package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/** The selected MCU: its modules and pins, as its data file lists them. */
public class McuStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final LinkedHashMap<String, ModuleStruct> modules;
	private final List<String> pins;
	private final boolean remap;
	private final boolean supportCodeGen;

	public McuStruct(String name, LinkedHashMap<String, ModuleStruct> modules, List<String> pins, boolean remap,
			boolean supportCodeGen) {
		this.name = name;
		this.modules = modules;
		this.pins = pins;
		this.remap = remap;
		this.supportCodeGen = supportCodeGen;
	}

	public String getName() {
		return name;
	}

	public LinkedHashMap<String, ModuleStruct> getModules() {
		return modules;
	}

	public boolean getisRemap() {
		return remap;
	}

	public boolean isSupportCodeGen() {
		return supportCodeGen;
	}

	/** @return the pin's position in the package, or -1 when the MCU has no such pin */
	public int GetPinIndexByPinName(String pinName) {
		return pins.indexOf(pinName);
	}
}
