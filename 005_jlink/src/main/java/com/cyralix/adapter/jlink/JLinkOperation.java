/*
 * J-Link specifics of the MCUs: the device name the J-Link GDB server knows a part by.
 */
package com.cyralix.adapter.jlink;

public class JLinkOperation {

	/**
	 * J-Link names a part without its package and temperature code: GD32F303CCT6 is GD32F303CC.
	 * @return the J-Link device name of the MCU; a name without that code is returned as it is.
	 */
	public static String getJlinkMCUPart(String McuNo) {
		return McuNo.replaceFirst("^(GD32\\w+\\d{3}\\w\\w)[A-Z]\\d$", "$1");
	}
}
