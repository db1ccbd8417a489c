package com.cyralix.venustool.baseinfo.nvic;

import javax.swing.JCheckBox;

/** The check box of one NVIC table row, tied to the parameter it edits. */
public class nvicCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private ParameterNode ParameterObj;

	public ParameterNode getParameterObj() {
		return ParameterObj;
	}

	public void setParameterObj(ParameterNode parameterObj) {
		ParameterObj = parameterObj;
	}
}
