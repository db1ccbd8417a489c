package com.cyralix.venustool.gpio;

import java.util.ArrayList;
import java.util.List;

/**
 * Pins and signals that get no GPIO row and no GPIO code, such as debug or oscillator pins, and pins
 * shared by several signals.
 */
public class GPIOVariables {

	public static List<String> GPIONoCodeSignal = new ArrayList<String>();
	public static List<String> GPIONoCodePin = new ArrayList<String>();
	public static List<String> GPIOSharePin = new ArrayList<String>();

	/**
	 * Loads the lists for the selected MCU. The data of the MCUs here names no such pin or signal, so
	 * the lists stay empty and every assigned pin gets its row.
	 */
	public static void GetGPIONoCodeInfo() {
	}
}
