/*
 * Holds a check-box parameter whose value string is "true" or "false" and keeps a check box in
 * step with it. The box is built lazily from the current value and enable flag on first request,
 * and built again after disposal or deserialization.
 */
package com.cyralix.venustool.baseinfo.jtreenode;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import com.cyralix.venustool.ConstantsUtil;

/** A check-box parameter; its value is "true" or "false". */
public class JTreeCheckboxNode extends AbstractJTreeNode {

	private static final long serialVersionUID = 1L;

	private transient JCheckBox checkBox;

	public JTreeCheckboxNode(String name, String content, boolean selected) {
		super(name, content, ConstantsUtil.ControlType.CheckBox.ordinal());
		this.value = String.valueOf(selected);
		getJCheckBox();
	}

	public JCheckBox getJCheckBox() {
		if (checkBox == null) {
			checkBox = new JCheckBox();
			checkBox.setOpaque(false);
			checkBox.setSelected("true".equals(value));
			checkBox.setEnabled(enable);
		}
		return checkBox;
	}

	@Override
	protected JComponent getEditorComponent() {
		return getJCheckBox();
	}

	@Override
	protected void showValue() {
		JCheckBox box = getJCheckBox();
		boolean selected = "true".equals(value);
		// Compares first, so a box already showing the value is left untouched.
		if (box.isSelected() != selected) {
			silently(box, () -> box.setSelected(selected));
		}
	}

	@Override
	protected void disposeNodeResources() {
		checkBox = null;
	}
}
