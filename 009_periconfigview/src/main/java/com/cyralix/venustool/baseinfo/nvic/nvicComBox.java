package com.cyralix.venustool.baseinfo.nvic;

import javax.swing.JComboBox;

/** A combo box of the NVIC view (a table row's priority or a "Configuration" value), tied to the parameter it edits. */
public class nvicComBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	private ParameterNode ParameterObj;

	public nvicComBox(String[] items) {
		super(items);
	}

	public ParameterNode getParameterObj() {
		return ParameterObj;
	}

	public void setParameterObj(ParameterNode parameterObj) {
		ParameterObj = parameterObj;
	}
}
