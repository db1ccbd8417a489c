/*
 * Table cell editor that keeps one nvicComBox per table row, each linked to a ParameterNode.
 * setItem creates a row's combo on first use or replaces its items while keeping the selection.
 * Each combo's listener stores the chosen text and forwards SELECTED events to the registered
 * MyEvent. When editing starts, the row's combo is set to the cell text and enabled according to
 * NVICTableModel's lock for that row and column.
 */
package com.cyralix.periconfigview.model;

import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.baseinfo.nvic.nvicComBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class nvicComboxCellEditor extends AbstractCellEditor implements TableCellEditor {

	private List<nvicComBox> jComboBoxList;
	private String Str = "";
	private int Index = -1;
	private MyEvent event;

	public nvicComboxCellEditor() {
		this.jComboBoxList = new ArrayList<nvicComBox>();
	}

	/**
	 * Seeds row 0 with a combo built as setItem builds one, so its selections update the editor
	 * value and reach MyEvent.
	 */
	public nvicComboxCellEditor(String[] items) {
		this();
		setItem(Arrays.asList(items), 0);
	}

	public void setParameterObj(ParameterNode parameterObj, int row) {
		jComboBoxList.get(row).setParameterObj(parameterObj);
	}

	public ParameterNode getParameterObj(int row) {
		return jComboBoxList.get(row).getParameterObj();
	}

	public void setItem(List<String> Item, int row) {
		// A row past the end is appended at the list's end, so callers add rows in order.
		if (jComboBoxList.size() > row) {
			String currentSelected = Objects.toString(jComboBoxList.get(row).getSelectedItem(), null);
    		String[] values = Item.toArray(new String[Item.size()]);
    		ComboBoxModel<String> comboboxmodel = new DefaultComboBoxModel<String>(values);
    		// Keeps the previous text selected if it is still among the new items.
    		comboboxmodel.setSelectedItem(currentSelected);
			jComboBoxList.get(row).setModel(comboboxmodel);
		} else {
			String[] values = Item.toArray(new String[Item.size()]);
			final nvicComBox jComboBox = new nvicComBox(values);
			jComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// DESELECTED events are ignored, so each change updates Str and calls MyEvent
					// once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Str = jComboBox.getSelectedItem().toString();
						if (event != null) {
							event.invoke(e);
						}
					}
				}
			});
			jComboBoxList.add(jComboBox);
		}		
	}
	
	public void setItem(List<String> Item, LinkedHashMap<String, Integer> ItemStateMap, int row) {
		//update items of ComboBox
		if (jComboBoxList.size() > row) {
			String currentSelected = Objects.toString(jComboBoxList.get(row).getSelectedItem(), null);
    		String[] values = Item.toArray(new String[Item.size()]);
    		ComboBoxModel<String> comboboxmodel = new DefaultComboBoxModel<String>(values);
    		comboboxmodel.setSelectedItem(currentSelected);
			jComboBoxList.get(row).setModel(comboboxmodel);
		} else {
			String[] values = Item.toArray(new String[Item.size()]);
			final nvicComBox jComboBox = new nvicComBox(values);
			jComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Str = jComboBox.getSelectedItem().toString();
						if (event != null) {
							event.invoke(e);
						}
					}
				}
			});
			// updateItemState is reached only here, for a newly created combo, and not when an
			// existing row's items are replaced.
			jComboBoxList.add(jComboBox);
			//update disabled or invisible items of nvicComBox
			updateItemState(row, ItemStateMap);
		}
	}
	
	public void deleteItem(int row) {
		jComboBoxList.remove(row);
    }
	
	public void deletecomBoxItem(int row, int itemIndex) {
		jComboBoxList.get(row).removeItemAt(itemIndex);
    }

	public List<nvicComBox> getJComboBoxList() {
		return jComboBoxList;
	}

	public void SetEvent(MyEvent e) {
		this.event = e;
	}

	@Override
	public boolean isCellEditable(EventObject eventObject) {
		return true;
	}

	@Override
	public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int col) {
		// A null value leaves Str and Index unchanged and returns no component.
		if (value != null) {
			if (jComboBoxList.size() > row) {
				// Str is set before selecting, so if the combo's listener fires it writes the same
				// text back.
				Str = value.toString();
				Index = row;
				jComboBoxList.get(row).setSelectedItem(value.toString());

				NVICTableModel model = (NVICTableModel) jTable.getModel();
				// Enabling is recomputed at every edit start, so lock changes in the model take
				// effect the next time the cell is edited.
				jComboBoxList.get(row).setEnabled(model.getComboxEnableStatus(row, col));

				return jComboBoxList.get(row);
			} else {
				// Rows with no combo yield no component while still recording the value and row.
				Str = value.toString();
				Index = row;
			}
		}
		return null;
	}

	@Override
	public Object getCellEditorValue() {
		return Str;
	}

	public String getSelectedItem(int row) {
		return jComboBoxList.get(row).getSelectedItem().toString();
	}

	public int getSelectedIndex() {
		return Index;
	}
	
	public void updateItemState(int row, LinkedHashMap<String, Integer> ItemStateMap) {
		for(String item : ItemStateMap.keySet()) {
			int itemState = ItemStateMap.get(item);
			// invisible flag is computed but not applied
			int visable = (itemState >> 1) & 0x01;
		}
	}
	
	public void setEnable(int row, boolean state) {
		// Unlike the check box editor, this never creates a combo; rows beyond the list are
		// ignored.
		if (jComboBoxList.size() > row) {
			jComboBoxList.get(row).setEnabled(state);
		}
	}
	
}
