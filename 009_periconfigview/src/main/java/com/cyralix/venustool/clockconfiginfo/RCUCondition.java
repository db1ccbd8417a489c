package com.cyralix.venustool.clockconfiginfo;

/**
 * The states of the clock-tree controls that privilege rules test (RelateFrom "2"). The clock configuration is not
 * part of this program, so no clock control is on.
 */
public class RCUCondition {

	private static final RCUCondition INSTANCE = new RCUCondition();

	public static RCUCondition getInstance() {
		return INSTANCE;
	}

	/** @return whether a clock-tree control is on */
	public boolean GetRCUControlState(String ControlName) {
		return false;
	}
}
