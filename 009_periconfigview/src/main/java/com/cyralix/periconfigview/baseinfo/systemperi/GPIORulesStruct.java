/*
 * Describes one GPIO rule: module and signal names, item names, a comma-split value, and a
 * conflict group object. setValue fills both the array form and the list form of the value.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import com.cyralix.conflict.baseinfo.ConflictGroupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GPIORulesStruct implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String module = "";
    private String signal = "";
    private List<String> items = new ArrayList<>();
    private String[] value = {};
    private List<String> lstValue = new ArrayList<>();
    private ConflictGroupInfo GroupInfoObj;

    public GPIORulesStruct() {
        // A fresh ConflictGroupInfo is created, so getGroupInfoObj is non-null unless a null is
        // later set.
        setGroupInfoObj(new ConflictGroupInfo());
    }
    
    public void setModule(String module) {
        this.module = module;
    }
    
    public String getModule() {
        return module;
    }
    
    public void setSignal(String signal) {
        this.signal = signal;
    }
    
    public String getSignal() {
        return signal;
    }
    
    public void addItems(String item) {
        this.items.add(item);
    }
    
    public void setItems(List<String> items) {
        this.items = items;
    }
    
    public List<String> getItems() {
        return items;
    }
    
    public void setValue(String str) {
        // String.split drops trailing empty pieces; for example, "a,,b," gives ["a", "", "b"]. A
        // null argument throws NullPointerException.
        this.value = str.split(",");
        for (int i = 0; i < value.length; i++) {
            // lstValue is appended to and never cleared, while the array is replaced. After
            // setValue("a,b") then setValue("c"), getValue() is ["c"] but getlstValue() is [a, b,
            // c].
            lstValue.add(value[i]);
        }
    }
    
    public String[] getValue() {
        return value;
    }
    
    public List<String> getlstValue() {
        return lstValue;
    }

    public ConflictGroupInfo getGroupInfoObj() {
        return GroupInfoObj;
    }

    public void setGroupInfoObj(ConflictGroupInfo groupInfoObj) {
        GroupInfoObj = groupInfoObj;
    }

}
