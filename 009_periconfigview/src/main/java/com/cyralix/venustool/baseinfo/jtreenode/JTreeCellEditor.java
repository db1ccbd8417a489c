package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import com.cyralix.venustool.ConstantsUtil;

/**
 * Lets a parameter be edited in place: the editor of a row is the node's own check box, combo box or text field,
 * so the listeners the configuration tab put on it receive the user's edits. Groups are not editable.
 */
public class JTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

	private static final long serialVersionUID = 1L;

	private AbstractJTreeNode editingNode;

	@Override
	public boolean isCellEditable(EventObject event) {
		Object node = null;
		if (event instanceof MouseEvent && event.getSource() instanceof JTree) {
			MouseEvent mouse = (MouseEvent) event;
			TreePath path = ((JTree) event.getSource()).getPathForLocation(mouse.getX(), mouse.getY());
			node = path == null ? null : path.getLastPathComponent();
		} else if (event == null || !(event.getSource() instanceof JTree)) {
			return true;
		} else {
			TreePath path = ((JTree) event.getSource()).getSelectionPath();
			node = path == null ? null : path.getLastPathComponent();
		}
		return node instanceof AbstractJTreeNode && isParameter((AbstractJTreeNode) node)
				&& ((AbstractJTreeNode) node).isEnable();
	}

	private static boolean isParameter(AbstractJTreeNode node) {
		int type = node.getType();
		return type == ConstantsUtil.ControlType.CheckBox.ordinal() || type == ConstantsUtil.ControlType.Combox.ordinal()
				|| type == ConstantsUtil.ControlType.Edit.ordinal();
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		editingNode = (AbstractJTreeNode) value;
		return editingNode.getCellComponent();
	}

	/** @return the node's text, which stays its user object */
	@Override
	public Object getCellEditorValue() {
		return editingNode == null ? null : editingNode.getContent();
	}
}
