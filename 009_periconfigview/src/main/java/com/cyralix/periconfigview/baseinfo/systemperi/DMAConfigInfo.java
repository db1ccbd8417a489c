/*
 * Stores one DMA request setting: the request name, a map of control names to values, and the list
 * of linked channels. setDMARequest also writes the request into the control map under "DMA
 * Request", so both getters agree. Control lookups return null for unknown names.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMAConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    // DMA定时器的情况下 触发条件(不能与通道重复)
    private String DMARequest;
    
    //定时器触发的控制值:通道、内存、DMA模式等
    private Map<String,String> ContorlInfoMap = new HashMap<>();
    
    //触发条件内联动选择通道
    private List<String> ChannelList = new ArrayList<String>();
    
    public DMAConfigInfo() {
        DMARequest = "";
        ContorlInfoMap = new HashMap<>();
        ChannelList = new ArrayList<String>();
    }
    
    public String getDMARequest() {
        return DMARequest;
    }
    
    public void setDMARequest(String DMARequest) {
        this.DMARequest = DMARequest;
        // Mirrors the request into the control map, so getContorlValue("DMA Request") returns the
        // same string.
        this.ContorlInfoMap.put("DMA Request", DMARequest);
    }
    
    /**
     * Appends one channel, while the list overload replaces all entries.
     */
    public void setChannelList(String Channel) {
        this.ChannelList.add(Channel);
    }
    
    public void setChannelList(List<String> ChannelList) {
        // Clears the existing list and copies the elements, so later changes to the argument list
        // do not affect this object.
        this.ChannelList.clear();
        this.ChannelList.addAll(ChannelList);
    }
    
    public List<String> getChannelList() {
        return ChannelList;
    }
    
    /**
     * add contoral info
     */
    public void setContorlValue(String name , String Value)
    {
        // The remove before put gives the same result as a plain put, which replaces the old
        // value.
        if(this.ContorlInfoMap.containsKey(name))
        {
            this.ContorlInfoMap.remove(name);
        }
        this.ContorlInfoMap.put(name, Value);
    }
    
    /**
     * get contoral info
     */
    public String getContorlValue(String name)
    {
        if(this.ContorlInfoMap.containsKey(name))
        {
            return this.ContorlInfoMap.get(name);
        }
        // Unknown names return null, so callers must check for null.
        return null;
    }
    
    public Map<String,String> getContorlInfoMap () {
        return ContorlInfoMap;
    }
}
