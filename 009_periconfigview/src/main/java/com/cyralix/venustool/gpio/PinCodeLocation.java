package com.cyralix.venustool.gpio;

/**
 * The code location of a pin: the core (sub-project) whose generated code configures it.
 */
public class PinCodeLocation {

	private final String id;

	public PinCodeLocation(String id) {
		this.id = id;
	}
}
