/*
 * Renders a cell of an NVICTableModel table by returning the per-row check box held by the table's
 * nvicCheckBoxCellEditor. The box is set from the cell's boolean text and takes the default
 * renderer's background.
 */
package com.cyralix.periconfigview.model;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NVICCellRenderer extends DefaultTableCellRenderer {
	NVICTableModel model = null;

	nvicCheckBoxCellEditor editor = null;

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		Component component = super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);
		
		model = ((NVICTableModel) table.getModel());
		editor = ((nvicCheckBoxCellEditor) table.getCellEditor(row, column));

		// This only disables: a box disabled for a read-only cell is not re-enabled here if the
		// cell becomes editable again.
		if (!model.isCellEditable(row, column)) {
			editor.getCheckBox(row, column).setEnabled(false);
		}

		boolean val = Boolean.parseBoolean(value.toString());
		editor.getCheckBox(row, column).setSelected(val);
		editor.getCheckBox(row, column).setBackground(component.getBackground());

		return editor.getCheckBox(row, column);
	}
}
