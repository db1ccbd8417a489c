package com.cyralix.venustool;

/** The control types of the MCU data (their ordinals are the Type numbers of the XML files). */
public class ConstantsUtil {

	public enum ControlType {
		Label, CheckBox, Combox, Edit, Radio
	}

	public enum XMLAddInfoEnum {
		REPLACE, ADDCHILDNODE, INSERTNODE
	}
}
