package com.cyralix.venustool.baseinfo.generalperi;

import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;

/**
 * The parameter trees of one general peripheral: the XML defaults (PeriParaTreeXml), the applied values
 * (PeriParaTreeApply, serialized) and the tree whose nodes own the editors shown in its tab (PeriParaTreeUI).
 * It extends the local class of the same name, so the binary project form reads back as either.
 */
public class GeneralPeriParaObject extends com.cyralix.periconfigview.baseinfo.GeneralPeriParaObject {

	private static final long serialVersionUID = 1L;

	public transient AbstractJTreeNode PeriParaTreeUI = null;

	public GeneralPeriParaObject(String PeriName) {
		super(PeriName);
	}

	/** Releases the trees and their editors. */
	public void dispose() {
		for (AbstractJTreeNode tree : new AbstractJTreeNode[] { PeriParaTreeXml, PeriParaTreeApply, PeriParaTreeUI }) {
			if (tree != null) {
				tree.dispose();
			}
		}
		PeriParaTreeXml = null;
		PeriParaTreeApply = null;
		PeriParaTreeUI = null;
	}
}
