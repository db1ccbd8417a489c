package com.cyralix.customui.gdui;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * A combo box whose value can also be typed in.
 */
public class GDEditComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;

	public GDEditComboBox() {
		setEditable(true);
	}

	public GDEditComboBox(E[] items) {
		super(items);
		setEditable(true);
	}

	/** Closes the popup and detaches the listeners still attached, before the box is thrown away. */
	public void dispose() {
		setPopupVisible(false);
		for (ItemListener listener : getItemListeners()) {
			removeItemListener(listener);
		}
		for (ActionListener listener : getActionListeners()) {
			removeActionListener(listener);
		}
	}
}
