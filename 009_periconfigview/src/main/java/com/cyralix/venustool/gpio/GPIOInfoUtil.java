package com.cyralix.venustool.gpio;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The GPIO table: its columns, as the GPIO UI XML lists them, and the applied rows per module and pin.
 */
public class GPIOInfoUtil {

	/** column id -> column title; the key order is the column order of every row */
	public static Map<String, String> mapGPIOConfigObjsIndex = new LinkedHashMap<String, String>();

	/** module ("GPIO", "USART0", ...) -> pin -> row values in column order */
	public static Map<String, Map<String, Vector<String>>> GPIOConfigInfoMap = new HashMap<String, Map<String, Vector<String>>>();

	/** @return the position of a column id in the column order, or -1 when there is no such column */
	public static int getConfigColIndex(String id) {
		int index = 0;
		for (String key : mapGPIOConfigObjsIndex.keySet()) {
			if (key.equals(id)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/** Drops the applied rows. */
	public static void clearCache() {
		GPIOConfigInfoMap.clear();
	}
}
