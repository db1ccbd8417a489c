/*
 * Holds a GPIO default value, a list of source names and a list of rule objects.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GPIOConfigInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String defaultValue = "";
    private List<String> source = new ArrayList<>();
    private List<GPIORulesStruct> rules = new ArrayList<>();
    
    public void setDefault(String value) {
        this.defaultValue = value;
    }
    
    public String getDefault() {
        return defaultValue;
    }
    
    public void setSource(List<String> sources) {
        // Keeps the caller's list reference, so later addRules calls on rules, or changes to
        // sources, act on the caller's lists after their setters.
        this.source = sources;
    }
    
    public List<String> getSource() {
        return source;
    }
    
    public void addRules(GPIORulesStruct rule) {
        this.rules.add(rule);
    }
    
    public void setRules(List<GPIORulesStruct> rules) {
        this.rules = rules;
    }
    
    public List<GPIORulesStruct> getRules() {
        return rules;
    }
}
