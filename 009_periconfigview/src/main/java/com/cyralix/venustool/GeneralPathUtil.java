package com.cyralix.venustool;

import java.io.File;
import java.net.URI;

/**
 * Where the program's files are: the Eclipse install folder (osgi.install.area, else the working
 * folder) and the MCU data under its Resource folder.
 */
public class GeneralPathUtil {

	public static String ResourcePath = getEclipsePath() + "Resource" + File.separator;

	public static String getEclipsePath() {
		String area = System.getProperty("osgi.install.area");
		String path = System.getProperty("user.dir");
		if (area != null) {
			path = area.startsWith("file:") ? new File(URI.create(area.replace(" ", "%20"))).getPath() : area;
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
