/*
 * Table model of the GPIO pin table. It keeps the row Vectors it is given, so values that
 * GPIOConfigUtil writes into those rows show in the table. Cells are not edited in the table: edits
 * go through the detail form, which also records them.
 */
package com.cyralix.periconfigview.model;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class GPIOTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public GPIOTableModel(Vector<Vector<String>> data, Vector<String> columnNames) {
		super(data, columnNames);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
