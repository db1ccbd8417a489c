package com.cyralix.venustool.baseinfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box whose items can be disabled (shown grey, cannot be chosen) or hidden (not shown,
 * cannot be chosen) by the rules between settings, without being removed from its list. An item
 * is valid when it is neither disabled nor hidden. removeItem(String) lifts the disabling of an
 * item; it never removes the item from the list.
 */
public class mComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	private final Set<String> disabledItems = new HashSet<String>();
	private final Set<String> hiddenItems = new HashSet<String>();

	public mComboBox() {
		super();
		setRenderer(new ItemStateRenderer());
	}

	public mComboBox(String[] items) {
		super(items);
		setRenderer(new ItemStateRenderer());
	}

	public void disableItem(String item) {
		disabledItems.add(item);
		repaint();
	}

	public void enableItem(String item) {
		disabledItems.remove(item);
		repaint();
	}

	/** Enables the item again (it stays in the list). */
	public void removeItem(String item) {
		enableItem(item);
	}

	public void hideItem(String item) {
		hiddenItems.add(item);
		repaint();
	}

	public void showItem(String item) {
		hiddenItems.remove(item);
		repaint();
	}

	private boolean isValidItem(Object item) {
		return item != null && !disabledItems.contains(item) && !hiddenItems.contains(item);
	}

	/** @return the index of the first valid item; the selected index when no item is valid */
	public int getValidIndex() {
		ComboBoxModel<String> model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (isValidItem(model.getElementAt(i))) {
				return i;
			}
		}
		return getSelectedIndex();
	}

	/** @return the number of valid items, at least 1 (it sizes the drop-down list) */
	public int getValidIndexCount() {
		int count = 0;
		ComboBoxModel<String> model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (isValidItem(model.getElementAt(i))) {
				count++;
			}
		}
		return Math.max(count, 1);
	}

	/** @return the first valid item, "" when no item is valid */
	public String getValidItem() {
		ComboBoxModel<String> model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (isValidItem(model.getElementAt(i))) {
				return model.getElementAt(i);
			}
		}
		return "";
	}

	/**
	 * The list and the keys choose by index: a disabled or hidden item is not chosen. Choosing by
	 * item (setSelectedItem) is left to the program, which restores stored values with it.
	 */
	@Override
	public void setSelectedIndex(int index) {
		if (index >= 0 && index < getModel().getSize() && !isValidItem(getModel().getElementAt(index))) {
			return;
		}
		super.setSelectedIndex(index);
	}

	/** Releases the listeners and the item states. */
	public void dispose() {
		for (ItemListener listener : getItemListeners()) {
			removeItemListener(listener);
		}
		for (ActionListener listener : getActionListeners()) {
			removeActionListener(listener);
		}
		disabledItems.clear();
		hiddenItems.clear();
	}

	/** Draws disabled items grey and hidden items with no height. */
	private class ItemStateRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			boolean disabled = index >= 0 && disabledItems.contains(value);
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected && !disabled,
					cellHasFocus);
			label.setEnabled(!disabled);
			label.setPreferredSize(index >= 0 && hiddenItems.contains(value) ? new Dimension(0, 0) : null);
			return label;
		}
	}
}
