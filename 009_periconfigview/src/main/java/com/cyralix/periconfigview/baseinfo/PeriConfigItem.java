/*
 * Serializable holder for one named configuration item: a name, a value, an add-only list of
 * disable entries and a string map of extra attributes.
 */
package com.cyralix.periconfigview.baseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriConfigItem implements Serializable{
	private static final long serialVersionUID = 1L;	

	String Name;

	String Value;
	
	List<String> DisableList = new ArrayList<String>();
	
	Map<String,String> otherInfoMap = new HashMap<String,String>();
    
    public String getName() {
		return Name;
	}
	
	public void setName(String Name) {
		this.Name = Name;
	}
	
	public String getValue() {
		return Value;
	}
	
	public void setValue(String Value) {
		this.Value = Value;
	}
	
	/**
	 * Returns the live list, so changes made by callers alter this item.
	 */
	public List<String> getDisableList() {
		return DisableList;
	}

	/**
	 * Appends one entry rather than replacing the list, and duplicates are kept.
	 */
	public void setDisableList(String disableItem) {
		this.DisableList.add(disableItem);
	}
	
	/**
	 * Removing first gives the same end state as a plain put: the new value replaces any old one
	 * under that key.
	 */
	public void setOtherInfoMap(String name, String Value) {
		if (this.otherInfoMap.containsKey(name)) {
			this.otherInfoMap.remove(name);
		}
		this.otherInfoMap.put(name,  Value);
	}
	
	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public String getOtherInfoMap(String name) {
		if (this.otherInfoMap.containsKey(name)) {
			return this.otherInfoMap.get(name);
		}
		
		return null;
	}
	
}
