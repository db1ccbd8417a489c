/*
 * Wraps a Swing combo box as a tree node, keeping a string value, a unique name and a type code
 * alongside it. The constructor and setValue set the value and the combo's selection together,
 * while setValueNoUI changes only the stored value. updateComboxItems swaps the item list with the
 * combo's item listeners detached, so those listeners receive no events during the swap.
 */
package com.cyralix.periconfigview.model;

import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class ComboBoxTreeNode extends AbstractJTreeNode {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unique name of the node, initialized from the value.
	 */
	private String uniqueName;
	
	/**
	 * value of a property
	 */
	private String value;  
	
	/**
	 * JComboBox to edit or select.
	 */
	JComboBox<String> comboBox;

	/**
	 * The base type the node belongs.
	 */
	private int type;
	
    /**
     * Value and unique name both start as the given value. If value is not among items, a
     * non-editable combo keeps its first item selected while the node still stores value.
     */
    public ComboBoxTreeNode(String value, String[] items, int type)
    {
    	this.value = value;
    	this.uniqueName = value;    	
    	comboBox = new JComboBox<>(items);
    	comboBox.setSelectedItem(value);
    	this.type = type;   	
    }
    
	public JComboBox<String> getComboBox() {
		return comboBox;
	}

	protected void disposeNodeResources() {
		// nothing to do
	}


	@Override
	public void setSize(int width, int height) {
	}
	
	@Override
	public void setNodeDisable() {	
	}

	@Override
	public void setNodeEnable() {	
	}
	
	@Override
	public void setValue(String value) {
		this.value = value;
		comboBox.setSelectedItem(value);
		comboBox.repaint();
	}
	
	@Override
	public String getValue() {
		return value;
	}
	
	@Override
	public int getType() {
		return type;
	}

	public void updateComboxItems(List<String> strList) {
		// An empty list leaves the current items and listeners untouched, so the combo is never
		// emptied by this method.
		if (strList.size() <= 0) return;
		// disable item event
		ItemListener[] itemListeners = comboBox.getItemListeners();
		for(ItemListener itemListener : itemListeners) {
			comboBox.removeItemListener(itemListener);
		}
		
		// Without the detach above, removeAllItems and addItem would fire selection events to the
		// listeners; the stored value is not changed here.
		comboBox.removeAllItems();
		for (String str : strList) {
			comboBox.addItem(str);
		}
		
		// enable item event
		for(ItemListener itemListener : itemListeners) {
			comboBox.addItemListener(itemListener);
		}
	}
	
	/**
	 * Updates the value to the default value.
	 * 
	 * @return changed value node path list
	 */
	public List<String> updateValueToDefaultValue() {
		
		return new ArrayList<>();
	}

	public String getUniqueName() {
		return uniqueName;
	}

	/**
	 * Only the name changes; the value and the combo selection stay as they were.
	 */
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	
	/**
	 * Update node value without changing UI
	 * <p>
	 * <font color="red">Caution : When editing value by using this method,
	 * must invoke {@code comboBox.repaint()} method to force UI updated.</font>
	 * <p>
	 * For example:<br>
	 * {@code setValueNoUI()} <br>
	 * {@code comboBox.repaint()} (required!)
	 * @param value
	 */
	public void setValueNoUI(String value) {
		this.value = value;
	}

}
