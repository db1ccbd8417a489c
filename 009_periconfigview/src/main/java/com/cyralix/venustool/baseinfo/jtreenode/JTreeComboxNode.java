package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.border.Border;

import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

/**
 * A combo-box parameter. Its items are keyed by their Content (the text shown); the node's value is the Content
 * of the selected item, the item's Value is what the code uses. Only visible items are offered.
 */
public class JTreeComboxNode extends AbstractJTreeNode {

	private static final long serialVersionUID = 1L;

	private Map<String, GeneralPariParaNodeItemStruct> possibleValues;
	private transient JComboBox<String> comboBox;
	private transient Border normalBorder;

	public JTreeComboxNode(String name, String content, Map<String, GeneralPariParaNodeItemStruct> possibleValues) {
		super(name, content, ConstantsUtil.ControlType.Combox.ordinal());
		this.possibleValues = possibleValues == null ? new LinkedHashMap<String, GeneralPariParaNodeItemStruct>() : possibleValues;
		getJComboBox();
	}

	public JComboBox<String> getJComboBox() {
		if (comboBox == null) {
			comboBox = new JComboBox<String>();
			normalBorder = comboBox.getBorder();
			comboBox.setEnabled(enable);
			updateComboxItemsGUI(comboBox);
		}
		return comboBox;
	}

	public Map<String, GeneralPariParaNodeItemStruct> getPossibleValueList() {
		return possibleValues;
	}

	public void setPossibleValueList(Map<String, GeneralPariParaNodeItemStruct> possibleValues) {
		this.possibleValues = possibleValues == null ? new LinkedHashMap<String, GeneralPariParaNodeItemStruct>() : possibleValues;
	}

	/**
	 * Fills the box with the visible items and selects the node's value, or the first visible item when the value
	 * is not offered.
	 * 
	 * @return the Content selected
	 */
	public String updateComboxItemsGUI(JComboBox box) {
		String selected = selectableValue();
		List<String> offered = offeredItems();
		silently(box, () -> {
			if (!shownItems(box).equals(offered)) {
				box.removeAllItems();
				for (String item : offered) {
					box.addItem(item);
				}
			}
			if (!selected.equals(box.getSelectedItem())) {
				box.setSelectedItem(selected);
			}
		});
		return selected;
	}

	private List<String> offeredItems() {
		List<String> offered = new ArrayList<String>();
		for (GeneralPariParaNodeItemStruct item : possibleValues.values()) {
			if (item.isVisible()) {
				offered.add(item.getContent());
			}
		}
		return offered;
	}

	private static List<String> shownItems(JComboBox<?> box) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) {
			shown.add(String.valueOf(box.getItemAt(i)));
		}
		return shown;
	}

	/** @return the node's value when it is a visible item, else the first visible item ("" when none is) */
	private String selectableValue() {
		GeneralPariParaNodeItemStruct current = possibleValues.get(value);
		if (current != null && current.isVisible()) {
			return value;
		}
		for (GeneralPariParaNodeItemStruct item : possibleValues.values()) {
			if (item.isVisible()) {
				return item.getContent();
			}
		}
		return value;
	}

	/** Selects a valid item again after items were hidden: the value and default value fall back to the first visible item. */
	public void updateValueAndDefaultValue() {
		GeneralPariParaNodeItemStruct def = possibleValues.get(defaultValue);
		String selected = selectableValue();
		if (def == null || !def.isVisible()) {
			defaultValue = selected;
		}
		setValue(selected);
	}

	/** Shows or hides one item, by its Content. */
	public void updateComboxItemVisible(String content, boolean visible) {
		GeneralPariParaNodeItemStruct item = possibleValues.get(content);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	/** @return the Content of the item with this Value; the argument itself when no item has it */
	public String getContentDependItemValue(String value) {
		for (GeneralPariParaNodeItemStruct item : possibleValues.values()) {
			if (item.getValue().equals(value)) {
				return item.getContent();
			}
		}
		return value;
	}

	/** @return the Value of the item with this Content; the argument itself when no item has it */
	public String getValueDependItemContent(String content) {
		GeneralPariParaNodeItemStruct item = possibleValues.get(content);
		return item == null ? content : item.getValue();
	}

	public void enableErrorMark() {
		getJComboBox().setBorder(BorderFactory.createLineBorder(Color.RED, 2));
	}

	public void disableErrorMark() {
		getJComboBox().setBorder(normalBorder);
	}

	@Override
	public void copyToTreeNodeNoUI(AbstractJTreeNode dst) {
		if (dst instanceof JTreeComboxNode) {
			Map<String, GeneralPariParaNodeItemStruct> items = new LinkedHashMap<String, GeneralPariParaNodeItemStruct>();
			for (Map.Entry<String, GeneralPariParaNodeItemStruct> entry : possibleValues.entrySet()) {
				GeneralPariParaNodeItemStruct item = new GeneralPariParaNodeItemStruct();
				item.setContent(entry.getValue().getContent());
				item.setValue(entry.getValue().getValue());
				item.setVisible(entry.getValue().isVisible());
				items.put(entry.getKey(), item);
			}
			((JTreeComboxNode) dst).possibleValues = items;
		}
		super.copyToTreeNodeNoUI(dst);
	}

	@Override
	protected JComponent getEditorComponent() {
		return getJComboBox();
	}

	@Override
	protected void showValue() {
		updateComboxItemsGUI(getJComboBox());
	}

	@Override
	protected void disposeNodeResources() {
		comboBox = null;
	}
}
