package com.cyralix.venustool.baseinfo.jtreenode;

import com.cyralix.venustool.ConstantsUtil;

/** A group of parameters (or the root of a peripheral's parameter tree, named after the peripheral). */
public class JTreeGroupNode extends AbstractJTreeNode {

	private static final long serialVersionUID = 1L;

	public JTreeGroupNode(String name, String content) {
		super(name, content, ConstantsUtil.ControlType.Label.ordinal());
	}
}
