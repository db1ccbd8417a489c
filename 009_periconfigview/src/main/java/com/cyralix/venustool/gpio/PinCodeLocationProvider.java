package com.cyralix.venustool.gpio;

import java.util.ArrayList;
import java.util.List;

import com.cyralix.venustool.GlobalVariables;

/**
 * The code locations a pin can be given: one per core of the selected MCU. With one core there is no
 * choice, and the GPIO table hides its code location column.
 */
public class PinCodeLocationProvider {

	/** @return the core ids of the selected MCU; empty when none is selected */
	public static List<String> getVisibleCodeLocations() {
		List<String> locations = new ArrayList<String>();
		if (GlobalVariables.McuSeletorInfo != null) {
			locations.addAll(GlobalVariables.McuSeletorInfo.getCoreInfoMap().keySet());
		}
		return locations;
	}

	/** @return the code location with this id, or null for null */
	public static PinCodeLocation toPinCodeLocation(String id) {
		return id == null ? null : new PinCodeLocation(id);
	}
}
