/*
 * Helpers of the GD-Link block (OpenocdDebug): the default OpenOCD .cfg file of the launch's project
 * and the locations of the openocd and GDLinkGDBServer executables, set in the preferences.
 */
package com.cyralix.debug.utils;

import com.cyralix.utils.constants.DebugConstants;
import com.cyralix.utils.preferences.EclipsePreferences;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class DebugUtil {

	/** Preference key of the GDLinkGDBServer executable (DebugConstants names only openocd's and J-Link's). */
	private static final String gdlinkLocation = "com.cyralix.debug.gdlink.location";

	/**
	 * The only files asked for are OpenOCD's (name "openocd"), by absolute path (absolute true).
	 * @return the absolute path of the first .cfg file (by name) in the openocd_gdlink folder of the
	 * project the launch configuration is mapped to, "" when there is none.
	 */
	public static String getFirstFileAbsolutePath(ILaunchConfigurationWorkingCopy configuration, String name, boolean absolute) {
		try {
			IResource[] resources = configuration.getMappedResources();
			if (resources == null || resources.length == 0) {
				return "";
			}
			File[] files = resources[0].getProject().getLocation().append(EclipsePreferences.RELATIVE_OPENOCD_FOLDER)
					.toFile().listFiles((dir, file) -> file.endsWith(".cfg"));
			if (files == null || files.length == 0) {
				return "";
			}
			Arrays.sort(files);
			return files[0].getAbsolutePath();
		} catch (CoreException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return the path of the openocd executable, "" when none is set.
	 */
	public static String getOpenocdEXELoc() {
		return EclipsePreferences.getPreferenceValue("com.cyralix", DebugConstants.openocdLocation, "", null);
	}

	/**
	 * @return the path of the GDLinkGDBServer executable, "" when none is set.
	 */
	public static String getGDLinkGDBServerEXELoc() {
		return EclipsePreferences.getPreferenceValue("com.cyralix", gdlinkLocation, "", null);
	}
}
