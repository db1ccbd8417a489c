/*
 * Table cell editor that keeps one combo box per table row in a list indexed by row, so rows are
 * built in order through setItem before the table edits them. setItem either replaces an existing
 * row's items or appends a new combo whose listener records the chosen text and forwards the event
 * to the registered MyEvent. The table gets the row's combo from getTableCellEditorComponent and
 * reads the chosen text through getCellEditorValue.
 */
package com.cyralix.periconfigview.model;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.mComboBox;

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

public class JComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * A combo's position in the list is its table row; deleteItem shifts every later row down by
     * one.
     */
    private List<mComboBox> jComboBoxList;

    /**
     * Text returned as the editor value, set when editing starts and again whenever a row's combo
     * fires a selection.
     */
    private String Str = "";
    private int Index = -1;
    private MyEvent event;
    /**
     * Returned for rows that have no combo yet, so the table still receives a component.
     */
    private final mComboBox emptyEditor = new mComboBox();

    public JComboBoxCellEditor() {
        jComboBoxList = new ArrayList<>();
    }

    public JComboBoxCellEditor(String[] items) {
        this();
        setItem(Arrays.asList(items), 0);
    }

    public void setItem(List<String> Item, int row) {
		// When row is past the end, the new combo is still appended at index size, not at row.
		if (jComboBoxList.size() > row) {
	    	String currentSelected = Objects.toString(jComboBoxList.get(row).getSelectedItem(), null);
    		String[] values = Item.toArray(new String[Item.size()]);
    		ComboBoxModel<String> comboboxmodel = new DefaultComboBoxModel<String>(values);
    		// Reselects the previous text in the new model, so a value still present in the list
    		// stays chosen after the items are replaced.
    		comboboxmodel.setSelectedItem(currentSelected);
    		jComboBoxList.get(row).setModel(comboboxmodel);
    	} else {
    		String[] values = Item.toArray(new String[Item.size()]);
    		final mComboBox jComboBox = new mComboBox(values);
    		jComboBox.addItemListener(new ItemListener() {
    		            @Override
    		            public void itemStateChanged(ItemEvent e) {
    		                // Only SELECTED events count, which ignores the DESELECTED event that
    		                // accompanies each change. This overload also sets the global dirty
    		                // flag; the overload taking a state map does not.
    		                if (e.getStateChange() == ItemEvent.SELECTED) {
    		                    Str = jComboBox.getSelectedItem().toString();	                    	
    		                    if (event != null) {
    		                    	event.invoke(e);
    		                    }
    		                    GlobalVariables.getInstance().isDirtyFlag = true;
    		                }
    		            }
    		        }
    						);
    		jComboBoxList.add(jComboBox);
    	}
    }
    
    public void setItem(List<String> Item, LinkedHashMap<String, Integer> ItemStateMap, int row) {
		//update items of ComboBox
		if (jComboBoxList.size() > row) {
			Object selected = jComboBoxList.get(row).getSelectedItem();
    		// A null selection is carried over as null instead of being converted to text.
    		String currentSelected = selected ==null?null:selected.toString();
    		String[] values = Item.toArray(new String[Item.size()]);
    		ComboBoxModel<String> comboboxmodel = new DefaultComboBoxModel<String>(values);
    		comboboxmodel.setSelectedItem(currentSelected);
    		jComboBoxList.get(row).setModel(comboboxmodel);
    	} else {
    		String[] values = Item.toArray(new String[Item.size()]);
    		final mComboBox jComboBox = new mComboBox(values);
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
    		        }
    						);
    		jComboBoxList.add(jComboBox);
    	}
		//update disabled or invisible items of ComboBox
		updateItemState(row, ItemStateMap);
	}

    public void deleteItem(int row) {
    	// Later combos move down one index, so editor rows stay aligned with table rows only if
    	// the table row is removed as well.
    	jComboBoxList.remove(row);
    }
    
    public void deletecomBoxItem(int row, int itemIndex) {
    	jComboBoxList.get(row).removeItemAt(itemIndex);
    }
    
    public void disablecomBoxItem(int row, String itemValue) {
    	jComboBoxList.get(row).disableItem(itemValue);
    }
    
    public void enablecomBoxItem(int row, String itemValue) {
    	jComboBoxList.get(row).enableItem(itemValue);
    }

    public List<mComboBox> getJComboBoxList() {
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
        // Index and Str are reset at every edit start; a null value becomes an empty string.
        Index = row;
        Str = value == null?"":value.toString();
        if (jComboBoxList.size() > row) {
        	jComboBoxList.get(row).setSelectedItem(Str);
        	return jComboBoxList.get(row);
        } 
        else
        {
        	return emptyEditor;
        }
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
		// Does nothing for a row without a combo or for a null map.
		if (jComboBoxList.size() > row && ItemStateMap != null) {
			for (String item : ItemStateMap.keySet()) {
				// Each state is a bit set. For example, 0x01 disables an item, and 0x02 or 0x40
				// hides it. 0x41 also hides the item, because the hide test wins over the disable
				// test.
				int itemState = ItemStateMap.get(item).intValue();
				// bit 0: disabled
				int enable = itemState & 0x01;
				
				// bit 1: invisible, bit 6: all disabled
				int visable = ((itemState >> 1) & 0x01) |
						((itemState >> 6) & 0x01);
				/* hide item */
				if(visable != 0) {
					jComboBoxList.get(row).hideItem(item);
				} else {
					// A shown item is then explicitly enabled or disabled, so each call resets its
					// state from the map; a hidden item keeps its previous enable state.
					jComboBoxList.get(row).showItem(item);
					/* disable item */
					if(enable != 0) {
						disablecomBoxItem(row, item);
					} else {
						enablecomBoxItem(row, item);
					}
				}			
			}
		}
	}
}
