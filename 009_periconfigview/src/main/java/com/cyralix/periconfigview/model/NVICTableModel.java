/*
 * Table model for the NVIC table that layers per-cell edit locks over DefaultTableModel. Column 0
 * is never editable, column 1 check boxes are locked by row, and combo cells are locked per column
 * and row. The editors read the same locks to enable or disable their components when editing
 * starts.
 */
package com.cyralix.periconfigview.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class NVICTableModel extends DefaultTableModel {

	private List<Integer> CheckBoxDisableRow = new ArrayList<Integer>();
	private Map<Integer, List<Integer>> ComboxDisableRow = new HashMap<Integer, List<Integer>>();
	
	public NVICTableModel(Vector data, Vector columnNames)
	{
		super(data, columnNames);
		CheckBoxDisableRow = new ArrayList<Integer>();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		if(0 == columnIndex)
			return false;
		if(1 == columnIndex && CheckBoxDisableRow.contains(rowIndex))
			return false;
		if(ComboxDisableRow.containsKey(columnIndex) && ComboxDisableRow.get(columnIndex).contains(rowIndex))
			return false;

		return true;
	}

    /**
     * The column class is taken from the value in row 0, so every row of a column is expected to
     * hold that type; an empty table falls back to the superclass, which returns Object.
     */
    public Class getColumnClass(int c) {
		if(getRowCount()>0)
		{
			return getValueAt(0, c).getClass();
		}
		else {
			return super.getColumnClass(c);
		}
    }
	
	public void selectAllOrNull(boolean value)
	{
		// Writes the boolean into the check box column 1 of every row.
		for(int i=0;i<getRowCount();i++)
			setValueAt(value, i, 1);
	}
	
    public void setCheckBoxDisable(int row) {
    	// Duplicates are allowed; only clearCheckBoxDisableRow unlocks a row again.
    	CheckBoxDisableRow.add(row);
    }
    
    public boolean getCheckBoxEnableStatus(int row) {
    	if(CheckBoxDisableRow.contains(row))
    		return false;
    	return true;
    }
    
    public void clearCheckBoxDisableRow() {
    	CheckBoxDisableRow.clear();
    }
    
    public boolean getComboxEnableStatus(int rowIndex, int columnIndex) {
    	if(ComboxDisableRow.containsKey(columnIndex) && ComboxDisableRow.get(columnIndex).contains(rowIndex))
    		return false;
    	return true;
    }
    
    public void setComboxDisableRow(int rowIndex, int columnIndex) {
    	if(ComboxDisableRow.containsKey(columnIndex)) {
    		ComboxDisableRow.get(columnIndex).add(rowIndex);
    	}
    	else {
    		List<Integer> rowList = new ArrayList<Integer>();
    		rowList.add(rowIndex);
    		ComboxDisableRow.put(columnIndex, rowList);
    	}
    }
    
    public void clearComboxDisableRow() {
    	ComboxDisableRow.clear();
    }
}
