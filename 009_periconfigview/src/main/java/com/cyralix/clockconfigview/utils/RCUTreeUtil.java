package com.cyralix.clockconfigview.utils;

/**
 * Values of the clock tree for templates and functions (RelateFrom "2"). The clock configuration is not part of
 * this program, so no control has a value.
 */
public class RCUTreeUtil {

	private static final RCUTreeUtil INSTANCE = new RCUTreeUtil();

	public static RCUTreeUtil getInstance() {
		return INSTANCE;
	}

	/** @return the macro of a clock-tree control, "" when the clock tree has none */
	public String GetControlMacrofromClockTree(String ControlName) {
		return "";
	}
}
