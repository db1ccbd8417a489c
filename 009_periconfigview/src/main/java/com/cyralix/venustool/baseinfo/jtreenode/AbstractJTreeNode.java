package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeFunctionStruct;

/**
 * A node of a peripheral's parameter tree: a group or a parameter (check box, combo box or text field, its
 * ConstantsUtil.ControlType ordinal is its type). It holds the value and the states that are copied between the
 * XML, applied, temporary and UI trees; the Swing parts are transient and made again when needed.
 */
public abstract class AbstractJTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private static final int ROW_HEIGHT = 24;

	protected String name = "";
	protected String content = "";
	protected String value = "";
	protected String defaultValue = "";
	protected int type;
	protected int state;
	protected boolean visible = true;
	protected boolean enable = true;
	protected boolean error;
	protected String tips = "";
	protected String addMessage = "";
	protected String message = "";
	protected boolean hasFunction;
	protected GeneralPariParaNodeFunctionStruct function;
	protected int width = 600;

	private transient JPanel cellPanel;
	private transient JLabel cellLabel;

	protected AbstractJTreeNode() {
	}

	protected AbstractJTreeNode(String name, String content, int type) {
		super(content);
		this.name = name;
		this.content = content;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/** Sets the value and shows it in the node's editor, without firing the editor's listeners. */
	public void setValue(String value) {
		this.value = value == null ? "" : value;
		showValue();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue == null ? "" : defaultValue;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTips(String tips) {
		this.tips = tips == null ? "" : tips;
	}

	public void setAddMessage(String addMessage) {
		this.addMessage = addMessage == null ? "" : addMessage;
	}

	/** Builds the message shown under the tree: the tips, then the added message. */
	public void initMessage() {
		if (addMessage.isEmpty()) {
			message = tips;
		} else {
			message = tips.isEmpty() ? addMessage : tips + System.lineSeparator() + addMessage;
		}
	}

	public String getAllMessage() {
		return message;
	}

	public GeneralPariParaNodeFunctionStruct getFuntion() {
		return function;
	}

	public void setFuntion(GeneralPariParaNodeFunctionStruct function) {
		this.function = function;
		if (function != null) {
			function.setOwnerNode(this);
		}
	}

	public boolean ifHasFunction() {
		return hasFunction;
	}

	public void setHasFunction(boolean hasFunction) {
		this.hasFunction = hasFunction;
	}

	/** Enables the node's editor. */
	public void setNodeEnable() {
		JComponent editor = getEditorComponent();
		if (editor != null) {
			editor.setEnabled(true);
		}
	}

	/** Disables the node's editor. */
	public void setNodeDisable() {
		JComponent editor = getEditorComponent();
		if (editor != null) {
			editor.setEnabled(false);
		}
	}

	/** Sizes the node's label and editor to a tree of this width. */
	public void setSize(int width, int height) {
		this.width = width;
		if (cellPanel != null) {
			applySize();
		}
	}

	/** Sizes the editors of every node of a tree to a new tree width. */
	public static void traverseTree(AbstractJTreeNode root, int width) {
		for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			((AbstractJTreeNode) e.nextElement()).setSize(width, 0);
		}
	}

	/**
	 * Copies the value, default value, states and messages (a combo box also its items) into the node of the same
	 * place in another tree; that node's editor only shows the new value.
	 */
	public void copyToTreeNodeNoUI(AbstractJTreeNode dst) {
		if (dst == null) {
			return;
		}
		dst.defaultValue = defaultValue;
		dst.visible = visible;
		dst.enable = enable;
		dst.error = error;
		dst.state = state;
		dst.tips = tips;
		dst.addMessage = addMessage;
		dst.message = message;
		dst.setValue(value);
	}

	/** Releases the editors of this node and of its children. */
	public void dispose() {
		for (int i = 0; i < getChildCount(); i++) {
			((AbstractJTreeNode) getChildAt(i)).dispose();
		}
		disposeNodeResources();
		cellPanel = null;
		cellLabel = null;
	}

	/** Releases this node's own editor. */
	protected void disposeNodeResources() {
	}

	/** @return the editor of a parameter (its check box, combo box or text field), null for a group */
	protected JComponent getEditorComponent() {
		return null;
	}

	/** Shows the value in the editor. */
	protected void showValue() {
	}

	/** @return the row drawn (and edited) in the tree: the node's text and its editor */
	public JComponent getCellComponent() {
		if (cellPanel == null) {
			cellPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
			cellPanel.setOpaque(false);
			cellLabel = new JLabel(content);
			cellPanel.add(cellLabel);
			JComponent editor = getEditorComponent();
			if (editor != null) {
				cellPanel.add(editor);
			}
			applySize();
		}
		return cellPanel;
	}

	private void applySize() {
		JComponent editor = getEditorComponent();
		if (editor == null) {
			cellLabel.setPreferredSize(null);
			return;
		}
		cellLabel.setPreferredSize(new Dimension(Math.max(150, Math.min(320, width * 2 / 5)), ROW_HEIGHT));
		editor.setPreferredSize(new Dimension(Math.max(120, Math.min(300, width / 3)), ROW_HEIGHT - 2));
		cellPanel.revalidate();
	}

	/** Runs a change of an editor with its Action and Item listeners detached, so only user edits reach them. */
	protected static void silently(JComponent editor, Runnable change) {
		ActionListener[] actions = editor.getListeners(ActionListener.class);
		ItemListener[] items = editor.getListeners(ItemListener.class);
		for (ActionListener l : actions) {
			removeAction(editor, l);
		}
		for (ItemListener l : items) {
			removeItem(editor, l);
		}
		try {
			change.run();
		} finally {
			for (ActionListener l : actions) {
				addAction(editor, l);
			}
			for (ItemListener l : items) {
				addItem(editor, l);
			}
		}
	}

	private static void removeAction(JComponent c, ActionListener l) {
		if (c instanceof AbstractButton) {
			((AbstractButton) c).removeActionListener(l);
		} else if (c instanceof JComboBox) {
			((JComboBox<?>) c).removeActionListener(l);
		} else if (c instanceof JTextField) {
			((JTextField) c).removeActionListener(l);
		}
	}

	private static void addAction(JComponent c, ActionListener l) {
		if (c instanceof AbstractButton) {
			((AbstractButton) c).addActionListener(l);
		} else if (c instanceof JComboBox) {
			((JComboBox<?>) c).addActionListener(l);
		} else if (c instanceof JTextField) {
			((JTextField) c).addActionListener(l);
		}
	}

	private static void removeItem(JComponent c, ItemListener l) {
		if (c instanceof AbstractButton) {
			((AbstractButton) c).removeItemListener(l);
		} else if (c instanceof JComboBox) {
			((JComboBox<?>) c).removeItemListener(l);
		}
	}

	private static void addItem(JComponent c, ItemListener l) {
		if (c instanceof AbstractButton) {
			((AbstractButton) c).addItemListener(l);
		} else if (c instanceof JComboBox) {
			((JComboBox<?>) c).addItemListener(l);
		}
	}
}
