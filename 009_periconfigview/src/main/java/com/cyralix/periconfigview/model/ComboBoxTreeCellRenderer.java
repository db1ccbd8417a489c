package com.cyralix.periconfigview.model;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws a ComboBoxTreeNode as a combo box showing the node's current choice, the size of the
 * node's own combo box (which is what the editor shows); other nodes are drawn as usual.
 */
public class ComboBoxTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> display = new JComboBox<String>();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if (!(value instanceof ComboBoxTreeNode)) {
			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
		JComboBox<String> nodeComboBox = ((ComboBoxTreeNode) value).getComboBox();
		Object shown = nodeComboBox.getSelectedItem();
		display.setModel(new DefaultComboBoxModel<String>(new String[] { shown == null ? "" : shown.toString() }));
		display.setFont(nodeComboBox.getFont());
		display.setEnabled(nodeComboBox.isEnabled());
		display.setPreferredSize(nodeComboBox.getPreferredSize());
		return display;
	}
}
