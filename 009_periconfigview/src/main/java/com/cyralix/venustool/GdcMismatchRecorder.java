package com.cyralix.venustool;

import java.util.ArrayList;
import java.util.List;

/** Collects what a .gdc file holds that the selected MCU's data does not know, found while it is loaded. */
public class GdcMismatchRecorder {

	private final List<String> records = new ArrayList<String>();

	public void record(String area, String key, String message) {
		records.add(area + ": " + key + ": " + message);
	}

	public List<String> getRecords() {
		return records;
	}

	public void clear() {
		records.clear();
	}
}
