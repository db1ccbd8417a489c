/*
 * Holds the active flag and the control values of one NVIC channel. The flag defaults to false,
 * and the control map starts empty. Both fields are package-private, so classes in this package
 * can reach them directly.
 */
package com.cyralix.periconfigview.baseinfo.systemperi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NVICConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    //判断该通道是否使用
    boolean Active;
    
    //通道的控制值信息
    Map<String,String> ContorlInfoMap = new HashMap<>();
    
    public NVICConfigInfo() {

    }
    
    public boolean getActive() {
        return Active;
    }

    public void setActive(boolean Active) {
        this.Active = Active;
    }
    
    /**
     * add contoral info
     */
    public void setContorlValue(String name , String Value)
    {
        if(this.ContorlInfoMap.containsKey(name))
        {
            // The remove before put gives the same result as a plain put, which overwrites any
            // earlier value for the name.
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
        // A name that was never set returns null.
        return null;
    }
    
    public Map<String,String> getContorlInfoMap () {
        return ContorlInfoMap;
    }
}
