/*
 * Keeps the MDMA channel configuration in static state and moves it between the XML description, a
 * committed map, an editable working copy, GDC text and object streams. The committed map held by
 * MDMAInfoUtil has the shape peripheral → channel → MDMAConfigGroupInfo, and each group holds
 * per-request MDMAConfigInfo control values. temMDMAConfigInfo has the same shape, and
 * LoadUserConfigInfo fills it from the committed map for the editing and lookup methods to work
 * on. Loading GDC text takes two calls in order: DeSerialize(String, int) stores the parsed
 * groups, then LoadAllGlobalVars checks them against the XML description from MDMAXMLInfoParse and
 * rebuilds the committed map. The object-stream Serialize and DeSerialize must write and read the
 * same five objects in the same order.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.conflict.ConflictCheck;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.MDMAInfo;
import com.cyralix.periconfigview.baseinfo.PeriConfigItem;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.baseinfo.systemperi.DMAEventStruct;
import com.cyralix.periconfigview.xmlparse.DMAConfigXMLParse;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.dma.MDMAConfigGroupInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAInfoUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MDMAConfigUtil {


    /**
     * Prefix of every text line that Serialize() writes, and the tag passed to
     * serializeStrClassification when those lines are read back.
     */
    public static final String STR_SERIALIZE = "MDMA";
    /**
     * Description parsed from the MDMA XML: per-peripheral maps of request to part lists, request
     * info, request conditions and mode-event info. The validation and lookup methods read it, and
     * MDMAXMLInfoParse fills it only while its config map is empty.
     */
    public static MDMAInfo mdmaAllInfo = new MDMAInfo();
    /**
     * Groups parsed from GDC text by DeSerializeV1(String), held until LoadAllGlobalVars turns
     * them into the committed map and clears them.
     */
    private static LinkedHashMap<String, Map<String, String>> mdmaDeSerializeMap = new LinkedHashMap<>();

    //Start: Global use variables
    public static List<String>  mdmaUsedChannelList = new ArrayList<>();
    /**
     * Working copy with the same peripheral → channel → group shape as the committed map;
     * AddDMAConfigInfo, both DeleteDMAConfigInfo overloads, addMDMAConfigInfo, the Get lookups and
     * ChannelSwitchtoInfoUpdate act on this map rather than the committed one.
     */
    public static LinkedHashMap<String,LinkedHashMap<String, MDMAConfigGroupInfo>> temMDMAConfigInfo = new LinkedHashMap<>();

    //End: Global use variables

    public static void ClearUserConfigVars() {
        // Drops only the user's choices (committed map, channel list and working copy) and keeps
        // the parsed XML description.
        MDMAInfoUtil.getInstance().getmDMAConfigInfo().clear();
        mdmaUsedChannelList.clear();
        temMDMAConfigInfo.clear();
    }

    public static void ClearAllGlobalVars() {
        MDMAInfoUtil.getInstance().getmDMAConfigInfo().clear();
        mdmaUsedChannelList.clear();
        temMDMAConfigInfo.clear();
        // Unlike ClearUserConfigVars, also drops the parsed XML description and any GDC groups
        // still waiting for LoadAllGlobalVars.
        mdmaAllInfo.clearAllInfo();
        mdmaDeSerializeMap.clear();
    }

    public static void InitAllGlobalVars() {
    }

    // use when play back GDC
    public static void LoadAllGlobalVars() {
        // The XML must be parsed first, because the request and value checks below look requests
        // and parts up in mdmaAllInfo.
        MDMAXMLInfoParse();
        // The committed map is rebuilt from scratch, so entries from an earlier load don't
        // survive.
        MDMAInfoUtil.getInstance().getmDMAConfigInfo().clear();
        for (Map.Entry<String, Map<String, String>> entry : mdmaDeSerializeMap.entrySet()) {
            String key = entry.getKey();
            // Group keys are split on dots, and parts 1, 2 and 3 are read as peripheral, channel
            // and request; a key with fewer than four parts can't supply them, so its whole group
            // is skipped.
            List<String> strList = new ArrayList<>(Arrays.asList(key.split("\\.")));
            if (strList.size() < 4) {
                LogManager.getInstance().error("<MDMAConfigContent>", "The format of the MDMA information is incorrect, the gdc file may have been manually modified. Serialize Error: " + key);
                continue;
            }
            String periName = strList.get(1);
            String channel = strList.get(2);
            String requestName = strList.get(3);
            // A request that no peripheral of the XML lists drops the whole group, while a single
            // bad parameter below drops only that parameter.
            if (!isMDMARequestValid(periName, requestName)) {
                LogManager.getInstance().error("<MDMAConfigContent>", "MDMA request not found, the whole channel config is discarded: "
                        + periName + "." + channel + "." + requestName);
                continue;
            }

            Map<String, String> map = entry.getValue();
            List<PeriConfigPart> parts = getMDMAParts(periName, requestName);
            MDMAConfigInfo DMAConfigObj = new MDMAConfigInfo();
            List<String> ChannelList = new ArrayList<>();
            ChannelList.add(channel);
            // Each rebuilt request carries its own one-element channel list naming the channel
            // taken from the key.
            DMAConfigObj.setChannelList(ChannelList);

            for (Map.Entry<String, String> entry1 : map.entrySet()) {
                // The MDMA Request entry skips the value check and is stored both as a control
                // value and as the request name.
                if (!entry1.getKey().equals("MDMA Request")) {
                    if (!isMDMAComboValueValid(parts, entry1.getKey(), entry1.getValue())) {
                        LogManager.getInstance().error("<MDMAConfigContent>", "MDMA parameter value not valid: "
                                + periName + "." + channel + "." + requestName + "." + entry1.getKey() + "=" + entry1.getValue());
                        continue;
                    }
                }
                DMAConfigObj.setContorlValue(entry1.getKey(), entry1.getValue());
                if (entry1.getKey().equals("MDMA Request")) {
                    DMAConfigObj.setMDMARequest(entry1.getValue());
                }
            }

            LinkedHashMap<String, MDMAConfigGroupInfo> mDMAConfigInfos = new LinkedHashMap<>();
            MDMAConfigGroupInfo mDMAConfigObj = new MDMAConfigGroupInfo();
            // Reuses the peripheral map and channel group built for earlier keys, so several
            // requests of one channel end up in one MDMAConfigGroupInfo instead of replacing each
            // other.
            if (MDMAInfoUtil.getInstance().getmDMAConfigInfo().containsKey(periName)) {
                mDMAConfigInfos = MDMAInfoUtil.getInstance().getmDMAConfigInfo().get(periName);
                if (mDMAConfigInfos.containsKey(channel)) {
                    mDMAConfigObj = mDMAConfigInfos.get(channel);
                }
            }
            mDMAConfigObj.addMDMAInfoMap(DMAConfigObj, requestName);
            mDMAConfigInfos.put(channel, mDMAConfigObj);

            MDMAInfoUtil.getInstance().getmDMAConfigInfo().put(periName, mDMAConfigInfos);
        }

        // Emptying the pending groups keeps a second call from loading the same text again.
        mdmaDeSerializeMap.clear();
    }

    public static void Serialize(ObjectOutputStream out){
        try {
            // The five objects are written in this order, and DeSerializeV1(ObjectInputStream)
            // reads them back in the same order; an IOException is logged, ends the writing and is
            // not passed to the caller.
            out.writeObject(MDMAInfoUtil.getInstance().getmDMAConfigInfo());
            out.writeObject(mdmaAllInfo.getConfigInfoMap());
            out.writeObject(mdmaAllInfo.getCodeDefineMap());
            out.writeObject(mdmaAllInfo.getRequsteInfoMap());
            out.writeObject(mdmaAllInfo.getRequestConditionMap());

        } catch (IOException e) {
            LogManager.getInstance().logThrowable("GDLogTest",e);
        }
    }

    public static void DeSerialize(ObjectInputStream ins, String version) {
        // Only version "1.1" is read; any other version string leaves every map as it was.
        switch (version)
        {
            case "1.1":
                DeSerializeV1(ins);
                break;
            default:
                break;
        }
    }

    private static void DeSerializeV1(ObjectInputStream ins) {
        try {
            // Reads follow the write order of Serialize(ObjectOutputStream): the first object, the
            // channel configuration, goes into the working copy temMDMAConfigInfo, and the other
            // four replace the matching parts of mdmaAllInfo.
            temMDMAConfigInfo = (LinkedHashMap) ins.readObject();
            Map<String, Map<String, List<PeriConfigPart>>> mDMAInfoMap = (Map<String, Map<String, List<PeriConfigPart>>>) ins.readObject();
            mdmaAllInfo.setConfigInfoMap(mDMAInfoMap);
            Map<String, Map<String, String>> mDMAXMLCodeDefineMap = (Map<String, Map<String, String>>) ins.readObject();
            mdmaAllInfo.setCodeDefineMap(mDMAXMLCodeDefineMap);
            LinkedHashMap<String, List<PeriConfigPart>> mDMARequsteSetMap = (LinkedHashMap<String, List<PeriConfigPart>>) ins.readObject();
            mdmaAllInfo.setRequsteInfoMap(mDMARequsteSetMap);
            Map<String, ConflictGroupInfo> mDMAEventConditionMap = (Map<String, ConflictGroupInfo>) ins.readObject();
            mdmaAllInfo.setRequestConditionMap(mDMAEventConditionMap);

        } catch (ClassNotFoundException | IOException e) {
            LogManager.getInstance().logThrowable("GDLogTest",e);
        }
    }

    // To GDC
    public static String Serialize() {
        String output = "";
        // Walks the committed map held by MDMAInfoUtil, not the working copy, and writes each
        // control as one line MDMA.<peripheral>.<channel>.<request>.<control>=<value>; a request
        // named REQ%1 keeps its suffix in the line.
        for (Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> entry : MDMAInfoUtil.getInstance().getmDMAConfigInfo().entrySet()) {
            String periName = entry.getKey();
            Map<String, MDMAConfigGroupInfo> mDMAConfigInfoMap = entry.getValue();
            for (Map.Entry<String, MDMAConfigGroupInfo> entry1 : mDMAConfigInfoMap.entrySet()) {
                String Channel = entry1.getKey();
                MDMAConfigGroupInfo mDMAConfigObj = entry1.getValue();
                Map<String,MDMAConfigInfo> DMAInfoMap = mDMAConfigObj.getMDMAInfoMap();
                List<String> DMAInfoSort = mDMAConfigObj.getMDMAInfoSort();
                // Requests are written in the group's sort order, and a name in the sort list with
                // no entry in the map is skipped.
                for(String key:DMAInfoSort) {
                    String requestName;
                    if(!DMAInfoMap.containsKey(key)) {
                        continue;
                    }
                    requestName = key;
                    Map<String, String> ContorlInfoMap = DMAInfoMap.get(key).getContorlInfoMap();
                    for (Map.Entry<String, String> entry2 : ContorlInfoMap.entrySet()) {
                        String line = String.join(".", STR_SERIALIZE, periName, Channel, requestName, entry2.getKey()) + "=" + entry2.getValue() + System.lineSeparator();
                        output += line;

                    }
                }
            }
        }
        return output;
    }

    // from GDC
    public static void DeSerialize(String input, int version) {
        // Only version 1 is parsed; other versions leave the pending groups unchanged.
        switch (version){
            case 1:
                DeSerializeV1(input);
                break;
            default:
                break;
        }
    }

    private static void DeSerializeV1(String input) {

        // Replaces the pending groups rather than merging into them; nothing is checked until
        // LoadAllGlobalVars runs.
        mdmaDeSerializeMap = GlobalVariables.getInstance().serializeStrClassification(input, STR_SERIALIZE);
    }

    public static void dryRunCheck(String input, int version) {
        // Runs the same key, request and parameter checks as LoadAllGlobalVars, but only records
        // mismatches in the GdcMismatchRecorder and leaves the configuration maps untouched; it
        // does trigger the XML parse.
        if (version != 1) return;
        MDMAXMLInfoParse();
        GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();
        Map<String, Map<String, String>> allMap = GlobalVariables.getInstance().serializeStrClassification(input, STR_SERIALIZE);
        for (Map.Entry<String, Map<String, String>> entry : allMap.entrySet()) {
            String key = entry.getKey();
            List<String> parts = new ArrayList<>(Arrays.asList(key.split("\\.")));
            if (parts.size() < 4) {
                recorder.record("DMAConfig", key, "invalid MDMA key format");
                continue;
            }
            String periName = parts.get(1);
            String channel = parts.get(2);
            String requestName = parts.get(3);
            if (!isMDMARequestValid(periName, requestName)) {
                recorder.record("DMAConfig", periName + "." + requestName, "MDMA request not found");
                continue;
            }
            List<PeriConfigPart> configParts = getMDMAParts(periName, requestName);
            for (Map.Entry<String, String> configEntry : entry.getValue().entrySet()) {
                String paramName = configEntry.getKey();
                // As in LoadAllGlobalVars, the MDMA Request entry is not checked against the
                // parts.
                if (!paramName.equals("MDMA Request")) {
                    if (!isMDMAComboValueValid(configParts, paramName, configEntry.getValue())) {
                        recorder.record("DMAConfig", periName + "." + channel + "." + paramName,
                                "MDMA parameter value not valid: " + configEntry.getValue());
                    }
                }
            }
        }
    }

    private static Map<String, List<PeriConfigPart>> findMDMARequestOwner(String requestName) {
        if (requestName == null) return null;
        // Everything from the first % on is dropped, so REQ%2 is looked up as REQ; a name such as
        // %2 leaves an empty string and yields null.
        String removeSuffix = requestName.split("%")[0];
        if (removeSuffix.isEmpty()) return null;
        // Returns the part map of the first peripheral, in map order, that lists the request,
        // skipping the ColumnInfos entry; the periName that callers pass is not used in this
        // lookup.
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> configEntry : mdmaAllInfo.getConfigInfoMap().entrySet()) {
            if (!"ColumnInfos".equals(configEntry.getKey()) && configEntry.getValue().containsKey(removeSuffix)) {
                return configEntry.getValue();
            }
        }
        return null;
    }

    private static List<PeriConfigPart> getMDMAParts(String periName, String requestName) {
        Map<String, List<PeriConfigPart>> map = findMDMARequestOwner(requestName);
        if (map == null) return null;
        // Uses the same suffix-stripped name as the owner lookup, so the parts of REQ%2 are those
        // listed for REQ.
        return map.get(requestName.split("%")[0]);
    }

    private static boolean isMDMARequestValid(String periName, String requestName) {
        Map<String, List<PeriConfigPart>> map = findMDMARequestOwner(requestName);
        return map != null;
    }

    private static PeriConfigPart findMDMAPart(List<PeriConfigPart> parts, String paramName) {
        // With no part list, or when the parameter isn't in the list, the part is looked up by
        // name in the request info map through DMAConfigUtil.getControlObj.
        if (parts == null) return DMAConfigUtil.getControlObj("", paramName, mdmaAllInfo.getRequsteInfoMap());
        for (PeriConfigPart part : parts) {
            if (paramName.equals(part.getName())) {
                return part;
            }
        }
        return DMAConfigUtil.getControlObj("", paramName, mdmaAllInfo.getRequsteInfoMap());
    }

    private static boolean isMDMAComboValueValid(List<PeriConfigPart> parts, String paramName, String value) {
        PeriConfigPart part = findMDMAPart(parts, paramName);
        // A parameter with no known part is accepted.
        if (part == null) return true;
        List<PeriConfigItem> itemList = part.getIemList();

        // When choices are listed, the value must equal one item's name exactly: items Byte and
        // Word accept Word but reject word or Half. A Label part accepts only its fixed value, and
        // any other part accepts anything.
        if (itemList != null && !itemList.isEmpty()) {
            for (PeriConfigItem item : itemList) {
                if (value.equals(item.getName())) {
                    return true;
                }
            }
            return false;
        }
        else if (part.getType() == ConstantsUtil.ControlType.Label.ordinal()) {
            return value.equals(part.getValue());
        }
        return true;
    }

    // Parse the XML of MDMAConfig
    public static void MDMAXMLInfoParse(){
        // Parses only while the config map is empty, so later calls reuse the first result.
        if(mdmaAllInfo.getConfigInfoMap().size()<=0){
            GlobalPathUtil.SysPeriXmlPaths sysPeriXmlPathsObj = GlobalPathUtil.getSysPeriXmlPaths();
            String mDMAConfigXmlPath = sysPeriXmlPathsObj.MDMAConfigXmlPath;
            DMAConfigXMLParse.parseDMAXML(mDMAConfigXmlPath,mdmaAllInfo);
        }
    }


    /**
     * 加载用户配置的信息
     */
    public static void LoadUserConfigInfo(){
        temMDMAConfigInfo.clear();
        // The working copy is made with GlobalVariables.cloneFrom, and the editing methods then
        // act on it instead of on the map held by MDMAInfoUtil.
        temMDMAConfigInfo = (LinkedHashMap<String, LinkedHashMap<String, MDMAConfigGroupInfo>>) GlobalVariables.getInstance().cloneFrom(MDMAInfoUtil.getInstance().getmDMAConfigInfo());
        mdmaUsedChannelList.clear();
        // Rebuilds the used-channel list from every channel key and lifts each request's public
        // table control values onto its channel group; where several requests of one channel hold
        // a value for the same control, the one visited last wins.
        for (Map.Entry<String,LinkedHashMap<String,MDMAConfigGroupInfo>> entry: temMDMAConfigInfo.entrySet()){
            Map<String,MDMAConfigGroupInfo> mDMAConfigInfoMap = entry.getValue();
            mdmaUsedChannelList.addAll(mDMAConfigInfoMap.keySet());
            for (Map.Entry<String,MDMAConfigGroupInfo> entry1: mDMAConfigInfoMap.entrySet()){
                MDMAConfigGroupInfo mDMAConfigInfoObj = entry1.getValue();
                for (Map.Entry<String, MDMAConfigInfo> entry2 : mDMAConfigInfoObj.getMDMAInfoMap().entrySet()){
                    MDMAConfigInfo mdmaConfigObj  = entry2.getValue();
                    String requestName = mdmaConfigObj.getMDMARequest();
                    String removeSuffix = requestName.split("%")[0];
                    List<String> publicControlNameList = getTablePublicControlNameListByRequest(removeSuffix);
                    if (publicControlNameList!=null){
                        for (String publicControlName : publicControlNameList){
                            if (mdmaConfigObj.getContorlValue(publicControlName)==null){
                                continue;
                            }
                            mDMAConfigInfoObj.setContorlValue(publicControlName,mdmaConfigObj.getContorlValue(publicControlName));
                        }
                    }
                }
            }
        }
    }


    /**
     * @param PeriName
     * Removes the requests of PeriName that are no longer valid,
     * and the channels left without any request
     */
    public static void UpdatePeriConfigInfo(String PeriName){
        // Works on the committed map and only under the MDMA peripheral key; with nothing there it
        // returns at once.
        if (MDMAInfoUtil.getInstance().getmDMAConfigInfo().size()<=0){
            return ;
        }
        if (!MDMAInfoUtil.getInstance().getmDMAConfigInfo().containsKey("MDMA")){
            return ;
        }
        List<String> deleteChannel = new ArrayList<>();
        for (Map.Entry<String,MDMAConfigGroupInfo> entry1:MDMAInfoUtil.getInstance().getmDMAConfigInfo().get("MDMA").entrySet()){
            String channelStr = entry1.getKey();
            MDMAConfigGroupInfo mDMAConfigObj = entry1.getValue();
            Map<String,MDMAConfigInfo> MDMAInfoMap = mDMAConfigObj.getMDMAInfoMap();
            // The request names are copied first so that requests can be removed from MDMAInfoMap
            // inside the loop.
            List<String> strList = new ArrayList<>(MDMAInfoMap.keySet());
            for (int i = 0; i < strList.size(); i++ ){
                String DMARequest = strList.get(i);
                String removeSuffix =  DMARequest.split("%")[0];
                // Only requests whose owning peripheral, found from the suffix-stripped name,
                // equals PeriName are checked; a request the XML doesn't list counts as MDMA's.
                String peri = ReturnRequestPeri(removeSuffix);
                if(peri.equals(PeriName)){
                    if (!DMAReqisValid(removeSuffix,PeriName)){
                        MDMAInfoMap.remove(DMARequest);
                    }
                    // A channel with no requests left is marked for deletion, possibly more than
                    // once.
                    if (MDMAInfoMap.size()<=0){
                        deleteChannel.add(channelStr);
                    }
                }
            }
        }
        // Channels are removed only after the loop, because removing them from the map being
        // iterated would break that iteration.
        for(int i = 0; i < deleteChannel.size(); i++){
            MDMAInfoUtil.getInstance().getmDMAConfigInfo().get("MDMA").remove(deleteChannel.get(i));
            mdmaUsedChannelList.remove(deleteChannel.get(i));
        }
        // An MDMA entry left with no channels is removed altogether.
        if (MDMAInfoUtil.getInstance().getmDMAConfigInfo().get("MDMA").size()<=0){
            MDMAInfoUtil.getInstance().getmDMAConfigInfo().remove("MDMA");
        }
    }

    /**
     * @param RequestName
     * @return
     * determine if there is RequestName on the mDMAConfigInfo
     * if exist return mDMAConfigObj
     * else return null
     */
    public static MDMAConfigInfo GetMDMAConfigInfo(String ChannelName,String RequestName){
        MDMAConfigGroupInfo mDMAConfigObj;
        // Searches the working copy, where the first peripheral holding the channel decides; null
        // comes back when no peripheral has the channel.
        for(Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> entry : temMDMAConfigInfo.entrySet()) {
            Map<String,MDMAConfigGroupInfo> mDMAConfigInfoMap = entry.getValue();
            if (mDMAConfigInfoMap.containsKey(ChannelName)){
                mDMAConfigObj = mDMAConfigInfoMap.get(ChannelName);
                return mDMAConfigObj.getMDMAInfo(RequestName);
            }
        }
        return null;
    }

    /**
     *
     * @param ChannelName
     * @return
     * Fetch information based on ChannelName
     */
    public static MDMAConfigGroupInfo GetMDMAGroupInfo(String ChannelName){
        MDMAConfigGroupInfo mDMAConfigObj;
        // Same first-match search as GetMDMAConfigInfo, but returns the whole channel group.
        for(Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> entry : temMDMAConfigInfo.entrySet()) {
            Map<String,MDMAConfigGroupInfo> mDMAConfigInfoMap = entry.getValue();
            if (mDMAConfigInfoMap.containsKey(ChannelName)){
                mDMAConfigObj = mDMAConfigInfoMap.get(ChannelName);
                return mDMAConfigObj;
            }
        }
        return null;
    }

    /**
     *
     * @param formChannel
     * @param ChannelName
     *
     * When the Channel of a config is switched, the information of that config is updated
     */
    public static void ChannelSwitchtoInfoUpdate(String formChannel, String ChannelName){
        MDMAConfigGroupInfo mDMAConfigObj;
        for(Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> entry : temMDMAConfigInfo.entrySet()) {
            Map<String,MDMAConfigGroupInfo> mDMAConfigInfoMap = entry.getValue();
            for (Map.Entry<String,MDMAConfigGroupInfo> entry1:mDMAConfigInfoMap.entrySet()){
                String Channel = entry1.getKey();
                // The old channel is deleted before the rename because the delete finds it by the
                // old name. The group is then put back under MDMA, keyed by what getMDMAChannel
                // returns after updateChannelName, whichever peripheral it came from. Returning
                // straight away also stops the loops over maps that were just changed.
                if (formChannel.equals(Channel)){
                    mDMAConfigObj = entry1.getValue();
                    DeleteDMAConfigInfo(formChannel);
                    mDMAConfigObj.updateChannelName(ChannelName);
                    addMDMAConfigInfo(mDMAConfigObj);
                    return;
                }
            }
        }
    }

    /**
     * @param Request
     * @return String
     * returns the peripheral to which the Request belongs
     */
    public static String ReturnRequestPeri(String Request) {

        // Returns the first peripheral in map order whose part map holds the request, and MDMA for
        // a request no peripheral lists; unlike the request-owner lookup, this does not skip the
        // ColumnInfos entry.
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : mdmaAllInfo.getConfigInfoMap().entrySet()) {
            Map<String, List<PeriConfigPart>> PartsMap = entry.getValue();
            if (PartsMap.containsKey(Request)) {
                return entry.getKey();
            }
        }
        return "MDMA";
    }
    /**
     * @param Request
     * @return List<PeriConfigPart>
     * find the configuration information by Request
     */
    public static List<PeriConfigPart> getControlListByRequest(String Request){
        // Takes the name as given, with no % stripping, and returns null when no peripheral lists
        // it.
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : mdmaAllInfo.getConfigInfoMap().entrySet()){
            Map<String, List<PeriConfigPart>> PartsMap = entry.getValue();
            if (PartsMap.containsKey(Request)){
                return PartsMap.get(Request);
            }
        }
        return null;
    }
    /**
     * @param Request
     * @return
     * Returns a list of public controls for the table
     */
    public static List<String> getTablePublicControlNameListByRequest(String Request){
        List<PeriConfigPart> PartList = null;
        List<String> publicControlNameList = new ArrayList<>();
        // Collects, from every peripheral that lists the request, the names of parts placed in the
        // table at a column other than 0; the result is never null and is empty when nothing
        // matches.
        for (Map.Entry<String, Map<String, List<PeriConfigPart>>> entry : mdmaAllInfo.getConfigInfoMap().entrySet()){
            Map<String, List<PeriConfigPart>> PartsMap = entry.getValue();
            if (PartsMap.containsKey(Request)){
                PartList = PartsMap.get(Request);
                if(PartList == null){
                    return publicControlNameList;
                }
                for (int i =0; i<PartList.size(); i++) {
                    PeriConfigPart partObj = PartList.get(i);
                    if (partObj.getUILocation()== DMAConfigUtil.UILocation.isTable.ordinal() && partObj.getCol()!=0){
                        publicControlNameList.add(partObj.getName());
                    }
                }
            }
        }
        return publicControlNameList;
    }
    /**
     * @param mDMAConfigObj
     * Add a configuration item to mDMAConfigInfo
     * configuration item:mDMAConfigObj
     * Structure: mDMAConfigInfo = LinkedHashMap<"MDMA", mdmaConfigInfoMap>
     *                              mdmaConfigInfoMap = LinkedHashMap<Channel, mDMAConfigGroupInfo>
     *                                                   mDMAConfigGroupInfo = LinkedHashMap<Request, mDMAConfigObj>
     *                                                                          mDMAConfigObj = LinkedList<controlName, ControlValue>
     */
    public static void AddDMAConfigInfo(MDMAConfigInfo mDMAConfigObj) {
        // 1. Look for relevant configs in mDMAConfigInfo
        // 2. If this config already exists, config not continue
        // 3. If the list of mDMAConfigObj does not contain the configuration, continue to add the configuration and update the information
        // 4. If not, add and update information
        String ChannelName = "";
        // A config without Channel or MDMA Request entries keeps the initial values for them.
        String DMARequest = "";
        Map<String,String> ContorlInfoMap = mDMAConfigObj.getContorlInfoMap();

        if (ContorlInfoMap.containsKey("Channel")) {
            ChannelName = ContorlInfoMap.get("Channel");
        }
        if (ContorlInfoMap.containsKey("MDMA Request")) {
            DMARequest = mDMAConfigObj.getMDMARequest();
        }
        // New configs always go under the MDMA peripheral key, whatever peripheral owns the
        // request.
        String PeriName = "MDMA";
        LinkedHashMap<String,MDMAConfigGroupInfo> mDMAPeriConfigMap;
        if(temMDMAConfigInfo.containsKey(PeriName)){
            mDMAPeriConfigMap = temMDMAConfigInfo.get(PeriName);
        }else{
            mDMAPeriConfigMap = new LinkedHashMap<>();
        }
        MDMAConfigGroupInfo mDMAChannelConfigObj = new MDMAConfigGroupInfo();
        if(mDMAPeriConfigMap.containsKey(ChannelName)){
            mDMAChannelConfigObj = mDMAPeriConfigMap.get(ChannelName);
        }
        // A request already on the channel is not added again, and the existing one is left as it
        // was.
        if(mDMAChannelConfigObj.getMDMAInfo(DMARequest)!=null){
            return;
        }
        // Copy the channel's shared table controls from its first request
        for (Map.Entry<String, MDMAConfigInfo> entry : mDMAChannelConfigObj.getMDMAInfoMap().entrySet()){
            MDMAConfigInfo mdmaConfigObj  = entry.getValue();
            String requestName = mdmaConfigObj.getMDMARequest();
            String removeSuffix = requestName.split("%")[0];
            List<String> publicControlNameList = getTablePublicControlNameListByRequest(removeSuffix);
            if (publicControlNameList!=null){
                for (String publicControlName : publicControlNameList){
                    if (mDMAChannelConfigObj.getContorlValue(publicControlName)==null){
                        continue;
                    }
                    mDMAConfigObj.setContorlValue(publicControlName,mDMAChannelConfigObj.getContorlValue(publicControlName));
                }
            }
            break;
        }
        mDMAChannelConfigObj.addMDMAInfoMap(mDMAConfigObj,DMARequest);
        mDMAPeriConfigMap.put(ChannelName,mDMAChannelConfigObj);
        temMDMAConfigInfo.put(PeriName,mDMAPeriConfigMap);
    }

    /**
     * @param ChannelName
     * @param RequestName
     * Delete a request from the configuration of a channel;
     * the whole channel is deleted when it is the last request
     */
    public static void DeleteDMAConfigInfo(String ChannelName, String RequestName) {
        // A channel missing from the working copy, or a request missing from that channel, leaves
        // everything unchanged.
        String PeriName = getChannelUsePeri(ChannelName);
        if(PeriName == null){
            return;
        }
        MDMAConfigInfo mDMAConfigObj;
        Map<String,MDMAConfigGroupInfo> mDMAPeriConfigMap = temMDMAConfigInfo.get(PeriName);
        if (!mDMAPeriConfigMap.containsKey(ChannelName)){
            return;
        }
        MDMAConfigGroupInfo mDMAChannelConfigObj = mDMAPeriConfigMap.get(ChannelName);
        Map<String,MDMAConfigInfo> mDMARequestInfoMap = mDMAChannelConfigObj.getMDMAInfoMap();
        if (!mDMARequestInfoMap.containsKey(RequestName)){
            return;
        }
        // Removing the only request removes the whole channel through the single-argument
        // overload.
        if(mDMARequestInfoMap.size()==1){
            DeleteDMAConfigInfo(ChannelName);
        }else if(mDMARequestInfoMap.size()>1){
            mDMAConfigObj = mDMARequestInfoMap.get(RequestName);
            String listTypeValue;
            listTypeValue  = mDMAConfigObj.getContorlValue("List Type");
            if (listTypeValue!=null) {
                // Circular looping needs enough transfers left. Deleting one of two requests when
                // the deleted one is set to Circular List Looping On First Transfer leaves one
                // request, so the channel falls back to Linear List; On Second Transfer does the
                // same when three become two. The type is read from the deleted request but
                // written to the channel group.
                if (mDMARequestInfoMap.size() == 2 && listTypeValue.equals("Circular List Looping On First Transfer")) {
                    mDMAChannelConfigObj.setContorlValue("List Type", "Linear List");
                }
                if (mDMARequestInfoMap.size() == 3 && listTypeValue.equals("Circular List Looping On Second Transfer")) {
                    mDMAChannelConfigObj.setContorlValue("List Type", "Linear List");
                }
            }
            mDMAChannelConfigObj.deleteMDMAInfoMap(RequestName);
        }
    }
    /**
     * @param ChannelName
     * Delete the whole configuration of a channel;
     * the peripheral entry is removed when it is its last channel
     */
    public static void DeleteDMAConfigInfo(String ChannelName) {
        LinkedHashMap<String,MDMAConfigGroupInfo> mDMAPeriConfigMap;
        String PeriName = getChannelUsePeri(ChannelName);
        if(PeriName == null){
            return;
        }
        mDMAPeriConfigMap = temMDMAConfigInfo.get(PeriName);
        // getChannelUsePeri has just found this channel in that peripheral, so a map of size one
        // holds only this channel and the whole peripheral entry is removed.
        if (mDMAPeriConfigMap.size()==1){
            temMDMAConfigInfo.remove(PeriName);
        }else if (mDMAPeriConfigMap.size()>1){
            mDMAPeriConfigMap.remove(ChannelName);
            temMDMAConfigInfo.put(PeriName,mDMAPeriConfigMap);
        }
    }
    /**
     *
     * @param mDMAConfigInfoObj
     * Update the configuration information for a specific channel
     */
    public static void addMDMAConfigInfo(MDMAConfigGroupInfo mDMAConfigInfoObj){
        String channelName = mDMAConfigInfoObj.getMDMAChannel();
        // Puts the group under the MDMA key by its own channel name, creating that peripheral map
        // if needed; a group already stored under the same channel is replaced.
        LinkedHashMap<String, MDMAConfigGroupInfo> mDMAPeriConfigMap = new LinkedHashMap<>();
        if (temMDMAConfigInfo.containsKey("MDMA")) {
            mDMAPeriConfigMap = temMDMAConfigInfo.get("MDMA");
        }
        mDMAPeriConfigMap.put(channelName, mDMAConfigInfoObj);
        temMDMAConfigInfo.put("MDMA", mDMAPeriConfigMap);
    }

    /**
     * @param ChannelName
     * @return
     * Based on the channelName, peripherals used by that channel
     * Useful for deleting the address in mDMAConfigInfo
     */
    public static String getChannelUsePeri(String ChannelName){
        // Returns the first peripheral whose channel map contains the name, or null; both delete
        // methods return early on null.
        for(Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> entry : temMDMAConfigInfo.entrySet()) {
            String PeriName = entry.getKey();
            LinkedHashMap<String, MDMAConfigGroupInfo> mDMAPeriConfigMap = entry.getValue();
            for (Map.Entry<String, MDMAConfigGroupInfo> entry1 : mDMAPeriConfigMap.entrySet()) {
                String Channel = entry1.getKey();
                if (ChannelName.equals(Channel)) {
                    return PeriName;
                }
            }
        }
        return null;
    }

    private static boolean DMAReqisValid(String Requester,String PeriName){
        // A peripheral that is neither in PeripheralConfigObjMap nor has DMA in its name keeps
        // none of its requests.
        if(!GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(PeriName)&&!PeriName.contains("DMA")){
            return false;
        }
        // With no mode-event info at all, only the request's condition group is checked, if it has
        // one; if that check passes, the lookup below misses and the request is valid.
        if(mdmaAllInfo.getPeriModeEventInfo().size()==0){
            if (mdmaAllInfo.getRequestConditionMap().containsKey(Requester)) {
                ConflictGroupInfo ConflictGroupObj = mdmaAllInfo.getRequestConditionMap().get(Requester);
                if (!ConflictCheck.ConditionCheck(ConflictGroupObj)) {
                    return false;
                }
            }
        }
        // A peripheral with no mode-event entry keeps all its requests.
        if (!mdmaAllInfo.getPeriModeEventInfo().containsKey(PeriName)){
            return true;
        }
        Map<String, DMAEventStruct> ModeEventInfo = mdmaAllInfo.getPeriModeEventInfo().get(PeriName);
        // The request is valid when some event set of the peripheral lists it and either that
        // entry's mode is empty and the peripheral is in PeripheralTreeMap, or ConflictCheck.Equal
        // accepts the peripheral with that mode and value 1; otherwise it is invalid.
        for (Map.Entry<String, DMAEventStruct> entry : ModeEventInfo.entrySet()) {
            if (entry.getValue().getEventSet().contains(Requester)){
                String ModeName = entry.getValue().getMode();
                if (ModeName.equals("")){
                    if (GlobalVariables.getInstance().PeripheralTreeMap.containsKey(PeriName)) {
                        return true;
                    }
                }else{
                    if(ConflictCheck.Equal(PeriName,"","",ModeName,"1",null)){
                        return true;
                    }
                }

            }
        }
        return false;
    }

}
