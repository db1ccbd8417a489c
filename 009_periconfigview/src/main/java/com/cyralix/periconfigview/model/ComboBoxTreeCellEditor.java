/*
 * Hands the node's own combo box to the JTree as the editing component. One shared listener is
 * attached to it per edit, and editedNode is the state that listener and the tree's callbacks
 * share. A choice stops editing on a later event-queue turn. Stopping, cancelling or starting the
 * next edit detaches the listener again.
 */
package com.cyralix.periconfigview.model;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits a ComboBoxTreeNode with the node's own combo box, so the listeners the screen put on it
 * see the user's choice; editing stops once a choice is made. Other nodes are not editable.
 */
public class ComboBoxTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

	private static final long serialVersionUID = 1L;

	private final JTree tree;
	private final ComboBoxTreeCellRenderer renderer;
	private ComboBoxTreeNode editedNode;
	private final ActionListener stopOnChoice = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Captures the node edited when the action fires. The deferred check then skips
			// stopping if editing has already ended or moved to another node. Deferring also lets
			// the box's other action listeners finish with the choice before the editor is
			// removed.
			ComboBoxTreeNode node = editedNode;
			SwingUtilities.invokeLater(() -> {
				if (editedNode == node && tree.isEditing()) {
					tree.stopEditing();
				}
			});
		}
	};

	public ComboBoxTreeCellEditor(JTree tree, ComboBoxTreeCellRenderer renderer) {
		this.tree = tree;
		this.renderer = renderer;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		Object node = null;
		// Mouse starts use the node under the pointer; keyboard or programmatic starts use the
		// selected node. A disabled box keeps its node read-only.
		if (event instanceof MouseEvent) {
			MouseEvent mouse = (MouseEvent) event;
			TreePath path = tree.getPathForLocation(mouse.getX(), mouse.getY());
			node = path == null ? null : path.getLastPathComponent();
		} else if (tree.getSelectionPath() != null) {
			node = tree.getSelectionPath().getLastPathComponent();
		}
		return node instanceof ComboBoxTreeNode && ((ComboBoxTreeNode) node).getComboBox().isEnabled();
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		if (!(value instanceof ComboBoxTreeNode)) {
			return renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
		}
		// Detaches the listener from the previously edited box, so no box keeps stopOnChoice after
		// editing moves on.
		release();
		editedNode = (ComboBoxTreeNode) value;
		JComboBox<String> comboBox = editedNode.getComboBox();
		comboBox.addActionListener(stopOnChoice);
		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		// Reports the node's value, not the box's item; null before the first edit.
		return editedNode == null ? null : editedNode.getValue();
	}

	@Override
	public boolean stopCellEditing() {
		release();
		return super.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		release();
		super.cancelCellEditing();
	}

	private void release() {
		if (editedNode != null) {
			editedNode.getComboBox().removeActionListener(stopOnChoice);
		}
	}
}
