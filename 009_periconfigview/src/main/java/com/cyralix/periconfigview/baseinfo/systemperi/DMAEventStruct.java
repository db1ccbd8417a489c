/*
 * Groups a mode label, a type flag and a growing list of event names for one entry of DMAInfo's
 * event info map. Its fields are package-private, so classes in this package can reach them
 * directly.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import java.util.ArrayList;
import java.util.List;

public class DMAEventStruct {

    // 标签名称，类似types
    String Mode;
    
    // 标签类型 0:不支持模式配置  1:支持模式配置
    int Type;
    
    // machine值
    List<String> EventSet = new ArrayList<String>();

    public DMAEventStruct() {
    }
    
    public String getMode() {
        return Mode;
    }

    public void setMode(String Mode) {
        this.Mode = Mode;
    }
   
    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }
    
    /**
     * Appends one event on each call, and there is no way here to remove or replace events.
     */
    public void setEventSet(String Event) {
        this.EventSet.add(Event);
    }
    
    public List<String> getEventSet() {
        return EventSet;
    }
}
