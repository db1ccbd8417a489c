package com.cyralix.venustool.baseinfo.nvic;

import java.io.Serializable;
import java.util.LinkedHashMap;

import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

/**
 * One Parameter of an NVIC parameter group: a table cell of an interrupt row (Enabled check box,
 * priority combo box) or a combo box of the "Configuration" group. Type is a
 * ConstantsUtil.ControlType ordinal; CheckBox values are "TRUE"/"FALSE", Combox values are keys of
 * the possible values (their Content).
 */
public class ParameterNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Name = "";
	/** the column header text */
	private String Content = "";
	private String DefaultValue = "";
	private String Value = "";
	/** the Name of the group that holds this parameter */
	private String GroupName = "";
	private int Type;
	private LinkedHashMap<String, GeneralPariParaNodeItemStruct> PossibleValueList = new LinkedHashMap<String, GeneralPariParaNodeItemStruct>();
	private boolean Enable = true;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getDefaultValue() {
		return DefaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		DefaultValue = defaultValue;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	/** @return the possible values, keyed by their Content */
	public LinkedHashMap<String, GeneralPariParaNodeItemStruct> getPossibleValueList() {
		return PossibleValueList;
	}

	public void putPossibleValueList(GeneralPariParaNodeItemStruct item) {
		PossibleValueList.put(item.getContent(), item);
	}

	public boolean isEnable() {
		return Enable;
	}
}
