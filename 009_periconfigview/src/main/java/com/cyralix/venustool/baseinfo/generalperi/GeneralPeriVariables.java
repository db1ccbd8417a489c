package com.cyralix.venustool.baseinfo.generalperi;

import java.util.HashMap;
import java.util.Map;

/** The parameter objects (XML, UI and applied trees) of the general peripherals, by module or middleware tab name. */
public class GeneralPeriVariables {

	private static final GeneralPeriVariables INSTANCE = new GeneralPeriVariables();

	public Map<String, GeneralPeriParaObject> GeneralPeriParaObjectList = new HashMap<String, GeneralPeriParaObject>();

	public static GeneralPeriVariables getInstance() {
		return INSTANCE;
	}
}
