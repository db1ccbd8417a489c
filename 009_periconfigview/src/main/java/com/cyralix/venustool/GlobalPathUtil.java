/*
 * Builds the paths of the selected MCU's XML data files by appending fixed folder and file names
 * to GlobalVariables.SeriesPath. SeriesPath is read on every call, so the paths follow the current
 * selection, and it must be set before any getter is used. Each getter returns a new holder. Only
 * the middleware getter checks the disk; the others return paths whether or not the files exist.
 */
package com.cyralix.venustool;

import java.io.File;

/**
 * The data files of the selected MCU, all under its series folder (GlobalVariables.SeriesPath).
 * The same paths as GeneralPathUtil, under the name the configuration screens use.
 */
public class GlobalPathUtil extends GeneralPathUtil {

	public static class GlobalXmlPaths {
		public String PeriConfigXmlPath;
	}

	public static class PeriConfigXmlPaths {
		public String PeriConfigXmlPath;
		public String PeriConflictXmlPath;
	}

	public static class MiddleWareParameterXmlPaths {
		public String MiddleWareParametersXmlPath;
	}

	public static class SysPeriXmlPaths {
		public String GPIOConfigUIXmlPath;
		public String GPIOConfigXmlPath;
		public String GPIORemapXmlPath;
		public String NVICConfigXmlPath;
		public String DMAConfigXmlPath;
		public String MDMAConfigXmlPath;
	}

	/**
	 * SeriesPath is documented to end with a separator, which is why file names are appended to it
	 * without adding one.
	 */
	private static String series() {
		return GlobalVariables.getInstance().SeriesPath;
	}

	public static GlobalXmlPaths getGlobalXmlPaths() {
		GlobalXmlPaths paths = new GlobalXmlPaths();
		paths.PeriConfigXmlPath = series() + "PeriConfigView.xml";
		return paths;
	}

	public static PeriConfigXmlPaths getPeriConfigXmlPaths(String peri) {
		// The trailing instance number is stripped, so "USART0" and "USART1" share
		// PeriPara/USART.xml and PeriConflict/USART.xml.
		String name = GlobalVariables.getInstance().RemoveReriDigital(peri) + ".xml";
		PeriConfigXmlPaths paths = new PeriConfigXmlPaths();
		paths.PeriConfigXmlPath = series() + "PeriPara" + File.separator + name;
		paths.PeriConflictXmlPath = series() + "PeriConflict" + File.separator + name;
		return paths;
	}

	/** @return the parameter file of a middleware's tab, or null when the middleware has none */
	public static MiddleWareParameterXmlPaths getMiddleWareParametersXmlPaths(String peri, String middleWare) {
		// A missing file, or a folder with that name, makes this return null, so callers must
		// check for null.
		File file = new File(series() + "MiddleWare" + File.separator + middleWare + File.separator + peri + ".xml");
		if (!file.isFile()) {
			return null;
		}
		MiddleWareParameterXmlPaths paths = new MiddleWareParameterXmlPaths();
		paths.MiddleWareParametersXmlPath = file.getPath();
		return paths;
	}

	public static SysPeriXmlPaths getSysPeriXmlPaths() {
		// Only the three GPIO files sit in a GPIO subfolder; the NVIC, DMA and MDMA files sit
		// directly in the series folder.
		String gpio = series() + "GPIO" + File.separator;
		SysPeriXmlPaths paths = new SysPeriXmlPaths();
		paths.GPIOConfigUIXmlPath = gpio + "GPIOConfigUI.xml";
		paths.GPIOConfigXmlPath = gpio + "GPIOConfig.xml";
		paths.GPIORemapXmlPath = gpio + "GPIORemap.xml";
		paths.NVICConfigXmlPath = series() + "NVIC.xml";
		paths.DMAConfigXmlPath = series() + "DMA.xml";
		paths.MDMAConfigXmlPath = series() + "MDMA.xml";
		return paths;
	}
}
