/*
 * Holds a text parameter's value and the limit strings that callers read to check it. Each setter
 * normalizes its limit: null becomes "", most limits are trimmed, the range loses all spaces, and
 * the regex is kept verbatim. The ifHas predicates classify a limit by its form, and the paired
 * getters slice it, so a getter is meaningful only after its predicate returns true. The text
 * field is built lazily from the value, and built again after disposal or deserialization.
 */
package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.cyralix.venustool.ConstantsUtil;

/**
 * A text parameter and the limits its value is checked against (GeneralPeriConfigUtil.checkEditLegality):
 * MaximumValue / MinimumValue ("" or "/" = none), ControlType (Int-Dec, Int-Hex, Float, String), RegExp,
 * StrLength and FractionDigits (each "N", "min-max", "&lt;=N" or "&gt;=N") and MinMaxRange ("min:max;min:max",
 * "*" = open).
 */
public class JTreeTextNode extends AbstractJTreeNode {

	private static final long serialVersionUID = 1L;

	private String maxStr = "";
	private String minStr = "";
	private String editRegex = "";
	private String editByteLength = "";
	private String editFractionDigits = "";
	private String editMinMaxRange = "";
	private String controlType = "";
	private String ref = "";
	private transient JTextField textField;
	private transient Border normalBorder;

	public JTreeTextNode(String name, String content, String value) {
		super(name, content, ConstantsUtil.ControlType.Edit.ordinal());
		// A null value becomes "", so the text field starts empty rather than null.
		this.value = value == null ? "" : value;
		getJTextField();
	}

	public JTextField getJTextField() {
		if (textField == null) {
			textField = new JTextField(value);
			// The field's own border is kept so disableErrorMark can restore it after the red
			// error border.
			normalBorder = textField.getBorder();
			textField.setEnabled(enable);
		}
		return textField;
	}

	public void enableErrorMark() {
		getJTextField().setBorder(BorderFactory.createLineBorder(Color.RED, 2));
	}

	public void disableErrorMark() {
		getJTextField().setBorder(normalBorder);
	}

	@Override
	protected JComponent getEditorComponent() {
		return getJTextField();
	}

	@Override
	protected void showValue() {
		JTextField field = getJTextField();
		// Sets the text only when it differs, leaving the field unchanged when it already shows
		// the value.
		if (!value.equals(field.getText())) {
			field.setText(value);
		}
	}

	@Override
	protected void disposeNodeResources() {
		textField = null;
	}

	public void setMaxStr(String maxStr) {
		this.maxStr = maxStr == null ? "" : maxStr.trim();
	}

	public void setMinStr(String minStr) {
		this.minStr = minStr == null ? "" : minStr.trim();
	}

	public void setEditRegex(String editRegex) {
		this.editRegex = editRegex == null ? "" : editRegex;
	}

	public void setEditByteLength(String editByteLength) {
		this.editByteLength = editByteLength == null ? "" : editByteLength.trim();
	}

	public void setEditFractionDigits(String editFractionDigits) {
		this.editFractionDigits = editFractionDigits == null ? "" : editFractionDigits.trim();
	}

	public void setEditMinMaxRange(String editMinMaxRange) {
		// All spaces are removed, so " 0 : 10 ; 20:* " becomes "0:10;20:*", which the range
		// pattern accepts.
		this.editMinMaxRange = editMinMaxRange == null ? "" : editMinMaxRange.replace(" ", "");
	}

	public void setControlType(String controlType) {
		this.controlType = controlType == null ? "" : controlType.trim();
	}

	public void setRef(String ref) {
		this.ref = ref == null ? "" : ref;
	}

	public String getRef() {
		return ref;
	}

	// bounds

	public boolean ifHasMax() {
		return !maxStr.isEmpty() && !maxStr.equals("/");
	}

	public String getMaxStr() {
		return maxStr;
	}

	public boolean ifHasMin() {
		return !minStr.isEmpty() && !minStr.equals("/");
	}

	public String getMinStr() {
		return minStr;
	}

	// regular expression and control type

	public boolean ifHasRegExp() {
		return !editRegex.isEmpty();
	}

	public String getEditRegex() {
		return editRegex;
	}

	public boolean ifHasControlType() {
		return !controlType.isEmpty();
	}

	public String getControlType() {
		return controlType;
	}

	// ranges "min:max;min:max"

	public boolean ifHasMinMaxRange() {
		return !editMinMaxRange.isEmpty();
	}

	/** @return true when MinMaxRange is empty or well formed */
	public boolean ifHasValidMinMaxRange() {
		// Each range needs exactly one colon between two non-empty ends, and ranges are joined by
		// single semicolons, so "0:10;" or "1:2:3" fails.
		return editMinMaxRange.isEmpty() || editMinMaxRange.matches("[^:;]+:[^:;]+(;[^:;]+:[^:;]+)*");
	}

	/** @return the ranges as {min, max}, "*" for an open end */
	public List<String[]> getParsedMinMaxRanges() {
		List<String[]> ranges = new ArrayList<String[]>();
		// A malformed range yields an empty list, the same as no range, so this result alone
		// cannot tell the two apart.
		if (ifHasMinMaxRange() && ifHasValidMinMaxRange()) {
			for (String range : editMinMaxRange.split(";")) {
				// For "0:10;20:*" this adds {"0","10"} and then {"20","*"}.
				ranges.add(range.split(":"));
			}
		}
		return ranges;
	}

	// string length "N", "min-max", "<=N", ">=N"

	public boolean ifHasValidStrLength() {
		return isValidCount(editByteLength);
	}

	public boolean ifHasStrLength() {
		// Only the plain form N matches; "8-16", "<=8" and ">=8" each have their own predicate.
		return editByteLength.matches("\\d+");
	}

	public String getEditByteLength() {
		return editByteLength;
	}

	public boolean ifHasMaxMinStrLength() {
		return editByteLength.matches("\\d+-\\d+");
	}

	public String[] geMaxtMinEditByteLength() {
		// For "8-16" this returns {"8","16"}; call it only after ifHasMaxMinStrLength is true.
		return editByteLength.split("-");
	}

	public boolean ifHasMaxStrLength() {
		return editByteLength.matches("<=\\d+");
	}

	public String getMaxEditByteLength() {
		// Drops the two-character prefix, so "<=32" gives "32"; call it only after
		// ifHasMaxStrLength is true.
		return editByteLength.substring(2);
	}

	public boolean ifHasMinStrLength() {
		return editByteLength.matches(">=\\d+");
	}

	public String getMinEditByteLength() {
		// Drops the ">=" prefix, so ">=4" gives "4".
		return editByteLength.substring(2);
	}

	// fraction digits, the same forms

	public boolean ifHasValidFractionDigits() {
		return isValidCount(editFractionDigits);
	}

	public boolean ifHasFractionDigits() {
		return editFractionDigits.matches("\\d+");
	}

	public String getEditFractionDigits() {
		return editFractionDigits;
	}

	public boolean ifHasMaxFractionDigits() {
		return editFractionDigits.matches("<=\\d+");
	}

	public String getMaxEditFractionDigits() {
		return editFractionDigits.substring(2);
	}

	public boolean ifHasMinFractionDigits() {
		return editFractionDigits.matches(">=\\d+");
	}

	public String getMinEditFractionDigits() {
		return editFractionDigits.substring(2);
	}

	public boolean ifHasMaxMinFractionDigits() {
		return editFractionDigits.matches("\\d+-\\d+");
	}

	public String[] geMaxtMinEditFractionDigits() {
		// Splits the same way as the string length, so "1-3" gives {"1","3"}.
		return editFractionDigits.split("-");
	}

	/** @return true for "" (no limit) and for the forms N, min-max, &lt;=N and &gt;=N */
	private static boolean isValidCount(String s) {
		// Digits only, with no sign or spaces; since the setters trim, " 8 " is stored as "8" and
		// passes.
		return s.isEmpty() || s.matches("\\d+|\\d+-\\d+|<=\\d+|>=\\d+");
	}
}
