package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/** Draws each parameter-tree node as its text and its own editor (check box, combo box or text field). */
public class JTreeCellRenderer implements TreeCellRenderer {

	private final JLabel plain = new JLabel();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if (tree.getRowHeight() > 0) {
			// the rows take the height of their editors
			tree.setRowHeight(0);
		}
		if (value instanceof AbstractJTreeNode) {
			return ((AbstractJTreeNode) value).getCellComponent();
		}
		plain.setText(String.valueOf(value));
		return plain;
	}
}
