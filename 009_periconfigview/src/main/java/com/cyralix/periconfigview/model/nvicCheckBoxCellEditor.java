/*
 * Table cell editor that keeps one nvicCheckBox per table row, each tied to a ParameterNode;
 * setEnable creates the box for the next row on demand. A box's listener copies its state into the
 * editor value and forwards the event to the registered MyEvent. When editing starts, the row's
 * box is enabled according to NVICTableModel's check box lock and set from the cell text.
 */
package com.cyralix.periconfigview.model;

import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.baseinfo.nvic.nvicCheckBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

public class nvicCheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

	private List<nvicCheckBox> jCheckBoxList;
	private boolean Value = false;
	private int Index = -1;
	private MyEvent event;

	public nvicCheckBoxCellEditor() {
		this.jCheckBoxList = new ArrayList<nvicCheckBox>();
	}
	
	public void setParameterObj(ParameterNode parameterObj, int row) {
		jCheckBoxList.get(row).setParameterObj(parameterObj);
	}
	
	public ParameterNode getParameterObj(int row) {
		return jCheckBoxList.get(row).getParameterObj();
	}
	
	public void setEnable(int row, boolean state) {
		// An existing row only changes its enabled state; otherwise a new box is appended. Rows
		// must therefore be created in order before setParameterObj or getCheckBox use them.
		if (jCheckBoxList.size() > row) {
			jCheckBoxList.get(row).setEnabled(state);
		} else {
			final nvicCheckBox checkBox = new nvicCheckBox();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.setEnabled(state);
			checkBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The listener fires for both selection and deselection, so Value follows
					// every toggle.
					Value = checkBox.isSelected();
					if (event != null) {
						event.invoke(e);
					}
				}
			});
			jCheckBoxList.add(checkBox);
		}
	}

	public void SetEvent(MyEvent e) {
		this.event = e;
	}

	@Override
	public Object getCellEditorValue() {
		return Value;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (value != null) {
			if (jCheckBoxList.size() > row) {
				Value = Boolean.parseBoolean(value.toString());
				Index = row;
				NVICTableModel model = (NVICTableModel) table.getModel();
				jCheckBoxList.get(row).setEnabled(model.getCheckBoxEnableStatus(row));
				
				jCheckBoxList.get(row).setSelected(Value);
				return jCheckBoxList.get(row);
			} else {
				// Rows with no check box still record the value and row but return no component.
				Value = Boolean.parseBoolean(value.toString());
				Index = row;
			}
		}
		return null;
	}
	
	public nvicCheckBox getCheckBox(int row, int column) {
		return jCheckBoxList.get(row);
	}

}
