package com.cyralix.conflict.baseinfo;

/**
 * The state the rules give a control or one of its options: enabled, visible and, when bit 2 of
 * the state is set, a value the control is forced to. A new state is enabled, visible and forces
 * nothing.
 */
public class ControlStateInfo {

	private boolean enable = true;
	private boolean visible = true;
	private int state = 0;
	private String value = "";

	public boolean isEnable() {
		return enable;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getState() {
		return state;
	}

	public String getValue() {
		return value;
	}
}
