package com.cyralix.venustool;

import com.cyralix.venustool.baseinfo.MCUSeletorInfo;

/** The MCU selection, the same object as GlobalVariables.McuSeletorInfo. */
public class GlobalSelectInfo {

	private static final GlobalSelectInfo INSTANCE = new GlobalSelectInfo();

	public static GlobalSelectInfo getInstance() {
		return INSTANCE;
	}

	public MCUSeletorInfo getMcuSeletorInfo() {
		return GlobalVariables.McuSeletorInfo;
	}
}
