package com.cyralix.codegenerate.codetemplate;

import java.util.LinkedHashMap;

/** The parsed CodeTemplate.xml: the templates of each MCU code group (the series name). */
public class TemplateGroupStruct {

	private final LinkedHashMap<String, TemplateInfoStruct> groups = new LinkedHashMap<String, TemplateInfoStruct>();

	public LinkedHashMap<String, TemplateInfoStruct> getGroups() {
		return groups;
	}
}
