package com.cyralix.codegenerate.codetemplate;

import java.util.LinkedHashMap;

/** The templates of one MCU code group, by template name. */
public class TemplateInfoStruct {

	private final LinkedHashMap<String, TemplateStruct> template = new LinkedHashMap<String, TemplateStruct>();

	public LinkedHashMap<String, TemplateStruct> getTemplate() {
		return template;
	}
}
