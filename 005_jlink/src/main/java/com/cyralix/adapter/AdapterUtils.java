/*
 * Where the probe tools are: the J-Link command-line GDB server, set in the preferences
 * (DebugConstants.jlinkLocation under the bundle id).
 */
package com.cyralix.adapter;

import com.cyralix.utils.constants.DebugConstants;
import com.cyralix.utils.preferences.EclipsePreferences;

public class AdapterUtils {

	/**
	 * @return the path of the J-Link GDB server executable, "" when none is set.
	 */
	public static String getJlinkServerCLPath() {
		return EclipsePreferences.getPreferenceValue("com.cyralix", DebugConstants.jlinkLocation, "", null);
	}
}
