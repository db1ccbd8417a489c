/*
 * Keeps the DMA configuration of the peripheral configuration view in static maps and moves it
 * between four places: a parsed DMA description, a committed per-peripheral store, working copies
 * edited by the UI, and a line-based text form. DMAXMLInfoParse loads the description into
 * dmaAllInfo. DeSerialize(String,int) sorts text entries into two staging maps by key depth.
 * LoadAllGlobalVars then checks them against the description and fills the committed store, and
 * LoadUserConfigInfo clones that store into the working copies. Two layouts exist side by side, a
 * flat channel-to-config map and a grouped V2 layout with several requests per channel, and isV2
 * picks which one the working state uses. MDMA state is handled through MDMAConfigUtil at each
 * clear, load, serialize and check step.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.conflict.ConflictCheck;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.DMAInfo;
import com.cyralix.periconfigview.baseinfo.PeriConfigItem;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.baseinfo.systemperi.DMAEventStruct;
import com.cyralix.periconfigview.xmlparse.DMAConfigXMLParse;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.dma.DMAConfigGroupInfo;
import com.cyralix.venustool.baseinfo.dma.DMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.DMAInfoUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class DMAConfigUtil {

    /**
     * First dot-separated segment of every serialized key and the section name passed to
     * serializeStrClassification; a flat key reads DMA.<peri>.<channel>.<control> and a V2 key
     * DMA.<peri>.<channel>.<request>.<control>.
     */
    public static final String STR_SERIALIZE = "DMA";

    /**
     * Type code compared with PeriConfigPart.getType in getRequestGroupPublicControlNameListV2, so
     * that label parts are left out of the shared control names.
     */
    private static final int CONTROL_TYPE_LABEL = 0;
    /**
     * Fixed names looked up in the request settings map; the non-label controls of these two
     * groups are treated as shared by every request on a V2 channel.
     */
    private static final String DMA_REQUEST_SETTING_GROUP = "DMA Request Setting";
    private static final String DMAMUX_REQUEST_SETTING_GROUP = "DMAMUX Request Setting";


    /**
     * Ordinals are compared with PeriConfigPart.getUILocation; isTable has ordinal 0, and
     * getTablePublicControlNameListV2 collects the parts with that location as shared per-channel
     * controls.
     */
    public static enum UILocation {
        isTable,
        isGroupControl;
        
    }

    /**
     * Parsed DMA description read by nearly every method: config parts per peripheral and request,
     * request settings groups, code defines, request conditions and mode-event links, plus the UI
     * version that isV2 reads.
     */
    public static DMAInfo dmaAllInfo = new DMAInfo();
    /**
     * Channels occupied in the working copy. LoadUserConfigInfo rebuilds it, adding each name only
     * once, and UpdatePeriConfigInfo removes channels whose requests were dropped.
     */
    public static List<String> UsedChannelList = new ArrayList<String>();

    /**
     * Staging map filled by DeSerializeV1(String) with keys of exactly three segments, each mapped
     * to control name/value pairs; LoadAllGlobalVars reads it and then empties it.
     */
    private static Map<String, Map<String, String>> dmaDeSerializeMap = new HashMap<String, Map<String, String>>();
    // Temporary Save DMA Config Info key:periName,
    // value{key:channel,value{ContorlName,Value}}
    public static LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>> TemDMAConfigInfo = new LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>>();

    // Old Version Temporary gdc DMA Config Info
    public static Map<String, Map<String, com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo>> OldDMAConfigInfo = new HashMap<String, Map<String, com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo>>();

    //Temporary user UsseMDMA Config Info
    public static LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>> temMDMAConfigInfo = new LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>>();

    /**
     * Working copy of the grouped layout, keyed by peripheral, then channel, then a group that
     * holds several requests and the shared control values; the V2 methods below edit it.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, DMAConfigGroupInfo>> TemDMAConfigInfoV2 = new LinkedHashMap<String, LinkedHashMap<String, DMAConfigGroupInfo>>();
    /**
     * Staging map for keys of four or more segments, where the fourth segment names the request;
     * LoadAllGlobalVars reads it and then empties it.
     */
    private static LinkedHashMap<String, Map<String, String>> dmaDeSerializeMapV2 = new LinkedHashMap<String, Map<String, String>>();

    public static boolean isV2()
    {
        // True only when the description declares UI version "2"; a null version gives false
        // because the literal is the receiver of equals.
        return "2".equals(dmaAllInfo.getUiVersion());
    }

    // Clear User Config Info
    public static void ClearUserConfigVars() {
        // Drops the committed and working user configuration in both layouts but keeps the parsed
        // description and the staging maps, so a later load needs no new XML parse.
        DMAInfoUtil.getInstance().getDMAConfigInfo().clear();
        UsedChannelList.clear();
        TemDMAConfigInfo.clear();

        DMAInfoUtil.getInstance().getDMAConfigGroupInfo().clear();
        TemDMAConfigInfoV2.clear();
        MDMAConfigUtil.ClearUserConfigVars();
    }

    // Clear All Config Info
    public static void ClearAllGlobalVars() {
        // Unlike ClearUserConfigVars, this also empties both staging maps and the old-format map,
        // and it calls dmaAllInfo.clearAllInfo on the parsed description.
        DMAInfoUtil.getInstance().getDMAConfigInfo().clear();
        UsedChannelList.clear();
        TemDMAConfigInfo.clear();
        dmaDeSerializeMap.clear();
        TemDMAConfigInfo.clear();
        OldDMAConfigInfo.clear();
        dmaAllInfo.clearAllInfo();

        DMAInfoUtil.getInstance().getDMAConfigGroupInfo().clear();
        TemDMAConfigInfoV2.clear();
        dmaDeSerializeMapV2.clear();
        MDMAConfigUtil.ClearAllGlobalVars();
    }

    // Global variables initialization
    public static void InitAllGlobalVars() {

    }

    // Load User Config Info
    public static void LoadAllGlobalVars() {

        // Parsing comes first because every validity check below reads dmaAllInfo; with an empty
        // description each request would fail isDMARequestValid and every channel would be
        // discarded.
        DMAXMLInfoParse();

        // The committed flat store is rebuilt from scratch, so a peripheral or channel missing
        // from the staging map does not survive the load.
        DMAInfoUtil.getInstance().getDMAConfigInfo().clear();
        for (Map.Entry<String, Map<String, String>> entry : dmaDeSerializeMap.entrySet()) {
            String key = entry.getKey();
            // A key such as DMA.PeriA.Ch0 splits into [DMA, PeriA, Ch0]: index 1 is the peripheral
            // and index 2 the channel. A key with fewer than three segments cannot be placed, so
            // it is logged and skipped.
            List<String> strList = new ArrayList<String>(Arrays.asList(key.split("\\.")));
            if (strList.size() < 3) {
                LogManager.getInstance().error("<DMAConfigContent>",
                        "The format of the DMA information is incorrect, the gdc file may have been manually modified. " + "Serialize Error: " + key);
                continue;
            }
            String periName = strList.get(1);
            String channel = strList.get(2);
            Map<String, String> map = entry.getValue();

            // In the flat layout the request is stored among the control values, so a channel with
            // no "DMA Request" entry fails the next check and is dropped as a whole.
            String requestName = map.get("DMA Request");
            if (!isDMARequestValid(periName, requestName)) {
                LogManager.getInstance().error("<DMAConfigContent>",
                        "DMA request not found, the whole channel config is discarded: " + periName + "." + channel);
                continue;
            }
            // A channel is rejected only when the request defines a Channel list that does not
            // contain it; an empty list accepts any channel.
            if (!isDMAChannelValid(requestName, channel)) {
                LogManager.getInstance().error("<DMAConfigContent>",
                        "DMA channel not found, the whole channel config is discarded: " + periName + "." + channel);
                continue;
            }
            // parts is null when the peripheral or the request is unknown; findDMAPart then falls
            // back to the request settings groups.
            List<PeriConfigPart> parts = getDMAParts(periName, requestName);
            DMAConfigInfo DMAConfigObj = new DMAConfigInfo();
            List<String> ChannelList = new ArrayList<String>();
            ChannelList.add(channel);
            DMAConfigObj.setChannelList(ChannelList);
            // Each stored control is checked against its allowed values. An invalid value is
            // logged and left out while the rest of the channel is kept. The request entry skips
            // the check and is also copied into the DMARequest field.
            for (Map.Entry<String, String> entry1 : map.entrySet()) {
                if (entry1.getKey().equals("DMA Request")) {
                } else if (!isDMAComboValueValid(parts, entry1.getKey(), entry1.getValue())) {
                    LogManager.getInstance().error("<DMAConfigContent>",
                            "DMA parameter value not valid: " + periName + "." + channel + "." + entry1.getKey() + "=" + entry1.getValue());
                    continue;
                }
                DMAConfigObj.setContorlValue(entry1.getKey(), entry1.getValue());
                if (entry1.getKey().equals("DMA Request")) {
                    DMAConfigObj.setDMARequest(entry1.getValue());
                }
            }
            // Channels accumulate under an existing peripheral entry; a channel that occurs again
            // replaces the config stored before it.
            LinkedHashMap<String, DMAConfigInfo> DMAConfigInfos = new LinkedHashMap<String, DMAConfigInfo>();
            if (DMAInfoUtil.getInstance().getDMAConfigInfo().containsKey(periName)) {
                DMAConfigInfos = DMAInfoUtil.getInstance().getDMAConfigInfo().get(periName);
            }
            DMAConfigInfos.put(channel, DMAConfigObj);
            DMAInfoUtil.getInstance().getDMAConfigInfo().put(periName, DMAConfigInfos);
        }
        // Emptying the staging map means a second call without a new DeSerialize leaves the flat
        // store empty, because the store is cleared above and nothing is left to copy.
        dmaDeSerializeMap.clear();


        DMAInfoUtil.getInstance().getDMAConfigGroupInfo().clear();
        for (Map.Entry<String, Map<String, String>> entry : dmaDeSerializeMapV2.entrySet()) {
            String key = entry.getKey();
            // V2 keys need four segments. For example, DMA.PeriA.Ch0.ReqX gives peripheral PeriA,
            // channel Ch0 and request unique name ReqX; here the request comes from the key, not
            // from the values.
            List<String> strList = new ArrayList<String>(Arrays.asList(key.split("\\.")));
            if (strList.size() < 4) {
                LogManager.getInstance().error("<DMAConfigContent>",
                        "The format of the DMA V2 information is incorrect, the gdc file may have been manually modified. " + "Serialize Error: " + key);
                continue;
            }
            String periName = strList.get(1);
            String channel = strList.get(2);
            // The unique name may carry a suffix after "%". Every lookup in the description uses
            // only the part before it, while the full name stays the key inside the group.
            String requestName = strList.get(3);
            Map<String, String> map = entry.getValue();

            if (!isDMARequestValid(periName, requestName)) {
                LogManager.getInstance().error("<DMAConfigContent>",
                        "DMA V2 request not found, the whole channel config is discarded: " + periName + "." + channel + "." + requestName);
                continue;
            }
            if (!isDMAChannelValid(requestName, channel)) {
                LogManager.getInstance().error("<DMAConfigContent>",
                        "DMA V2 channel not found, the whole channel config is discarded: " + periName + "." + channel + "." + requestName);
                continue;
            }
            List<PeriConfigPart> parts = getDMAParts(periName, requestName);
            DMAConfigInfo DMAConfigObj = new DMAConfigInfo();
            List<String> ChannelList = new ArrayList<String>();
            ChannelList.add(channel);
            DMAConfigObj.setChannelList(ChannelList);
            for (Map.Entry<String, String> entry1 : map.entrySet()) {
                if (entry1.getKey().equals("DMA Request")) {
                } else if (!isDMAComboValueValid(parts, entry1.getKey(), entry1.getValue())) {
                    LogManager.getInstance().error("<DMAConfigContent>",
                            "DMA V2 parameter value not valid: " + periName + "." + channel + "." + requestName + "." + entry1.getKey() + "=" + entry1.getValue());
                    continue;
                }
                DMAConfigObj.setContorlValue(entry1.getKey(), entry1.getValue());
                if (entry1.getKey().equals("DMA Request")) {
                    DMAConfigObj.setDMARequest(entry1.getValue());
                }
            }

            LinkedHashMap<String, DMAConfigGroupInfo> periMap = new LinkedHashMap<String, DMAConfigGroupInfo>();
            if (DMAInfoUtil.getInstance().getDMAConfigGroupInfo().containsKey(periName)) {
                periMap = DMAInfoUtil.getInstance().getDMAConfigGroupInfo().get(periName);
            }
            // All requests of one channel share one group, so an existing group is reused and this
            // request is added to it.
            DMAConfigGroupInfo groupInfo = new DMAConfigGroupInfo();
            if (periMap.containsKey(channel)) {
                groupInfo = periMap.get(channel);
            }

            groupInfo.addDmaInfoMap(DMAConfigObj, requestName);

            // Shared controls are the table controls of this request plus the non-label controls
            // of the request settings groups, and they are copied to the group level. The first
            // request read for a channel sets each value and later requests do not overwrite it.
            // Request and Channel are skipped.
            List<String> publicControlNameList = getChannelPublicControlNameListV2(requestName.split("%")[0]);
            for (String publicControlName : publicControlNameList) {
                if (publicControlName.equals("DMA Request") || publicControlName.equals("Channel")) {
                    continue;
                }
                String publicValue = DMAConfigObj.getContorlValue(publicControlName);
                if (publicValue == null) {
                    continue;
                }
                if (groupInfo.getContorlValue(publicControlName) == null) {
                    groupInfo.getContorlInfoMap().put(publicControlName, publicValue);
                }
            }

            periMap.put(channel, groupInfo);
            DMAInfoUtil.getInstance().getDMAConfigGroupInfo().put(periName, periMap);
        }
        // MDMA staging is loaded last, under its own rules.
        dmaDeSerializeMapV2.clear();
        MDMAConfigUtil.LoadAllGlobalVars();
    }

    /**
     * Returns the request's config parts for the peripheral, ignoring any %suffix; it returns null
     * for a null request, an unknown peripheral or an unknown request.
     */
    private static List<PeriConfigPart> getDMAParts(String periName, String requestName) {
        if (requestName == null) {
            return null;
        }
        Map<String, List<PeriConfigPart>> requestMap = dmaAllInfo.getConfigInfoMap().get(periName);
        if (requestMap == null) {
            return null;
        }
        return requestMap.get(requestName.split("%")[0]);
    }

    /**
     * Checks only that the peripheral defines the request in the parsed description, ignoring any
     * %suffix; unlike DMAReqisValid it evaluates no conditions or modes.
     */
    private static boolean isDMARequestValid(String periName, String requestName) {
        if (requestName == null || requestName.isEmpty()) {
            return false;
        }
        Map<String, List<PeriConfigPart>> requestMap = dmaAllInfo.getConfigInfoMap().get(periName);
        if (requestMap != null && requestMap.containsKey(requestName.split("%")[0])) {
            return true;
        }
        return false;
    }

    private static boolean isDMAChannelValid(String requestName, String channel) {
        // Looks up the channel list by request across all peripherals through ReturnChannelList.
        // requestName must not be null, which holds here because isDMARequestValid is always
        // checked first.
        List<String> channelList = ReturnChannelList(requestName.split("%")[0]);
        if (!channelList.isEmpty() && !channelList.contains(channel)) {
            return false;
        }
        return true;
    }

    /**
     * Looks for the control among the request's own parts first, then among all request settings
     * groups; getControlObj does not use the empty group name passed to it.
     */
    private static PeriConfigPart findDMAPart(List<PeriConfigPart> parts, String paramName) {
        if (parts != null) {
            for (PeriConfigPart part : parts) {
                if (paramName.equals(part.getName())) {
                    return part;
                }
            }
        }
        return getControlObj("", paramName, dmaAllInfo.getRequsteInfoMap());
    }

    /**
     * Returns true for an unknown control and for a free-form control. A control with items must
     * match an item name exactly: value "X" passes only if some item is named "X". A label control
     * must equal its fixed value.
     */
    private static boolean isDMAComboValueValid(List<PeriConfigPart> parts, String paramName, String value) {
        PeriConfigPart part = findDMAPart(parts, paramName);
        if (part == null) {
            return true;
        }
        List<PeriConfigItem> itemList = part.getIemList();
        if (itemList != null && !itemList.isEmpty()) {
            for (PeriConfigItem item : itemList) {
                if (value.equals(item.getName())) {
                    return true;
                }
            }
            return false;
        }
        if (part.getType() == ConstantsUtil.ControlType.Label.ordinal()) {
            return value.equals(part.getValue());
        }
        return true;
    }







    /**
     * Writes five objects in a fixed order, and DeSerializeV1(ObjectInputStream) reads them back
     * in that same order, so both sides must change together. I/O errors are rethrown as
     * UncheckedIOException.
     */
    public static void Serialize(ObjectOutputStream out) {
        try {
            out.writeObject(DMAInfoUtil.getInstance().getDMAConfigInfo());
            out.writeObject(dmaAllInfo.getConfigInfoMap());
            out.writeObject(dmaAllInfo.getCodeDefineMap());
            out.writeObject(dmaAllInfo.getRequsteInfoMap());
            out.writeObject(dmaAllInfo.getRequestConditionMap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void DeSerialize(ObjectInputStream ins, String version) {
        // Only version "1.1" is handled; any other version string leaves all state unchanged, and
        // a null version throws NullPointerException from the string switch.
        switch (version) {

            case "1.1":
                DeSerializeV1(ins);
                break;
        }
    }

    private static void DeSerializeV1(ObjectInputStream ins) {
        try {
            // The first object is read as the old-format user config. It is converted by
            // CompatibleOldVersionGdc only after the four description maps are installed.
            OldDMAConfigInfo = (Map<String, Map<String, com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo>>) ins.readObject();
            Map<String, Map<String, List<PeriConfigPart>>> DMAInfoMap = (Map<String, Map<String, List<PeriConfigPart>>>) ins.readObject();
            dmaAllInfo.setConfigInfoMap(DMAInfoMap);

            Map<String, Map<String, String>> DMAXMLCodeDefineMap = (Map<String, Map<String, String>>) ins.readObject();
            dmaAllInfo.setCodeDefineMap(DMAXMLCodeDefineMap);

            LinkedHashMap<String, List<PeriConfigPart>> DMARequsteSetMap = (LinkedHashMap<String, List<PeriConfigPart>>) ins.readObject();
            dmaAllInfo.setRequsteInfoMap(DMARequsteSetMap);

            Map<String, ConflictGroupInfo> DMAEventConditionMap = (Map<String, ConflictGroupInfo>) ins.readObject();
            dmaAllInfo.setRequestConditionMap(DMAEventConditionMap);
            CompatibleOldVersionGdc();

        } catch (ClassNotFoundException | IOException e) {
            // A missing class or an I/O failure is wrapped in an unchecked IllegalStateException,
            // so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static void CompatibleOldVersionGdc() {
        // Converts each old-format entry to the current DMAConfigInfo type, copying request,
        // channels and control values, and replaces the committed entry for that peripheral;
        // peripherals absent from the old map keep their committed entries.
        for (Map.Entry<String, Map<String, com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo>> entry : OldDMAConfigInfo.entrySet()) {
            String key = entry.getKey();
            LinkedHashMap<String, DMAConfigInfo> DMAConfigInfos = new LinkedHashMap<String, DMAConfigInfo>();
            Map<String, com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo> DMAConfigInfoMap = entry.getValue();
            for (Map.Entry<String, com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo> entry1 : DMAConfigInfoMap.entrySet()) {
                String key1 = entry1.getKey();
                com.cyralix.periconfigview.baseinfo.systemperi.DMAConfigInfo tmpDMAConfigInfo = entry1.getValue();
                DMAConfigInfo DMAConfigInfoObj = new DMAConfigInfo();
                DMAConfigInfoObj.setDMARequest(tmpDMAConfigInfo.getDMARequest());
                List<String> tmpChannelList = tmpDMAConfigInfo.getChannelList();
                for (String channelStr : tmpChannelList) {
                    // Each call passes one channel name, so a multi-channel old entry is copied
                    // channel by channel.
                    DMAConfigInfoObj.setChannelList(channelStr);
                }
                Map<String, String> ContorlInfoMap = tmpDMAConfigInfo.getContorlInfoMap();
                for (Map.Entry<String, String> entry2 : ContorlInfoMap.entrySet()) {
                    DMAConfigInfoObj.setContorlValue(entry2.getKey(), entry2.getValue());
                }
                DMAConfigInfos.put(key1, DMAConfigInfoObj);
            }
            DMAInfoUtil.getInstance().getDMAConfigInfo().put(key, DMAConfigInfos);
        }
    }

    // 序列化
    public static String Serialize() {
        // 序列化配置表当前的用户配置DMA内容
        String output = "";
        // 序列化所有外设的DMA请求
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigInfo>> entry : DMAInfoUtil.getInstance().getDMAConfigInfo().entrySet()) {

            String periName = entry.getKey();
            Map<String, DMAConfigInfo> DMAConfigInfoMap = entry.getValue();

            for (Map.Entry<String, DMAConfigInfo> entry1 : DMAConfigInfoMap.entrySet()) {

                String Channel = entry1.getKey();
                DMAConfigInfo DMAConfigInfoObj = entry1.getValue();
                Map<String, String> ContorlInfoMap = DMAConfigInfoObj.getContorlInfoMap();
                for (Map.Entry<String, String> entry2 : ContorlInfoMap.entrySet()) {

                    // A flat line holds one control, for example peripheral PeriA, channel Ch0,
                    // control Mode and value V give DMA.PeriA.Ch0.Mode=V. The DMA Request control
                    // is written like any other control, which is where LoadAllGlobalVars looks
                    // for it.
                    String str = String.join(".", STR_SERIALIZE, periName, Channel, entry2.getKey()) + "=" + entry2.getValue() + System.lineSeparator();
                    output += str;

                }
            }
        }

        // V2 lines carry the request unique name as a fourth segment, so DeSerializeV1(String)
        // sends them to the V2 staging map by their segment count.
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : DMAInfoUtil.getInstance().getDMAConfigGroupInfo().entrySet()) {

            String periName = entry.getKey();
            Map<String, DMAConfigGroupInfo> groupInfoMap = entry.getValue();
            for (Map.Entry<String, DMAConfigGroupInfo> entry1 : groupInfoMap.entrySet()) {
                String Channel = entry1.getKey();
                DMAConfigGroupInfo groupInfo = entry1.getValue();
                // Requests are written in the group's getDmaInfoSort order; a name in that order
                // with no entry in the map is skipped.
                List<String> requestUniqueNameList = groupInfo.getDmaInfoSort();
                for (String requestKey : requestUniqueNameList) {

                    DMAConfigInfo reqInfo = groupInfo.getDmaInfoMap().get(requestKey);
                    if (reqInfo == null) {
                        continue;
                    }
                    Map<String, String> ContorlInfoMap = reqInfo.getContorlInfoMap();
                    for (Map.Entry<String, String> entry3 : ContorlInfoMap.entrySet()) {

                        String str = String.join(".", STR_SERIALIZE, periName, Channel, requestKey, entry3.getKey()) + "=" + entry3.getValue() + System.lineSeparator();
                        output += str;

                    }
                }
            }
        }
        // MDMA lines are appended after all DMA lines in the same string.
        output += MDMAConfigUtil.Serialize();
        return output;

    }

    // 反序列化
    public static void DeSerialize(String input, int version) {
        // Only version 1 is parsed for DMA, but the MDMA part receives the input for every
        // version.
        switch (version) {
            case 1:
                DeSerializeV1(input);
                break;
        }
        MDMAConfigUtil.DeSerialize(input, version);
    }

    private static void DeSerializeV1(String input) {
        // serializeStrClassification returns the DMA section as key to control values. The segment
        // count of each key then picks the layout: exactly three goes to the flat staging map,
        // four or more to the V2 staging map, and shorter keys are dropped here without a message.
        LinkedHashMap<String, Map<String, String>> allMap = GlobalVariables.getInstance().serializeStrClassification(input, STR_SERIALIZE);
        dmaDeSerializeMap.clear();
        dmaDeSerializeMapV2.clear();
        for (Map.Entry<String, Map<String, String>> entry : allMap.entrySet()) {
            String key = entry.getKey();
            List<String> parts = new ArrayList<String>(Arrays.asList(key.split("\\.")));
            if (parts.size() == 3) {
                dmaDeSerializeMap.put(key, entry.getValue());
            } else if (parts.size() >= 4) {
                dmaDeSerializeMapV2.put(key, entry.getValue());
            }
        }
    }



    /**
     * Reports mismatches between the text and the parsed description to the shared recorder
     * without changing any configuration state, and only for version 1. It handles both key shapes
     * in one pass and, unlike LoadAllGlobalVars, keeps checking values after a channel mismatch.
     */
    public static void dryRunCheck(String input, int version) {
        if (version != 1) {
            return;
        }

        DMAXMLInfoParse();

        GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();
        Map<String, Map<String, List<PeriConfigPart>>> configInfoMap = dmaAllInfo.getConfigInfoMap();
        LinkedHashMap<String, Map<String, String>> allMap = GlobalVariables.getInstance().serializeStrClassification(input, STR_SERIALIZE);

        for (Map.Entry<String, Map<String, String>> entry : allMap.entrySet()) {
            String key = entry.getKey();
            List<String> parts = new ArrayList<String>(Arrays.asList(key.split("\\.")));
            if (parts.size() < 3) {
                recorder.record("DMAConfig", key, "invalid DMA key format");
                continue;
            }

            String periName = parts.get(1);
            String channel = parts.get(2);
            // The request comes from the fourth key segment in the V2 form and from the "DMA
            // Request" value in the flat form, which is how LoadAllGlobalVars reads each shape.
            String requestName = parts.size() >= 4 ? parts.get(3) : entry.getValue().get("DMA Request");

            if (!configInfoMap.containsKey(periName)) {
                recorder.record("DMAConfig", periName, "DMA peripheral not found");
                continue;
            }

            // A key with no request is skipped without a record.
            if (requestName == null || requestName.isEmpty()) {
                continue;
            }

            requestName = requestName.split("%")[0];
            if (!configInfoMap.get(periName).containsKey(requestName)) {
                recorder.record("DMAConfig", periName + "." + requestName, "DMA request not found");
                continue;
            }

            // A channel that is not in the request's list is recorded, but the parameter values
            // are still checked.
            List<String> channelList = ReturnChannelList(requestName);
            if (!channelList.isEmpty() && !channelList.contains(channel)) {
                recorder.record("DMAConfig", periName + "." + channel, "DMA channel not found");
            }

            List<PeriConfigPart> configParts = configInfoMap.get(periName).get(requestName);
            for (Map.Entry<String, String> paramEntry : entry.getValue().entrySet()) {
                String paramName = paramEntry.getKey();
                if (paramName.equals("DMA Request")) {
                    continue;
                }
                if (!isDMAComboValueValid(configParts, paramName, paramEntry.getValue())) {
                    recorder.record("DMAConfig", periName + "." + channel + "." + paramName, "DMA parameter value not valid: " + paramEntry.getValue());
                }
            }
        }

        MDMAConfigUtil.dryRunCheck(input, version);
    }

    // 外设配置表解析
    public static void DMAXMLInfoParse() {
        
        // read DMA xml
        if (dmaAllInfo.getConfigInfoMap().size() <= 0) {
            // The XML is parsed only while the config map is empty, so repeated calls reuse the
            // loaded description. A description installed by DeSerializeV1(ObjectInputStream) also
            // prevents the XML read.
            GlobalPathUtil.SysPeriXmlPaths sysPeriXmlPathsObj = GlobalPathUtil.getSysPeriXmlPaths();
            String DMAConfigXmlPath = sysPeriXmlPathsObj.DMAConfigXmlPath;
            DMAConfigXMLParse.parseDMAXML(DMAConfigXmlPath, dmaAllInfo);
        }
    }

    // 用户配置信息加载
    public static void LoadUserConfigInfo() {
        // 临时配置信息加载
        TemDMAConfigInfo.clear();
        // cloneFrom is given the committed flat store, and its result replaces the working map
        // object.
        TemDMAConfigInfo = (LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>>) GlobalVariables.getInstance().cloneFrom(DMAInfoUtil.getInstance().getDMAConfigInfo());
        // 配置表通道使用信息加载
        UsedChannelList.clear();

        // 兼容V2版本
        if (isV2()) {
            // In V2 the flat working copy is emptied and the used channels come from the grouped
            // copy. Otherwise the grouped copy is emptied and they come from the flat copy. Either
            // way only one layout is filled in the working state.
            TemDMAConfigInfo.clear();
            TemDMAConfigInfoV2.clear();
            TemDMAConfigInfoV2 = (LinkedHashMap<String, LinkedHashMap<String, DMAConfigGroupInfo>>) GlobalVariables.getInstance().cloneFrom(DMAInfoUtil.getInstance().getDMAConfigGroupInfo());

            for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : TemDMAConfigInfoV2.entrySet()) {

                LinkedHashMap<String, DMAConfigGroupInfo> channelDMAInfoMap = entry.getValue();
                for (String ch : channelDMAInfoMap.keySet()) {
                    // A channel name is added once even when several peripherals use the same
                    // name.
                    if (!UsedChannelList.contains(ch)) {
                        UsedChannelList.add(ch);
                    }
                }
            }
            return;
        }
        TemDMAConfigInfoV2.clear();
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigInfo>> entry : TemDMAConfigInfo.entrySet()) {
            // 获取该外设的DMA配置信息
            Map<String, DMAConfigInfo> DMAConfigInfoMap = entry.getValue();
            // 遍历该外设的所有DMA配置信息
            for (Map.Entry<String, DMAConfigInfo> entry1 : DMAConfigInfoMap.entrySet()) {
                String Channel = entry1.getKey();
                if (!UsedChannelList.contains(Channel)) {
                    UsedChannelList.add(Channel);
                }
            }
        }
    }
    // 更新配置表
    public static void UpdatePeriConfigInfo(String PeriName) {


        // Checks every committed request of the peripheral again with DMAReqisValid and drops the
        // channels whose request no longer passes. Removal waits until after the loop because
        // removing entries while iterating the entrySet of a LinkedHashMap throws
        // ConcurrentModificationException.
        if (DMAInfoUtil.getInstance().getDMAConfigInfo().size() > 0 && DMAInfoUtil.getInstance().getDMAConfigInfo().containsKey(PeriName)) {
            List<String> deleteChannel = new ArrayList<String>();
            for (Map.Entry<String, DMAConfigInfo> entry : DMAInfoUtil.getInstance().getDMAConfigInfo().get(PeriName).entrySet()) {
                String Channel = entry.getKey();
                String DMARequest = entry.getValue().getDMARequest();
                if (!DMAReqisValid(DMARequest, PeriName)) {
                    deleteChannel.add(Channel);
                }
            }
            for (int i = 0; i < deleteChannel.size(); i++) {
                DMAInfoUtil.getInstance().getDMAConfigInfo().get(PeriName).remove(deleteChannel.get(i));
                // The freed channel is also removed from UsedChannelList, and a peripheral left
                // with no channels is removed entirely.
                UsedChannelList.remove(deleteChannel.get(i));
            }
            if (DMAInfoUtil.getInstance().getDMAConfigInfo().get(PeriName).size() <= 0) {
                DMAInfoUtil.getInstance().getDMAConfigInfo().remove(PeriName);
            }
        }
        if (!(DMAInfoUtil.getInstance().getDMAConfigGroupInfo().size() > 0 && DMAInfoUtil.getInstance().getDMAConfigGroupInfo().containsKey(PeriName))) {
            return;
        }
        //对比更新V2
        List<String> deleteChannelV2 = new ArrayList<String>();
        // In V2 each request of a channel is checked by its name without the %suffix. A channel
        // loses only its invalid requests and is removed once none remain, again after the loop.
        for (Map.Entry<String, DMAConfigGroupInfo> entry : DMAInfoUtil.getInstance().getDMAConfigGroupInfo().get(PeriName).entrySet()) {
            String channelStr = entry.getKey();
            DMAConfigGroupInfo groupInfo = entry.getValue();
            List<String> deleteReqs = new ArrayList<String>();
            List<String> reqKeyList = new ArrayList<String>(groupInfo.getDmaInfoMap().keySet());
            for (String reqKey : reqKeyList) {
                String removeSuffix = reqKey.split("%")[0];
                if (!DMAReqisValid(removeSuffix, PeriName)) {
                    deleteReqs.add(reqKey);
                }
            }
            for (String reqKey : deleteReqs) {
                groupInfo.deleteDmaInfoMap(reqKey);
            }
            if (groupInfo.getDmaInfoMap().size() <= 0) {
                deleteChannelV2.add(channelStr);
            }
        }
        for (int i = 0; i < deleteChannelV2.size(); i++) {
            DMAInfoUtil.getInstance().getDMAConfigGroupInfo().get(PeriName).remove(deleteChannelV2.get(i));
            UsedChannelList.remove(deleteChannelV2.get(i));
        }
        if (DMAInfoUtil.getInstance().getDMAConfigGroupInfo().get(PeriName).size() <= 0) {
            DMAInfoUtil.getInstance().getDMAConfigGroupInfo().remove(PeriName);
        }
    }

    /*
        * Function: 返回外设DMA配置信息
        * Input: 通道名
        * Output:外设DMA配置信息
        */
    public static DMAConfigInfo GetDMAConfigInfo(String ChannelName) {
        // 查询TemDMAConfigInfo
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigInfo>> entry : TemDMAConfigInfo.entrySet()) {
            // 获取该外设的DMA配置信息
            Map<String, DMAConfigInfo> DMAConfigInfoMap = entry.getValue();
            // 遍历该外设的所有DMA配置信息
            for (Map.Entry<String, DMAConfigInfo> entry1 : DMAConfigInfoMap.entrySet()) {
                // Returns the first working config whose channel key matches, scanning peripherals
                // in insertion order; null means no peripheral uses the channel.
                String Channel = entry1.getKey();
                if (ChannelName.equals(Channel)) {
                    return entry1.getValue();
                }
            }
        }
        return null;
    }
    /*
         * Function: 更新通道切换后的外设DMA配置信息
         * Input: formChannel
         * Input: ChannelName：更新的通道
         * Output:None
         */
    public static void ChannelSwitchtoInfoUpdate(String formChannel, String ChannelName) {
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigInfo>> entry : TemDMAConfigInfo.entrySet()) {
            // 获取该外设的DMA配置信息
            Map<String, DMAConfigInfo> DMAConfigInfoMap = entry.getValue();
            // 遍历该外设的所有DMA配置信息
            for (Map.Entry<String, DMAConfigInfo> entry1 : DMAConfigInfoMap.entrySet()) {
                String Channel = entry1.getKey();
                // The config is removed under its old channel, its Channel control is rewritten,
                // and AddDMAConfigInfo files it again under the peripheral derived from its
                // request. The return right after stops iteration over the map that was just
                // modified.
                if (formChannel.equals(Channel)) {
                    DMAConfigInfo DMAConfigInfoObj = entry1.getValue();
                    DeleteDMAConfigInfo(formChannel);
                    DMAConfigInfoObj.getContorlInfoMap().put("Channel", ChannelName);
                    AddDMAConfigInfo(DMAConfigInfoObj);
                    return;
                }
            }
        }
    }

    /*
         * Function: 返回DMA请求的外设名字
         * Input: 请求字段名
         * Output:外设名，未找到时为"DMA"
         */
    public static String ReturnRequestPeri(String Request) {
        // Returns the first peripheral, in description order, that defines the request and passes
        // DMAReqisValid; the fallback "DMA" is a name that DMAReqisValid always accepts.
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : dmaAllInfo.getConfigInfoMap().entrySet()) {
            Map<String, List<PeriConfigPart>> PartsMap = entry.getValue();
            if (PartsMap.containsKey(Request)) {
                if(DMAReqisValid(Request,entry.getKey()))
                {
                    return entry.getKey();
                }
            }
        }
        return "DMA";
    }

    /*
         * Function: 返回当前子设备的有效通道列表
         * Input: 请求字段名
         * Output:通道列表
         */
    public static List<String> ReturnChannelList(String DMARequest) {
        // Collects the item names of the Channel control of the first peripheral that defines the
        // request and has such a control. An empty result tells callers such as isDMAChannelValid
        // that channels are unrestricted.
        List<String> ChannelList = new ArrayList<String>();
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : dmaAllInfo.getConfigInfoMap().entrySet()) {
            Map<String, List<PeriConfigPart>> PartsMap = entry.getValue();
            if (PartsMap.containsKey(DMARequest)) {
                List<PeriConfigPart> PartList = PartsMap.get(DMARequest);
                for (int i = 0; i < PartList.size(); i++) {
                    String ContorlName = PartList.get(i).getName();
                    if ("Channel".equals(ContorlName)) {
                        List<PeriConfigItem> IemList = PartList.get(i).getIemList();
                        for (int j = 0; j < IemList.size(); j++) {
                            String ChannelName = IemList.get(j).getName();
                            ChannelList.add(ChannelName);
                        }
                        return ChannelList;
                    }
                }
            }
        }
        return ChannelList;
    }

    /*
         * Function: 外设DMA配置信息更新
         * Input: DMAConfigInfo 配置信息
         * Output:无
         */
    public static void AddDMAConfigInfo(DMAConfigInfo DMAConfigInfoObj) {
        // Both values default to empty, so a config without a Channel control is filed under the
        // empty channel name and gets an explicit empty Channel entry. ReturnRequestPeri picks the
        // peripheral and falls back to "DMA".
        String ChannelName = "";
        String DMARequest = "";
        Map<String, String> ContorlInfoMap = DMAConfigInfoObj.getContorlInfoMap();
        for (Map.Entry<String, String> entry : ContorlInfoMap.entrySet()) {
            String ContorlName = entry.getKey();
            if (ContorlName.equals("DMA Request")) {
                DMARequest = entry.getValue();
            } else if (ContorlName.equals("Channel")) {
                ChannelName = entry.getValue();
            }
        }
        ContorlInfoMap.put("Channel", ChannelName);
        String PeriName = ReturnRequestPeri(DMARequest);
        if (TemDMAConfigInfo.containsKey(PeriName)) {
            // A config already on that channel of that peripheral is replaced.
            TemDMAConfigInfo.get(PeriName).put(ChannelName, DMAConfigInfoObj);
        } else {
            LinkedHashMap<String, DMAConfigInfo> PeriDMAConfig = new LinkedHashMap<String, DMAConfigInfo>();
            PeriDMAConfig.put(ChannelName, DMAConfigInfoObj);
            TemDMAConfigInfo.put(PeriName, PeriDMAConfig);
        }
    }
    /*
         * Function: 更新配置信息
         * Input: DMAConfigInfoObj用户外设 配置信息
         * Output:无
         */
    public static void UpdateDMAConfigInfo(DMAConfigInfo DMAConfigInfoObj) {
        String ChannelName = "";
        String DMARequest = "";
        Map<String, String> ContorlInfoMap = DMAConfigInfoObj.getContorlInfoMap();
        for (Map.Entry<String, String> entry : ContorlInfoMap.entrySet()) {
            String ContorlName = entry.getKey();
            if (ContorlName.equals("DMA Request")) {
                DMARequest = entry.getValue();
            } else if (ContorlName.equals("Channel")) {
                ChannelName = entry.getValue();
            }
        }
        // Unlike AddDMAConfigInfo, this needs the peripheral entry to exist already.
        // TemDMAConfigInfo.get returns null otherwise, and the put then throws
        // NullPointerException.
        String PeriName = ReturnRequestPeri(DMARequest);
        ContorlInfoMap.put("Channel", ChannelName);
        TemDMAConfigInfo.get(PeriName).put(ChannelName, DMAConfigInfoObj);
    }
    /*
         * Function: 外设DMA配置信息删除
         * Input: 通道名
         * Output:无
        */
    public static void DeleteDMAConfigInfo(String ChannelName) {
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigInfo>> entry : TemDMAConfigInfo.entrySet()) {
            // 获取该外设的DMA配置信息
            String PeriName = entry.getKey();
            Map<String, DMAConfigInfo> DMAConfigInfoMap = entry.getValue();
            // 遍历该外设的所有DMA配置信息
            for (Map.Entry<String, DMAConfigInfo> entry1 : DMAConfigInfoMap.entrySet()) {
                String Channel = entry1.getKey();
                if (ChannelName.equals(Channel)) {
                    // Removes the first matching channel and returns at once, so the iteration in
                    // progress never sees the change; a peripheral map left empty stays in place.
                    TemDMAConfigInfo.get(PeriName).remove(ChannelName);
                    return;
                }
            }
        }

    }

    //----------------------------------------V2----------------------------------------

    /*
        * Function: 新版本外设DMA配置信息更新
        * Input: DMAConfigInfo 配置信息
        * Output:无
    */
    public static void AddDMAConfigInfoV2(DMAConfigInfo DMAConfigInfoObj, String requestUniqueName) {
        String ChannelName = "";
        String DMARequest = "";
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        Map<String, String> ContorlInfoMap = DMAConfigInfoObj.getContorlInfoMap();
        if (ContorlInfoMap.containsKey("Channel")) {
            ChannelName = ContorlInfoMap.get("Channel");
        }
        if (ContorlInfoMap.containsKey("DMA Request")) {
            DMARequest = ContorlInfoMap.get("DMA Request");
        }
        // The peripheral comes from the DMA Request control through ReturnRequestPeri, so that
        // control must be set before the call, or the request lands under the fallback name.
        String PeriName = ReturnRequestPeri(DMARequest);
        //判断配置表内是否已经有该PeriName
        if (TemDMAConfigInfoV2.containsKey(PeriName)) {
            periMap = TemDMAConfigInfoV2.get(PeriName);
        } else {
            periMap = new LinkedHashMap<String, DMAConfigGroupInfo>();
        }
        DMAConfigGroupInfo groupInfo = new DMAConfigGroupInfo();
        //判断是否有该通道的配置表
        if (periMap.containsKey(ChannelName)) {
            groupInfo = periMap.get(ChannelName);
        }
        // When the group already holds this unique name, the call does nothing and the new object
        // is discarded.
        if (groupInfo.getDmaInfo(requestUniqueName) != null) {
            return;
        }

        // Shared controls are taken from the first request already on the channel. Each shared
        // name uses the group value if set, otherwise that request's own value, and it overwrites
        // the new object's value. The loop stops after one request.
        for (Map.Entry<String, DMAConfigInfo> entry : groupInfo.getDmaInfoMap().entrySet()) {
            DMAConfigInfo existObj = entry.getValue();
            List<String> publicControlNameList = getChannelPublicControlNameListV2(existObj.getDMARequest().split("%")[0]);
            if (publicControlNameList == null) {
                break;
            }
            for (String publicControlName : publicControlNameList) {

                String publicValue = groupInfo.getContorlValue(publicControlName);
                if (publicValue == null) {
                    publicValue = existObj.getContorlValue(publicControlName);
                }
                if (publicValue == null) {
                    continue;
                }
                DMAConfigInfoObj.setContorlValue(publicControlName, publicValue);
            }
            break;
        }
        // Putting the group and the peripheral map back makes new ones reachable; for existing
        // ones the puts change nothing.
        groupInfo.addDmaInfoMap(DMAConfigInfoObj, requestUniqueName);
        periMap.put(ChannelName, groupInfo);
        TemDMAConfigInfoV2.put(PeriName, periMap);
    }

    /*
        * Function: 新版本外设DMA配置信息删除
        * Input: ChannelName 通道名, RequestName 请求名
        * Output:无
    */
    public static void DeleteDMAConfigInfoV2(String ChannelName, String RequestName) {
        // Finds the peripheral that owns the channel in the working V2 copy; if none does, the
        // delete does nothing.
        String PeriName = getChannelUsePeriV2(ChannelName);
        DeleteDMAConfigInfoV2ForPeri(PeriName, ChannelName, RequestName);
    }

    public static void DeleteDMAConfigInfoV2(String ChannelName) {
        String PeriName = getChannelUsePeriV2(ChannelName);
        DeleteDMAConfigInfoV2ForPeri(PeriName, ChannelName);
    }

    /**
     * Removes one request by unique name. Removing the last request of a channel removes the
     * channel itself through the two-argument overload.
     */
    public static void DeleteDMAConfigInfoV2ForPeri(String PeriName, String ChannelName, String RequestName) {
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        if (PeriName == null || !TemDMAConfigInfoV2.containsKey(PeriName)) {
            return;
        }
        periMap = TemDMAConfigInfoV2.get(PeriName);
        if (!periMap.containsKey(ChannelName)) {
            return;
        }
        DMAConfigGroupInfo groupInfo = periMap.get(ChannelName);
        if (!groupInfo.getDmaInfoMap().containsKey(RequestName)) {
            return;
        }
        if (groupInfo.getDmaInfoMap().size() == 1) {
            DeleteDMAConfigInfoV2ForPeri(PeriName, ChannelName);
        } else {
            groupInfo.deleteDmaInfoMap(RequestName);
        }
    }

    /*
        * Function: 新版本外设从配置表删除
        * Input: PeriName 外设名, ChannelName 通道名
        * Output:无
    */
    public static void DeleteDMAConfigInfoV2ForPeri(String PeriName, String ChannelName) {
        // Removes a channel from the peripheral. When the peripheral holds only one channel, the
        // whole peripheral entry is removed, so no empty map remains.
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        if (PeriName == null || !TemDMAConfigInfoV2.containsKey(PeriName)) {
            return;
        }
        periMap = TemDMAConfigInfoV2.get(PeriName);
        if (periMap.size() == 1) {
            TemDMAConfigInfoV2.remove(PeriName);
        } else {
            periMap.remove(ChannelName);
        }
    }

    /*
        * Function: 新版本获取用户配置表信息
        * Input: ChannelName 通道名, RequestName 请求唯一名
        * Output:DMAConfigInfo配置表信息
    */
    public static DMAConfigInfo GetDMAConfigInfoV2(String ChannelName, String RequestName) {
        // Looks only in the first peripheral that has the channel. Returns the request's config
        // there, or null when no peripheral uses the channel or the group does not hold the
        // request.
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : TemDMAConfigInfoV2.entrySet()) {
            periMap = entry.getValue();
            if (!periMap.containsKey(ChannelName)) {
                continue;
            }
            return periMap.get(ChannelName).getDmaInfo(RequestName);
        }
        return null;
    }

    /*
        * Function: 获取外设在配置表内的信息
        * Input: 通道名
        * Output:该通道的配置组信息
    */
    public static DMAConfigGroupInfo GetDMAGroupInfo(String ChannelName) {
        // Returns the whole group of the first peripheral that uses the channel, or null if none
        // does.
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : TemDMAConfigInfoV2.entrySet()) {
            periMap = entry.getValue();
            if (!periMap.containsKey(ChannelName)) {
                continue;
            }
            return periMap.get(ChannelName);
        }
        return null;
    }

    /**
     * Moves a channel's group to a new channel name within the same peripheral. The group is taken
     * out under the old name, relabelled with setDmaChannel and put back under the new name.
     */
    public static void ChannelSwitchtoInfoUpdateV2(String formChannel, String ChannelName) {
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : TemDMAConfigInfoV2.entrySet()) {
            periMap = entry.getValue();
            if (!periMap.containsKey(formChannel)) {
                continue;
            }
            DMAConfigGroupInfo groupInfo = periMap.get(formChannel);
            DeleteDMAConfigInfoV2(formChannel);
            groupInfo.setDmaChannel(ChannelName);
            String PeriName = entry.getKey();

            // The peripheral map is looked up again because deleting a peripheral's only channel
            // removes the peripheral entry; a new map is created in that case, and the return
            // below stops further iteration.
            if (TemDMAConfigInfoV2.containsKey(PeriName)) {
                periMap = TemDMAConfigInfoV2.get(PeriName);
            } else {
                periMap = new LinkedHashMap<String, DMAConfigGroupInfo>();
            }
            periMap.put(ChannelName, groupInfo);
            TemDMAConfigInfoV2.put(PeriName, periMap);
            return;
        }

    }

    /**
     * Finds which peripheral uses a channel in the working V2 copy, taking the first match in
     * insertion order; null if the channel is unused.
     */
    private static String getChannelUsePeriV2(String ChannelName) {
        LinkedHashMap<String, DMAConfigGroupInfo> periMap;
        for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> entry : TemDMAConfigInfoV2.entrySet()) {
            periMap = entry.getValue();
            if (periMap.containsKey(ChannelName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Gathers the table-located controls of the request from every peripheral that defines it, so
     * names may repeat; getChannelPublicControlNameListV2 removes the repeats.
     */
    public static List<String> getTablePublicControlNameListV2(String Request) {
        List<String> publicControlNameList = new ArrayList<String>();
        Map<String, List<PeriConfigPart>> PartsMap;
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : dmaAllInfo.getConfigInfoMap().entrySet()) {
            PartsMap = entry.getValue();

            if (PartsMap.containsKey(Request)) {
                List<PeriConfigPart> PartList = PartsMap.get(Request);
                if (PartList == null) {
                    return publicControlNameList;
                }
                for (int i = 0; i < PartList.size(); i++) {
                    PeriConfigPart partObj = PartList.get(i);
                    if (partObj.getUILocation() == UILocation.isTable.ordinal()) {
                        publicControlNameList.add(partObj.getName());
                    }
                }
            }
        }
        return publicControlNameList;
    }

    public static List<String> getChannelPublicControlNameListV2(String Request) {
        // The insertion-ordered set puts the request's table controls first, then the request
        // settings group controls, each name once; the result is never null but may be empty.
        LinkedHashSet<String> publicControlNames = new LinkedHashSet<String>();
        publicControlNames.addAll(getTablePublicControlNameListV2(Request));
        publicControlNames.addAll(getRequestGroupPublicControlNameListV2());
        return new ArrayList<String>(publicControlNames);
    }

    /**
     * Reads the two request settings groups by fixed name, skipping a missing group and label-type
     * controls.
     */
    private static List<String> getRequestGroupPublicControlNameListV2() {
        List<String> publicControlNameList = new ArrayList<String>();
        String[] publicGroupNames = new String[]{DMA_REQUEST_SETTING_GROUP, DMAMUX_REQUEST_SETTING_GROUP};
        for (String groupName : publicGroupNames) {
            List<PeriConfigPart> parts = dmaAllInfo.getRequsteInfoMap().get(groupName);
            if (parts == null) {
                continue;
            }
            for (PeriConfigPart part : parts) {
                if (part.getType() == CONTROL_TYPE_LABEL) {
                    continue;
                }
                publicControlNameList.add(part.getName());
            }
        }
        return publicControlNameList;
    }


    /**
     * Returns the parts from the first peripheral that defines the request, or null if none does;
     * unlike getDMAParts, the name is used as given, without stripping a %suffix.
     */
    public static List<PeriConfigPart> getControlListByRequestV2(String Request) {
        Map<String, List<PeriConfigPart>> PartsMap;
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : dmaAllInfo.getConfigInfoMap().entrySet()) {
            PartsMap = entry.getValue();
            if (PartsMap.containsKey(Request)) {
                return PartsMap.get(Request);
            }
        }
        return null;
    }

    /**
     * Decides whether a request is usable for a peripheral under the current configuration. "DMA"
     * always passes, and a peripheral missing from PeripheralConfigObjMap always fails. Request
     * conditions are evaluated only when no mode-event info is loaded at all. With mode-event
     * info, a peripheral without an entry passes.
     */
    private static boolean DMAReqisValid(String Requester, String PeriName) {
        if ("DMA".equals(PeriName)) {
            return true;
        }
        //判断该外设是否存在，不存在则无效。
        if (!GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(PeriName)) {
            return false;
        }
        //先判断事件字段里面所有的事件是否都有效，若无效则该DMA请求无效
        if (dmaAllInfo.getPeriModeEventInfo().size() == 0 && dmaAllInfo.getRequestConditionMap().containsKey(Requester)) {
            ConflictGroupInfo ConflictGroupObj = dmaAllInfo.getRequestConditionMap().get(Requester);
            if (!ConflictCheck.ConditionCheck(ConflictGroupObj)) {
                return false;
            }
        }
        //再看该DMA请求与谁有关联，判断与该DMA请求有关系的时钟Mode是否是打开的
        if (!dmaAllInfo.getPeriModeEventInfo().containsKey(PeriName)) {
            return true;
        }
        // Each event that names the request can make it pass. With an empty mode, the event passes
        // only if the peripheral is in PeripheralTreeMap. With a named mode, it passes when
        // ConflictCheck.Equal reports that mode set to "1".
        Map<String, DMAEventStruct> ModeEventInfo = dmaAllInfo.getPeriModeEventInfo().get(PeriName);
        for (Map.Entry<String, DMAEventStruct> entry : ModeEventInfo.entrySet()) {
            //找出与该DMA有关系的ModName
            if (!entry.getValue().getEventSet().contains(Requester)) {
                continue;
            }
            String ModeName = entry.getValue().getMode();
            if (ModeName.equals("")) {
                //Mode为空时，DMA不受影响
                if (GlobalVariables.getInstance().PeripheralTreeMap.containsKey(PeriName)) {
                    return true;
                }
                continue;
            }
            if (ConflictCheck.Equal(PeriName, "", "", ModeName, "1", null)) {
                return true;    //Mode有效则DMA也有效
            }
        }
        // Reached when no event naming the request was satisfied, including when no event names it
        // at all.
        return false;
    }
    /**
     * Returns the named control of the request from the first peripheral in mapObj that defines
     * both. A peripheral that defines the request but not the control is passed over; null if none
     * has both.
     */
    public static PeriConfigPart getSpecialControl(String requester, String controlName, Map<String, Map<String, List<PeriConfigPart>>> mapObj) {

        Map<String, List<PeriConfigPart>> PartsMap;
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : mapObj.entrySet()) {
            PartsMap = entry.getValue();
            if (!PartsMap.containsKey(requester)) {
                continue;
            }
            List<PeriConfigPart> PartList = PartsMap.get(requester);
            for (int i = 0; i < PartList.size(); i++) {
                PeriConfigPart partObj = PartList.get(i);
                if (partObj.getName().equals(controlName)) {
                    return partObj;
                }
            }
        }
        return null;
    }
    /**
     * Scans every group's parts in map order and returns the first control with that name.
     * groupName is not read, so if two groups use the same control name, the first group's control
     * is returned.
     */
    public static PeriConfigPart getControlObj(String groupName, String controlName, Map<String, List<PeriConfigPart>> requsteSetMap) {
        for (Map.Entry<String, List<PeriConfigPart>> entry : requsteSetMap.entrySet()) {
            List<PeriConfigPart> parts = entry.getValue();
            for (int i = 0; i < parts.size(); i++) {
                PeriConfigPart partObj = parts.get(i);
                if (partObj.getName().equals(controlName)) {
                    return partObj;
                }
            }
        }
        return null;
    }
    public static boolean checkEditValid(String value, PeriConfigPart partObj) {
        // Format 10 requires text that Integer.parseInt accepts, and format 16 requires 0x
        // followed by hex digits; other formats skip the syntax check. The number is then compared
        // with the optional bounds. Example: format 16, value 0x1F and max 16 give 31 > 16, so the
        // result is false.
        long valueLong = 0;
        if(partObj.getValueFormat()==10){
            if(!isValidDecimal(value)){
                return false;
            }
        }else if(partObj.getValueFormat()==16){
            if(!isValidHexadecimal(value)){
                return false;
            }
        }
        // Text containing 0X in either case is read as hex; for format 16 the pattern already put
        // that prefix at position 0, so substring(2) leaves only the digits.
        if (value.toUpperCase().contains("0X")) {
            valueLong = Long.parseLong(value.substring(2), 16);
        } else {
            valueLong = Long.parseLong(value);
        }
        if (partObj.isHasMax() && valueLong > partObj.getMax()) {
            return false;
        }
        if (partObj.isHasMin() && valueLong < partObj.getMin()) {
            return false;
        }
        return true;
    }
    /**
     * Accepts an optional sign and decimal digits within int range; "2147483648" is rejected,
     * although the long used by checkEditValid could hold it.
     */
    public static boolean isValidDecimal(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Lowercasing first lets an uppercase 0X prefix match. Empty text and a bare 0x are rejected
     * because at least one digit is required, and a leading sign is not allowed.
     */
    public static boolean isValidHexadecimal(String str) {
        // 将字符串转换为小写，以便不区分大小写
        str = str.toLowerCase();

        // 定义一个正则表达式模式来匹配十六进制数字
        // "0x" followed by one or more hexadecimal digits; no sign, because callers parse the text after "0x"
        String hexPattern = "^0x[0-9a-fA-F]+$";

        // 使用正则表达式进行匹配
        return str.matches(hexPattern);
    }
}
