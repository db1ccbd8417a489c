/*
 * Holds the parsed DMA configuration tables in five string-keyed maps plus a UI version string,
 * and derives channel and control name lists from them. The constructor installs empty maps, so
 * every getter returns a usable map until a setter stores another reference. Setters keep the
 * caller's map rather than a copy, and clearAllInfo empties the maps in place. After a setter
 * call, clearing therefore also empties the caller's map. getAllChannelList and getAllControlList
 * both read the part list stored under key "ColumnInfos" at both nesting levels of ConfigInfoMap.
 */
package com.cyralix.periconfigview.baseinfo;

import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.periconfigview.baseinfo.systemperi.DMAEventStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DMAInfo {

    /**
     * Outer and inner keys are strings; the list-building methods only look up "ColumnInfos" in
     * the outer map and again in the inner map.
     */
    private Map<String, Map<String, List<PeriConfigPart>>> ConfigInfoMap;
    
    /**
     * A LinkedHashMap keeps insertion order, so getAllControlList reports request control names in
     * the order the entries were added.
     */
    private LinkedHashMap<String, List<PeriConfigPart>> requsteInfoMap;
    
    // <RequestSet,conflictGroupInfo>
    private Map<String, ConflictGroupInfo> requestConditionMap;
    
    // <Controlname, <value,describe>>
    private Map<String, Map<String, String>> xmlCodeDefineMap;
    
    // <sourceGroup,<mode,Struct<Type,EventSet>>>
    private Map<String, Map<String, DMAEventStruct>> periRequestEventInfo;
    
    /**
     * Starts as "1" and is reset to "1" by clearAllInfo.
     */
    private String uiVersion;
    
    public DMAInfo()
    {   
        setConfigInfoMap(new HashMap<>());
        setRequsteInfoMap(new LinkedHashMap<>());
        setRequestConditionMap(new HashMap<>());
        setCodeDefineMap(new HashMap<>());
        setPeriModeEventInfo(new HashMap<>());
        uiVersion = "1";
    }


    public Map<String, Map<String, List<PeriConfigPart>>> getConfigInfoMap() {
        return ConfigInfoMap;
    }


    /**
     * Stores the given reference, so later changes made through the caller's map are visible here.
     */
    public void setConfigInfoMap(Map<String, Map<String, List<PeriConfigPart>>> dMAInfoMap) {
        ConfigInfoMap = dMAInfoMap;
    }


    public LinkedHashMap<String, List<PeriConfigPart>> getRequsteInfoMap() {
        return requsteInfoMap;
    }


    public void setRequsteInfoMap(LinkedHashMap<String, List<PeriConfigPart>> dMARequsteSetMap) {
        requsteInfoMap = dMARequsteSetMap;
    }


    public Map<String, ConflictGroupInfo> getRequestConditionMap() {
        return requestConditionMap;
    }


    public void setRequestConditionMap(Map<String, ConflictGroupInfo> dMAEventConditionMap) {
        requestConditionMap = dMAEventConditionMap;
    }


    public Map<String, Map<String, String>> getCodeDefineMap() {
        return xmlCodeDefineMap;
    }


    public void setCodeDefineMap(Map<String, Map<String, String>> dMAXMLCodeDefineMap) {
        xmlCodeDefineMap = dMAXMLCodeDefineMap;
    }


    public Map<String, Map<String, DMAEventStruct>> getPeriModeEventInfo() {
        return periRequestEventInfo;
    }


    public void setPeriModeEventInfo(Map<String, Map<String, DMAEventStruct>> dMAPeriModeEventInfo) {
        periRequestEventInfo = dMAPeriModeEventInfo;
    }


    /**
     * get all exit channel
     * @return
     */
    public List<String> getAllChannelList(){
        
        List<String> channelList = new ArrayList<String>();
        // An empty config map yields an empty list immediately.
        if(ConfigInfoMap.size() <= 0)
        {
            return channelList;
        }
        if(!ConfigInfoMap.containsKey("ColumnInfos"))
        {
            return channelList;
        }
        // Assumes the inner map also has a "ColumnInfos" entry, because the result is used without
        // a null check.
        List<PeriConfigPart> periConfigs = ConfigInfoMap.get("ColumnInfos").get("ColumnInfos");
        for (int i = 0; i < periConfigs.size(); i++) {
            PeriConfigPart PeriConfigObj = periConfigs.get(i);
            // Only the first part named "Channel" is used; each of its items contributes its name,
            // and the method returns right after that part.
            if(!PeriConfigObj.getName().equals("Channel")){continue;}
            List<PeriConfigItem> IemList = PeriConfigObj.getIemList();
            for (int t = 0; t < IemList.size(); t++) {
                String ChannelName = IemList.get(t).getName();
                channelList.add(ChannelName);
            }
            return channelList;
        }
        return channelList;
    }
    
    /**
     * get all exit control value
     * @return
     */
    public List<String> getAllControlList(){
        
        List<String> controlList = new ArrayList<String>();
        // If ConfigInfoMap is empty, the result is empty even when requsteInfoMap has entries,
        // because the method returns before reading the request parts.
        if(ConfigInfoMap.size() <= 0)
        {
            return controlList;
        }
        if(ConfigInfoMap.containsKey("ColumnInfos"))
        {
            List<PeriConfigPart> periConfigs = ConfigInfoMap.get("ColumnInfos").get("ColumnInfos");
            for (int i = 0; i < periConfigs.size(); i++) {
                PeriConfigPart PeriConfigObj = periConfigs.get(i);
                // contains() keeps each name once and in first-seen order; for example, parts
                // named A, B, A give [A, B].
                if(!controlList.contains(PeriConfigObj.getName()))
                    controlList.add(PeriConfigObj.getName());
            }
        }
        for (Map.Entry<String, List<PeriConfigPart>> entry : requsteInfoMap.entrySet()) {
            List<PeriConfigPart> periConfigs = entry.getValue();
            for (int i = 0; i < periConfigs.size(); i++) {
                PeriConfigPart PeriConfigObj = periConfigs.get(i);
                // Request parts with type 0 (the parameter kind, per PeriConfigPart) are skipped,
                // so only table-type names from requests are added.
                if(PeriConfigObj.getType() == 0)
                {
                    continue;
                }
                if(!controlList.contains(PeriConfigObj.getName()))
                    controlList.add(PeriConfigObj.getName());
            }
        }
        return controlList;
    }
    
    /**
     * delete all info
     */
    public void clearAllInfo()
    {
        // Clears each map in place instead of replacing it, so callers holding these map
        // references see them empty too.
        ConfigInfoMap.clear();
        requsteInfoMap.clear();
        xmlCodeDefineMap.clear();
        requestConditionMap.clear();
        periRequestEventInfo.clear();
        uiVersion = "1";
    }
    
    /**
     * get the version of ui file.
     * @return
     */
    public String getUiVersion() {
        return uiVersion;
    }

    /**
     * set the version of ui.
     * @param uiVersion
     */
    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }
}
