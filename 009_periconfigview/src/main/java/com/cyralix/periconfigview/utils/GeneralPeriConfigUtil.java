/*
 * Keeps the per-peripheral parameter trees in step and turns them to and from saved configuration.
 * Each peripheral has a default tree parsed from XML (PeriParaTreeXml), an applied tree
 * (PeriParaTreeApply) and a global tree in GlobalVariables.PeriParaTreeObj, and values move
 * between them with traverseCopyTreeNodeNoUI. On save, StoreGeneralPeriParaConfigInfo diffs the
 * default tree against the applied tree into "group##control" paths, and Serialize writes those as
 * text lines. On load, LoadAllGlobalVars builds the trees, then replays the stored paths through
 * the conflict engine. Text-edit values are checked by checkEditLegality against the node's type,
 * regex, fraction-digit, numeric-range and byte-length rules.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.clockconfigview.RCUTreeView;
import com.cyralix.clockconfigview.utils.RCUTreeUtil;
import com.cyralix.conflict.ConflictExecute;
import com.cyralix.conflict.util.ConflictUtil;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.GeneralPeriParaObject;
import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.periconfigview.xmlparse.GeneralPeriParaXmlParse;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.PerisTreeStruct;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCheckboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeTextNode;
import com.cyralix.venustool.controlconflict.PeriParaTreeConflict;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewTabStruct;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.tree.TreeNode;

public class GeneralPeriConfigUtil {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile GeneralPeriConfigUtil instance;

    // 静态方法获取对象
    public static GeneralPeriConfigUtil getInstance() {
        // Double-checked locking: the first null test avoids taking the class lock once the
        // instance exists, and the second test inside the lock stops two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (GeneralPeriConfigUtil.class) {
                if (instance == null) {
                    instance = new GeneralPeriConfigUtil();
                }
            }
        }
        return instance;
    }
    
    /**
     * Filled only by the binary DeSerialize path; DeSerialize then rebuilds matching entries in
     * GeneralPeriVariables.GeneralPeriParaObjectList from it.
     */
    public Map<String,GeneralPeriParaObject> GeneralPeriParaObjectList;
    /**
     * Maps peripheral key to a map from "group##control" path to value. It holds only values that
     * differ from the XML defaults, and is written by StoreGeneralPeriParaConfigInfo or the text
     * DeSerializeV1, then read by Serialize and LoadAllGlobalVars.
     */
    public Map<String, Map<String, String>> GeneralPeriParaConfigInfoList;
    /**
     * Prefix that begins every line written by the text Serialize, and the classification key
     * passed to serializeStrClassification when reading it back.
     */
    public static final String STR_SERIALIZE = "GENERALCONGIG";
    public PerisTreeStruct PeripheralTree;
    
    // 枚举类型，表示不同的编辑返回值
    public enum EditReturnType {
        /**
         * checkEditLegality returns LEGITIMATE when a value passes every check, OUTOFRANGE when
         * its format is accepted but the range or length check fails, ILLEGAL for format failures,
         * and OTHERILLEGAL only when the node names a ControlType that the switch does not handle.
         */
        ILLEGAL(-1),           // 非法
        OTHERILLEGAL(0),       // 其他非法
        LEGITIMATE(1),         // 合法
        OUTOFRANGE(2);         // 超出范围

        private final int value;

        EditReturnType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Private so that getInstance is the only way to obtain the object; both maps start empty.
     */
    private GeneralPeriConfigUtil(){
        GeneralPeriParaObjectList = new HashMap<>();
        GeneralPeriParaConfigInfoList = new HashMap<>();
    }
    /**
     * Rebuilds the diff map from the current trees, then emits one
     * "GENERALCONGIG.<peri>.<path>=<value>" line per changed control, using the platform line
     * separator. Line order follows HashMap iteration, so it is not stable between runs.
     */
    public String Serialize(){
        String out = "";
        GeneralPeriParaConfigInfoList.clear();
        StoreGeneralPeriParaConfigInfo();
        for (Map.Entry<String, Map<String, String>> entry : GeneralPeriParaConfigInfoList.entrySet()) {
            String PeriName = entry.getKey();
            for (Map.Entry<String, String> entry1 : entry.getValue().entrySet()) {
                String controlPath = entry1.getKey();
                // The prefix, peripheral name and path are joined with '.', so any dot inside a
                // control path is replaced by "@2E@" to keep it apart from those separators.
                controlPath = controlPath.replaceAll("\\.", "@2E@");
                // For example, peripheral "UART0" with path "Basic##Baud" and value "9600" gives
                // the line "GENERALCONGIG.UART0.Basic##Baud=9600".
                String str = String.join(".", STR_SERIALIZE, PeriName, controlPath) + "="
                        + entry1.getValue() + System.getProperty("line.separator");
                out += str;
            }
        }
        return out;
    }
    /**
     * Only format version 1 is read; any other version leaves GeneralPeriParaConfigInfoList
     * unchanged.
     */
    public void DeSerialize(String ins,int version){
        switch(version){
            case 1: DeSerializeV1(ins); break;
            default: break;
        }
    }
    private void DeSerializeV1(String input){
        GeneralPeriParaConfigInfoList.clear();
        // The map is replaced by whatever serializeStrClassification returns for the GENERALCONGIG
        // prefix; LoadAllGlobalVars later takes the text after the last '.' of each outer key as
        // the peripheral name.
        GeneralPeriParaConfigInfoList = GlobalVariables.getInstance().serializeStrClassification(input,STR_SERIALIZE);
    }
    /**
     * Runs the RCU privilege pass first, then diffs every registered peripheral. Each peripheral's
     * entry in GeneralPeriParaConfigInfoList is replaced with a fresh map, so a peripheral with no
     * changes still gets an empty map.
     */
    public void StoreGeneralPeriParaConfigInfo(){
        Map<String, String> periConfiInfo;
        String PeriName;
        long start = System.currentTimeMillis();

        this.CheckSpecialPeriPrivilege();

        long end = System.currentTimeMillis();
        System.out.println("Cost Time CheckPeriConfigPrivilege= " + (end - start));
        
        // Iterates the shared GeneralPeriVariables list, not this class's own
        // GeneralPeriParaObjectList field.
        for(Entry<String, 
                        com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject> entry1 : GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.entrySet()){
            PeriName = entry1.getKey();
            periConfiInfo = new HashMap<String,String>();
            // The XML tree is passed as the source (defaults) and the applied tree as the
            // comparison, so only user-changed values are recorded.
            CompareGeneralPeriPara(entry1.getValue().PeriParaTreeXml, entry1.getValue().PeriParaTreeApply, periConfiInfo);
            GeneralPeriParaConfigInfoList.put(PeriName, periConfiInfo);
        }
    }
    /*
    * Record the difference values between the source and the destination
    */
    public void CompareGeneralPeriPara(AbstractJTreeNode srcInfo, AbstractJTreeNode applyInfo, Map<String, String> diffInfo) {
        // Both trees must have the same shape: children are paired by index, and when either root
        // is null nothing is recorded.
        if (srcInfo != null && applyInfo != null) {
            AbstractJTreeNode srcChildNode;
            AbstractJTreeNode applyChildNode;
            String srcValue;
            String applyVlaue;
            String nodePath;
            String pathStr;
            List<String> pathList;
            
            // Children are visited from last to first; this order has no effect on the result
            // because the results go into a map keyed by path.
            for (int i = srcInfo.getChildCount() - 1; i >= 0; --i) {
                srcChildNode = (AbstractJTreeNode) srcInfo.getChildAt(i);
                applyChildNode = (AbstractJTreeNode) applyInfo.getChildAt(i);
                // An invisible node is skipped together with its whole subtree, so settings hidden
                // by the current configuration are not saved.
                if (applyChildNode.isVisible()) {
                    srcValue = srcChildNode.getValue();
                    applyVlaue = applyChildNode.getValue();
                    // Null values are treated as empty strings so that a null on one side and ""
                    // on the other count as equal and produce no entry.
                    if (srcValue == null) {
                        srcValue = "";
                    }
                    if (applyVlaue == null) {
                        applyVlaue = "";
                    }
                    if (!srcValue.equals(applyVlaue)) {
                        nodePath = "";
                        pathList = new ArrayList<>();
                        pathList.add(applyChildNode.getName());
                        // pathList fills leaf-first up to the tree root. For example, control
                        // "Baud" under group "Basic" under the root gives ["Baud","Basic",root].
                        GetTreeNodeParentPath(applyChildNode, pathList);
                        // Starting at size-2 drops the root's name, and the loop reverses the
                        // order, adding "##" after every part but the leaf. For
                        // ["Baud","Basic",root] this yields "Basic##Baud".
                        for (int p = pathList.size() - 2; p >= 0; --p) {
                            pathStr = pathList.get(p);
                            if (p != 0) {
                                pathStr = pathList.get(p)+"##";
                            }
                            nodePath = nodePath+pathStr;
                        }
                        // The value stored is the applied node's raw getValue(), not the
                        // null-normalised copy used for the comparison.
                        diffInfo.put(nodePath, applyChildNode.getValue());
                    }
                    // Recursion runs for every visible child whether or not it differed, so nested
                    // changes under an unchanged group are still found.
                    CompareGeneralPeriPara(srcChildNode, applyChildNode, diffInfo);
                }
            }
        }
    }
    
    /**
     * Appends parent names from the node up to, and including, the tree root; the recursion stops
     * at a node that is the root or has no parent.
     */
    private void GetTreeNodeParentPath(AbstractJTreeNode treeNode, List<String> path) {
        AbstractJTreeNode parentNode;
        if (treeNode.getParent() != null && !(treeNode.isRoot())) {
            parentNode = (AbstractJTreeNode)treeNode.getParent();
            path.add(parentNode.getName());
            GetTreeNodeParentPath(parentNode, path);
        }
    }
    
    /**
     * Resets every peripheral to its XML defaults by copying the default tree into both the
     * applied tree and, when present, the global PeriParaTreeObj tree.
     */
    public void ClearUserConfigVars(){
        for(Entry<String, com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject> entry
                : GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.entrySet()) {
            traverseCopyTreeNodeNoUI(entry.getValue().PeriParaTreeApply,entry.getValue().PeriParaTreeXml);
            if(GlobalVariables.getInstance().PeriParaTreeObj.containsKey(entry.getKey())){
                traverseCopyTreeNodeNoUI(GlobalVariables.getInstance().PeriParaTreeObj.get(entry.getKey()), entry.getValue().PeriParaTreeXml);
            }
        }
    }
    
    /**
     * Per-peripheral form of ClearUserConfigVars; periName must be a key of the MCU module map,
     * and a middleware module is reset tab by tab.
     */
    public void ClearPeriUserConfigVars(String periName){
        LinkedHashMap<String,ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
        String moduleType = modules_map.get(periName).getModuleType();
        if(moduleType.equals("MiddleWare"))
        {
            ClearPeriMiddleWarerUserConfigVars(periName);
        }
        else if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(periName)){
            // A peripheral with no parameter object is left untouched; traverseCopyTreeNodeNoUI
            // returns at once if the global tree is missing.
            traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(periName).PeriParaTreeApply,
                    GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(periName).PeriParaTreeXml);
            traverseCopyTreeNodeNoUI(GlobalVariables.getInstance().PeriParaTreeObj.get(periName),
                    GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(periName).PeriParaTreeXml);
        }
    }
    
    /**
     * Disposes every parameter object and global tree before clearing the maps, then clears the
     * saved diff map, so no tree from a previous project stays reachable.
     */
    public void ClearAllGlobalVars(){
        for(com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject obj:GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.values()){
            if( obj != null){
                obj.dispose();
            }
        }
        GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.clear();
        for(AbstractJTreeNode node:GlobalVariables.getInstance().PeriParaTreeObj.values()){
            if(node != null){
                node.dispose();
            }
        }
        GlobalVariables.getInstance().PeriParaTreeObj.clear();
        GeneralPeriParaConfigInfoList.clear();
    }
    
    /**
     * Only drops map entries, without disposing the trees. A middleware module removes one entry
     * per tab key, because its trees are registered under tab names.
     */
    public void ClearPeriAllGlobalVars(String periName){
        LinkedHashMap<String,ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
        String moduleType = modules_map.get(periName).getModuleType();
        if(moduleType.equals("MiddleWare"))
        {
            ClearMiddleWareAllGlobalVars(periName);
        }
        else
        {
            GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.remove(periName);
            GlobalVariables.getInstance().PeriParaTreeObj.remove(periName);
        }
    }
    
    /**
     * Creates parameter objects and parses XML trees for every module of the current MCU, except
     * the "TIPS" entry.
     */
    public void InitAllGlobalVars(){
        String tempPeriNameString;
        Object value;
        LinkedHashMap<String,ModuleStruct> modules = GlobalVariables.getInstance().getMCUObj().getModules();
        for (Entry<String, ModuleStruct> entry : modules.entrySet()) {
            value = entry.getValue();
            if (value instanceof ModuleStruct) {
                tempPeriNameString = entry.getKey();
                // "TIPS" is a module map key that gets no parameter tree.
                if(tempPeriNameString.equals("TIPS")){
                    continue;
                }
                InitPeriConfigInfo(tempPeriNameString);
            }
	}
    }
    
    /**
     * Load sequence: build all trees, initialise conflicts and pull global values into each
     * applied tree, push the saved values in, replay conflicts with the update privilege closed,
     * and finally reopen the privilege. Each step relies on the trees created by
     * InitAllGlobalVars.
     */
    public void LoadAllGlobalVars(){
        String keyStr,spotRightStr,PeriName;
        InitAllGlobalVars();
        // Every key of PeripheralConfigObjMap must also be a key of the MCU module map, since its
        // module type is read without a check.
        for(Entry<String, Map<String, NodeStruct>> entry1 : GlobalVariables.getInstance().PeripheralConfigObjMap.entrySet()){
            PeriName = entry1.getKey();

            LinkedHashMap<String,ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
            String moduleType = modules_map.get(PeriName).getModuleType();
            
            // Middleware conflicts are initialised per tab key; other modules use their own name.
            if(moduleType.equals("MiddleWare"))
            {
                LinkedHashMap<String,PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(PeriName);
                for(String key : TabList.keySet())
                {
                    ConflictExecute.initPeriConfigConflict(key);
                }
            }
            else
            {
                ConflictExecute.initPeriConfigConflict(PeriName);
            }
            
            // traverseCopyTreeNodeNoUI copies from its second argument into its first, so here the
            // global tree's values go into the applied tree.
            if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(PeriName)){
                traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply,
                    GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName));
            }
        }
        // RCU gets its conflict setup even when it is not among the configured peripherals.
        if(!GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey("RCU"))
            ConflictExecute.initPeriConfigConflict("RCU");
        
        // First pass: writes each saved value into the trees through PeriParaTreeConflict. A
        // failure is logged under the peripheral name and the loop carries on with the next entry.
        for(Entry<String, Map<String, String>> entry1 : GeneralPeriParaConfigInfoList.entrySet()){
            keyStr = entry1.getKey();
            // The peripheral name is the text after the last '.' of the key; keys with no '.' are
            // skipped. For example, "GENERALCONGIG.UART0" gives "UART0".
            int index = keyStr.lastIndexOf(".");
            if(index == -1)
                continue;
            spotRightStr = keyStr.substring(index + 1, keyStr.length());
            PeriName = spotRightStr;  
            for(Entry<String, String> entry2 : entry1.getValue().entrySet()){
                String[] errorStr = new String[1];
                // errorStr is a one-element array used as an out-parameter, so the callee can hand
                // back a message with its boolean result.
                boolean ret = PeriParaTreeConflict.UpdatePeriConfigValue(PeriName, entry2.getKey(), entry2.getValue(),errorStr);
                if (!ret)
                {
                    LogManager.getInstance().error(PeriName, errorStr[0]);
                }
            } 
        }
        
        // The conflict replay below runs between this call with false and the matching call with
        // true at the end of the method, and these two calls must stay paired.
        ConflictUtil.getInstance().openUpdateValuePrivilege(false);
        
        // Second pass: runs the conflict rules for every saved value in turn, then copies the
        // global tree back into the applied tree again so that it reflects the rules' effects.
        for(Entry<String, Map<String, String>> entry : GeneralPeriParaConfigInfoList.entrySet()){
            keyStr = entry.getKey();
            int index = keyStr.lastIndexOf(".");
            if(index == -1)
                continue;
            spotRightStr = keyStr.substring(index + 1, keyStr.length());
            PeriName = spotRightStr;
            for(Entry<String, String> entryV : entry.getValue().entrySet()){
                String itemName = entryV.getValue();
                String key = entryV.getKey();
                // A path such as "Basic##Mode##Baud" splits into control "Baud" and group
                // "Basic##Mode". A single-part path has no group and is skipped.
                String[] parts = key.split("##"); // 以"##"分割字符串
                if (parts.length >= 2) {
                    String controlName = parts[parts.length - 1]; // 最后一部分为 ControlName
                    StringBuilder groupNameBuilder = new StringBuilder(); // 用于构建 GroupName
                    for (int i = 0; i < parts.length - 1; i++) {
                        groupNameBuilder.append(parts[i]); // 拼接非最后部分
                        if (i < parts.length - 2) { // 如果不是最后一个分组部分，添加 "##"
                            groupNameBuilder.append("##");
                        }
                    }
                    String groupName = groupNameBuilder.toString(); // 转换为字符串
                    ConflictExecute.ConflictExecuteByPeriConfig(PeriName, groupName, controlName, itemName, true);
                } 
            } 
           if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(PeriName)){
               traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply,
                       GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName));
           }
        }
        
        ConflictUtil.getInstance().openUpdateValuePrivilege(true);
    }
    
    /**
     * Writes three objects in a fixed order: the parameter-object map, the global tree map and the
     * view structure. DeSerializeV1 reads them back in that same order. An IOException is rethrown
     * unchecked.
     */
    public void Serialize(ObjectOutputStream out){
        try{
            out.writeObject(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList);
            out.writeObject(GlobalVariables.getInstance().PeriParaTreeObj);
            out.writeObject(GlobalVariables.getInstance().PeriConfigViewObj);
        }catch(IOException e){
            throw new UncheckedIOException(e);
        }
    }
    /**
     * Only version "1.1" reads the stream. The loop then runs over this class's map, whatever it
     * holds, converting each entry into a shared GeneralPeriParaObject.
     */
    public void DeSerialize(ObjectInputStream ins,String version){
        switch(version){
            case "1.1": DeSerializeV1(ins);break;
            default:
                break;
        }
        for(Map.Entry<String,GeneralPeriParaObject> entry:GeneralPeriParaObjectList.entrySet()){
            com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject obj = new com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject(entry.getKey());
            // The stored applied tree is deep-copied through cloneFrom, so the new object does not
            // share nodes with the deserialised one.
            obj.PeriParaTreeApply = (AbstractJTreeNode) GlobalVariables.getInstance().cloneFrom(entry.getValue().PeriParaTreeApply);
            GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.put(entry.getKey(),obj);
            // Parses the XML for the key, so a module missing from the MCU module map gets no
            // default tree.
            NewInitPeriConfigInfo(entry.getKey());
            // The global map is given the same tree object as the new applied tree, so afterwards
            // the two refer to one node set.
            GlobalVariables.getInstance().PeriParaTreeObj.put(entry.getKey(), obj.PeriParaTreeApply);
        }
    }
    /**
     * Casts without checking; a stream written in a different order or with other types fails on
     * the casts, and a read failure is rethrown as IllegalStateException.
     */
    private void DeSerializeV1(ObjectInputStream ins){
        try {
            GeneralPeriParaObjectList = (Map)ins.readObject();
            GlobalVariables.getInstance().PeriParaTreeObj = (Map)ins.readObject();
            GlobalVariables.getInstance().PeriConfigViewObj = (PeriConfigViewStruct)ins.readObject();
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Keeps the parameter-object list matching PeripheralTreeMap: an entry is removed when the
     * peripheral has left the tree map, and an empty object is added when it is new. No XML is
     * parsed here.
     */
    public void UpdatePeriConfigInfo(String PeriName){
        com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject object;
        if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(PeriName)){
            if(!GlobalVariables.getInstance().PeripheralTreeMap.containsKey(PeriName)){
                GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.remove(PeriName);
            }
        }else if(GlobalVariables.getInstance().PeripheralTreeMap.containsKey(PeriName)){
            object = new com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject(PeriName);
            GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.put(PeriName,object);
        }
    }
    
    /**
     * Returns silently for names missing from the module map. A middleware module sets up each
     * tab, passing the module name as the middleware name, while a "Peripheral" module sets up
     * itself with an empty middleware name; any other module type does nothing.
     */
    public void InitPeriConfigInfo(String PeriName){
        LinkedHashMap<String,ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
        if(!modules_map.containsKey(PeriName))
            return;
        String moduleType = modules_map.get(PeriName).getModuleType();
        if(moduleType.equals("MiddleWare"))
        {
            LinkedHashMap<String,PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(PeriName);
            // A middleware with no tab list is skipped instead of iterated.
            if (TabList == null) return ;
            for (String key : TabList.keySet())
            {
                PeriConfigInfo(key,PeriName);
            }
        }
        else if(moduleType.equals("Peripheral"))
        {
            PeriConfigInfo(PeriName, "");
        }
    }
    
    /**
     * Same dispatch as InitPeriConfigInfo, but it always reparses the XML and does not create
     * parameter objects or initialise privileges, so the object must already be registered, as the
     * DeSerialize loop ensures.
     */
    public void NewInitPeriConfigInfo(String PeriName){
        LinkedHashMap<String,ModuleStruct> modules_map = GlobalVariables.getInstance().getMCUObj().getModules();
        if(!modules_map.containsKey(PeriName))
            return;
        String moduleType = modules_map.get(PeriName).getModuleType();
        if(moduleType.equals("MiddleWare"))
        {
            LinkedHashMap<String,PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(PeriName);
            for (String key : TabList.keySet())
            {
                GeneralPeriParaXmlParse.ParseGeneralPeriXML(key,PeriName);
            }
        }
        else if(moduleType.equals("Peripheral"))
        {
            GeneralPeriParaXmlParse.ParseGeneralPeriXML(PeriName, "");
        }
    }
    
    /**
     * Initialises privilege info for the name first, then makes sure a parameter object exists and
     * parses its XML only while the applied tree is still null, so calling it again does not
     * reparse a tree that is already built.
     */
    public void PeriConfigInfo(String PeriName, String middleWareName)
    {
        com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject object;
        PrivilegeInfoExecute.InitPrivilegeInfo(PeriName);
        if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(PeriName)){
            if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply==null){
                GeneralPeriParaXmlParse.ParseGeneralPeriXML(PeriName,middleWareName);
            }
        }else{
            object = new com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject(PeriName);
            GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.put(PeriName,object);
            if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply==null){
                GeneralPeriParaXmlParse.ParseGeneralPeriXML(PeriName,middleWareName);
            }
        }
    } 
    /**
     * Copies node state from src to dst without UI updates, pairing children by index at each
     * level. dst must have at least as many children as src in the same order; if either root is
     * null, nothing happens.
     */
    public void traverseCopyTreeNodeNoUI(AbstractJTreeNode dstTreeNode,AbstractJTreeNode srcTreeNode){
        AbstractJTreeNode srcChildNode,dstChildNode;
        if(dstTreeNode==null||srcTreeNode==null) return ;
        for(int i=0;i<srcTreeNode.getChildCount();i++){
            srcChildNode = (AbstractJTreeNode)srcTreeNode.getChildAt(i);
            // The recursion continues into each pair of children, so the whole subtree of src is
            // copied, not just one level.
            dstChildNode = (AbstractJTreeNode) dstTreeNode.getChildAt(i);
            srcChildNode.copyToTreeNodeNoUI(dstChildNode);
            traverseCopyTreeNodeNoUI(dstChildNode,srcChildNode);
        }
    }
    
    /**
     * Rebuilds trees and reruns conflicts for every configured peripheral, then refreshes RCU
     * privileges.
     */
    public void CheckPeriConfigPrivilege(){
        List<String> MultiplePeriList = new ArrayList<>();

        for(String key:GlobalVariables.getInstance().PeripheralConfigObjMap.keySet()){
            // Several keys can map to the same tree name; the list makes sure each name is
            // processed once.
            key = GlobalVariables.getInstance().GetMultipleTreePeriName(key);
            if (MultiplePeriList.contains(key)){
                continue;
            }
            else
                MultiplePeriList.add(key);
            
            InitPeriConfigInfo(key);

            // The key returned by GetMultipleTreePeriName must exist in the module map, and for
            // "Peripheral" modules its parameter object must exist after InitPeriConfigInfo.
            if(GlobalVariables.getInstance().getMCUObj().getModules().get(key).getModuleType().equals("Peripheral")){

                ConflictExecute.initPeriConfigConflict(key);       
                traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(key).PeriParaTreeApply , 
                                     GlobalVariables.getInstance().PeriParaTreeObj.get(key));
            }
            // Middleware trees are keyed by tab, so conflicts and the copy from the global tree
            // are applied for each tab.
            if(GlobalVariables.getInstance().getMCUObj().getModules().get(key).
                            getModuleType().equals("MiddleWare")){
                
                LinkedHashMap<String,PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(key);
                
                for (String keyTab : TabList.keySet())
                {
                    ConflictExecute.initPeriConfigConflict(keyTab);
                    traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(keyTab).PeriParaTreeApply, 
                            GlobalVariables.getInstance().PeriParaTreeObj.get(keyTab));
                }
            }
        }
        // RCU is handled last so that the clock view and its privileges reflect the peripheral
        // settings refreshed above.
        InitPeriConfigInfo("RCU");
        if(RCUTreeView.getInstance()!=null){
            RCUTreeView.getInstance().UpdateView(false);
        }
        ConflictExecute.initPeriConfigConflict("RCU");
        if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey("RCU")){
            CheckTreeNodePrivilege("RCU", GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("RCU").PeriParaTreeApply);
        }
    }
    
    /**
     * Walks the whole tree (children last to first) and asks each combo-box node to refresh its
     * value and default value. A null root is ignored.
     */
    public void UpdateComboxValueAndDefaultValue(AbstractJTreeNode Root,String PeriName){
        AbstractJTreeNode ChildNode;
        String GroupName;
        
        if(Root==null) return;  
        if(Root.getChildCount()>=0){
            for(int i=Root.getChildCount()-1;i>=0;i--){
                ChildNode=(AbstractJTreeNode)Root.getChildAt(i);
                GroupName = null;
                GroupName = GetGroupName(ChildNode, GroupName);
                
                // Only nodes of the Combox control type are cast to JTreeComboxNode; other types
                // just recurse.
                if(ChildNode.getType()==ConstantsUtil.ControlType.Combox.ordinal()){
                    ((JTreeComboxNode)ChildNode).updateValueAndDefaultValue();
                }
                UpdateComboxValueAndDefaultValue(ChildNode,PeriName);
            }
        }
    }
    
    /**
     * Re-applies privilege rules from the current selections: each visible checkbox that is
     * ticked, and each visible combo box with its selected item, is passed to ExecutePrivilege
     * along with the tree root.
     */
    public void CheckTreeNodePrivilege(String PeriName,AbstractJTreeNode Root){
        AbstractJTreeNode ChildNode;
        // The tree's root is passed on unchanged through every recursive call, so privilege
        // execution always sees the whole tree.
        AbstractJTreeNode PeriParaTree = (AbstractJTreeNode) Root.getRoot();
        String GroupName, ControlName;
        
        if(Root.getChildCount()>=0){
            for(int i=Root.getChildCount()-1;i>=0;i--){
                ChildNode=(AbstractJTreeNode)Root.getChildAt(i);
                GroupName = null;
                GroupName = GetGroupName(ChildNode, GroupName);
                // Skipping before the recursive call also skips every descendant of a hidden node.
                if(!ChildNode.isVisible()) 
                    continue;            
                ControlName = ChildNode.getName();
                // Unchecked checkboxes trigger nothing, and radio nodes are matched but take no
                // action.
                if(ChildNode.getType()==ConstantsUtil.ControlType.CheckBox.ordinal()){
                    if(((JTreeCheckboxNode)ChildNode).getJCheckBox().isSelected()){
                        PrivilegeInfoExecute.ExecutePrivilege(0, PeriName, GroupName, ControlName,
                                null, true,PeriParaTree);
                    }
                }else if(ChildNode.getType() == ConstantsUtil.ControlType.Combox.ordinal()){
                    // getSelectedItem() must not be null here, because toString() is called on it.
                    String ValueContent = ((JTreeComboxNode)ChildNode).getJComboBox().getSelectedItem().toString();
                    PrivilegeInfoExecute.ExecutePrivilege(0, PeriName, GroupName, ControlName, ValueContent, true,PeriParaTree);
                }else if(ChildNode.getType()==ConstantsUtil.ControlType.Radio.ordinal()){
                }
                CheckTreeNodePrivilege(PeriName,ChildNode);
            }
        }
    }
    
    /**
     * Builds the "##"-joined names of the node's ancestors, excluding the tree root. For "Baud"
     * under "Mode" under "Basic" under the root it returns "Basic##Mode"; for a direct child of
     * the root it returns the GroupName passed in. The node must have a parent.
     */
    public String GetGroupName(AbstractJTreeNode Node, String GroupName){
        AbstractJTreeNode ParentNode = (AbstractJTreeNode) Node.getParent();
        // Prepending each parent name as the recursion climbs keeps the result ordered from
        // outermost to innermost group.
        if (ParentNode.getParent() != null){
            if(GroupName==null)
                GroupName = ParentNode.getName();
            else
                GroupName = ParentNode.getName() + "##" + GroupName;
            
            GroupName = GetGroupName(ParentNode, GroupName);
        }
        
        return GroupName;
    }
    
    /**
     * Chooses the value source from RelateFrom: "2" reads the clock tree, "0" the named
     * peripheral's applied tree and "4" NVICConfigUtil. Any other code returns null.
     */
    public String GetVarMacro(String RelateFrom, String PeriName, String ParentNode, String ControlName){
        String DstMacro = null;
        if(RelateFrom.equals("2"))
        {
            DstMacro = GetVarMacrofromClockTree(ControlName);
        }else if(RelateFrom.equals("0"))
        {
            DstMacro = GetVarMacrofromPeriConfig(ParentNode, ControlName, GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply, false);
        }else if(RelateFrom.equals("4"))
        {
            DstMacro = NVICConfigUtil.GetVarMacro(PeriName, ParentNode, ControlName);
        }
        return DstMacro; 
    }
    
    /**
     * Delegates to RCUTreeUtil, which looks the control up in the clock tree.
     */
    private String GetVarMacrofromClockTree(String ControlName){
        return RCUTreeUtil.getInstance().GetControlMacrofromClockTree(ControlName);
    }
    
    /**
     * Returns the displayed value of the node found under ParentPath, "%InvalidValue%" if that
     * node or any ancestor is hidden, and "" if no node is found.
     */
    public String GetVarMacrofromPeriConfig(String ParentPath, String ControlName
            , AbstractJTreeNode PeriParaTree, boolean IfContent){
        AbstractJTreeNode tempNode;
        // A "[*]" suffix is removed from the last '[', for example "CH[*]" becomes "CH", and the
        // lookup then accepts only visible nodes; failing that gives "%InvalidValue%" instead of
        // "".
        if(ControlName.contains("[*]")){
            int index = ControlName.lastIndexOf("[");
            ControlName = ControlName.substring(0, index);
            tempNode = GetTreeNodeDependNodePath(PeriParaTree, ParentPath, ControlName, true, IfContent);
            if (tempNode == null){
                return "%InvalidValue%";
            }
        }else{
            // Without the suffix the lookup ignores visibility, so a hidden node can still be
            // found and is then reported as invalid below.
            tempNode = GetTreeNodeDependNodePath(PeriParaTree, ParentPath, ControlName, false, IfContent);
        }
        String value = "";
        if(tempNode != null){
            int type = tempNode.getType();
            value = tempNode.getValue();
            
            // For combo boxes the stored value is mapped to its item content through
            // getValueDependItemContent.
            if(type == ConstantsUtil.ControlType.Combox.ordinal()){
                value = ((JTreeComboxNode)tempNode).getValueDependItemContent(value);
            }
            // The node's own visibility is checked first, and getNodeVisibleState then checks
            // every ancestor.
            if(!tempNode.isVisible()){
                value = "%InvalidValue%";
            }else if(!getNodeVisibleState(tempNode,tempNode.isVisible())){
                value = "%InvalidValue%";
            }
            return value;
        }else System.out.println(" Node null: " + ParentPath+" "+ControlName);
        return "";   
    }
    
    /**
     * Walks up the parents and returns false at the first hidden one; if all are visible, it
     * returns the flag passed in.
     */
    private boolean getNodeVisibleState(AbstractJTreeNode Node,boolean NodeVisibleState){
        AbstractJTreeNode parentNode = (AbstractJTreeNode) Node.getParent();
        if (Node.getParent() != null){
            if(!parentNode.isVisible()){
                return false;
            }
            else
                return getNodeVisibleState(parentNode,NodeVisibleState);

        }
        return NodeVisibleState;
    }
    
    /**
     * Resolves ParentPath one "##" segment at a time, each search starting from the node found by
     * the previous segment, then finds NodeName under the last one. An empty or null path searches
     * from RootNode.
     */
    public static AbstractJTreeNode GetTreeNodeDependNodePath(AbstractJTreeNode RootNode, String ParentPath, String NodeName,boolean IfNeedVisible,boolean IfContent){
        if (RootNode != null){
            if (ParentPath != null && !ParentPath.equals("")){
                AbstractJTreeNode parentNode = RootNode;
                String[] pathArray = ParentPath.split("##"); // 以"##"分割路径
                for (int i = 0; i < pathArray.length; i++) { // 逐级查找父节点
                    // Each segment is matched anywhere in the previous node's subtree, not only
                    // among direct children. A missing segment gives null, and every later search
                    // then returns null.
                    parentNode = GetTreeNodeDependNodeName(parentNode, pathArray[i], IfNeedVisible, IfContent);
                }
                return GetTreeNodeDependNodeName(parentNode, NodeName, IfNeedVisible, IfContent); // 查找当前节点
            }
            return GetTreeNodeDependNodeName(RootNode, NodeName, IfNeedVisible, IfContent);
        }
        return null; 
    }

    
    /**
     * Variant where the last "##" segment is the node itself, for example "Basic##Baud" finds
     * "Basic" and then "Baud" inside it.
     */
    public static AbstractJTreeNode GetTreeNodeDependNodePath(AbstractJTreeNode RootNode, String NodePath, boolean IfNeedVisible, boolean IfContent) {
        if (RootNode != null) {
            AbstractJTreeNode Node = RootNode;
            String[] pathArray = NodePath.split("##"); // 以"##"分割路径

            for (int i = 0; i < pathArray.length; i++) { // 逐级搜索节点
                Node = GetTreeNodeDependNodeName(Node, pathArray[i], IfNeedVisible, IfContent);
            }
            return Node;
        }
        return null;
    }

    
    /**
     * Returns the first node of the depth-first enumeration that matches, or null. With IfContent
     * it compares getContent(); otherwise it compares names, and IfNeedVisible limits both modes
     * to visible nodes.
     */
    public static AbstractJTreeNode GetTreeNodeDependNodeName(AbstractJTreeNode RootNode, String NodeName, boolean IfNeedVisible, boolean IfContent){
        String NameMaster;
        if (RootNode != null){
            // The enumeration covers RootNode's subtree, and the order of the walk decides which
            // node wins when several match.
            for (Enumeration<TreeNode> e = RootNode.depthFirstEnumeration(); e.hasMoreElements();) {
                // node
                AbstractJTreeNode n = (AbstractJTreeNode)e.nextElement();
                if(IfContent){
                    if(IfNeedVisible){
                        if(n.getContent().equals(NodeName) && n.isVisible()){
                            return n;
                        }
                    }else{
                        if(n.getContent().equals(NodeName)){
                            return n; 
                        }
                    }
                }else{
                    // NameMaster is the node name with trailing digits cut off. For example "CH12"
                    // becomes "CH", while a name made only of digits stays as it is.
                    NameMaster = n.getName();   
                    for(int i = NameMaster.length() - 1;i >= 0;i--){
                        if(!Character.isDigit(NameMaster.charAt(i))){
                            NameMaster = NameMaster.substring(0, i + 1);
                            break;
                        }
                    }
                    if(IfNeedVisible){
                        if(n.isVisible()){
                            if(n.getName().equals(NodeName)){
                                return n;
                            }else if(n.getName().contains(NodeName)&&NodeName.equals(NameMaster)){
                                return n;
                            }
                        }
                    }else{
                        if(n.getName().equals(NodeName)){
                            return n;
                        }else if(n.getName().contains(NodeName)&&NodeName.equals(NameMaster)){
                            return n;
                        }
                    }
                }        
            }      
        }
        return null; 
    }
    
    /**
     * Turns Java-style escapes in a regex string read from configuration into real characters, so
     * node.getEditRegex() can be used with String.matches.
     */
    public static String unescapeJavaString(String str){
        StringBuilder sbuild = new StringBuilder(str.length());
        int length = str.length();

        for (int i = 0; i < length; i++){
           char ch = str.charAt(i);

           // A plain character, or a backslash at the very end, is copied as it is.
           if (ch != '\\' || i + 1 >= length){
                sbuild.append(ch);
                continue;
           }

         char nextChar = str.charAt(i + 1);
         switch (nextChar)
           {
              case '\\':
                 sbuild.append('\\');
                 i++;
                 break;

              case 'b':
                 sbuild.append('\b');
                 i++;
                 break;

              case 'f':
                 sbuild.append('\f');
                 i++;
                 break;

              case 'n':
                 sbuild.append('\n');
                 i++;
                 break;

              case 'r':
                 sbuild.append('\r');
                 i++;
                 break;

              case 't':
                 sbuild.append('\t');
                 i++;
                 break;

              case '\'':
                 sbuild.append('\'');
                 i++;
                 break;

              case '"':
                 sbuild.append('"');
                 i++;
                 break;

              case 'u':
                 if (i + 5 < length)
                    {
                       String unicode = str.substring(i + 2, i + 6);
                       sbuild.append((char) Integer.parseInt(unicode, 16));
                       i += 5;
                    }
                 else
                    sbuild.append(ch);
                 break;

              // For an unknown escape such as "\d", only the backslash is appended here and i is
              // not advanced, so the next character is copied on the next pass, keeping "\d"
              // intact for the regex.
              default:
                 sbuild.append(ch);
                 break;
           }
      }
      return sbuild.toString();
    }
    
    /**
     * 将字符串转换为double类型
     * 
     * @param str 需要转换的字符串
     * @return 转换后的double值
     * @throws IllegalArgumentException 如果字符串无法转换为double
     */
    public static double convertStringToDouble(String str){
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid string format for double conversion: " + str, e);
        }
    }
    
    /**
     * Counts characters after the first '.', after parseDouble has confirmed the text is a number.
     * For example "3.140" gives 3, so trailing zeros count, and "12" gives 0.
     */
    public static int getDecimalPlaces(String value) throws NumberFormatException {

        // 检查字符串是否是合法的数字
        Double.parseDouble(value); // 这将抛出NumberFormatException如果不是合法的数字

        // 找到小数点的位置
        int index = value.indexOf('.');

        // 如果有小数点，返回小数位数
        if (index >= 0) {
            return value.length() - index - 1; // 计算小数点后的位数
        }
        return 0; // 没有小数点的情况
    }
    
    /**
     * An empty value is rejected before matching; otherwise the regex must match the whole string.
     */
    private static boolean isValidInteger(String value,String regex) {
        if(value.isEmpty()){
            return false;
        }
        return value.matches(regex);
    }
    
    /**
     * Only a lowercase "0x" prefix is accepted, so "0X1F" fails, and the digits after it must
     * match the hex regex.
     */
    private static boolean isValidHexadecimal(String value,String regex) {
        if (value.startsWith("0x")){
            if(value.substring(2).matches(regex)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Applies the first fraction-digit rule the node defines, in this order: exact count, maximum,
     * minimum, min-max pair, then the "valid" flag, which passes anything. With none of them
     * defined the value fails. For an exact count of 2, "1.50" passes and "1.5" fails.
     */
    private static boolean checkFractionDigits(String value,JTreeTextNode node) {
        try{
            // Non-numeric values, or a rule string that is not an integer, raise
            // NumberFormatException, which is caught below and returned as false.
            if(node.ifHasFractionDigits()){
                int decimalPlaces = getDecimalPlaces(value);
                int requiredFractionDigits = Integer.parseInt(node.getEditFractionDigits());
                if (decimalPlaces == requiredFractionDigits) {
                    return true;
                }
            }else if(node.ifHasMaxFractionDigits()){
                int decimalPlaces = getDecimalPlaces(value);
                int maxFractionDigits = Integer.parseInt(node.getMaxEditFractionDigits());
                if (decimalPlaces <= maxFractionDigits) {
                    return true;
                }
            }else if(node.ifHasMinFractionDigits()){
                int decimalPlaces = getDecimalPlaces(value);
                int minFractionDigits = Integer.parseInt(node.getMinEditFractionDigits());
                if (decimalPlaces >= minFractionDigits) {
                    return true;
                }
            }else if(node.ifHasMaxMinFractionDigits()){
                int decimalPlaces = getDecimalPlaces(value);
                int minFractionDigits = Integer.parseInt(node.geMaxtMinEditFractionDigits()[0]);
                int maxFractionDigits = Integer.parseInt(node.geMaxtMinEditFractionDigits()[1]);
                if (decimalPlaces >= minFractionDigits && decimalPlaces<=maxFractionDigits) {
                    return true;
                }
            }else if(node.ifHasValidFractionDigits()){
                return true;
            }
        }catch(NumberFormatException ex){
            ex.printStackTrace();
            return false;
        }
        return false;
    }
    
    /**
     * The value must match the float-or-integer regex first, and only then is it checked against
     * the node's fraction-digit rules.
     */
    private static boolean isValidFloat(String value,String regex,JTreeTextNode node) {
        if(!value.matches(regex)){
            return false;
        }else{
            if(!checkFractionDigits(value,node)){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Passes when the node has no regex; otherwise the unescaped regex must match the whole value.
     */
    private static boolean matchesCustomRegex(String value, JTreeTextNode node) {
        String dataRegex;
        if(node.ifHasRegExp()){
            dataRegex = GeneralPeriConfigUtil.unescapeJavaString(node.getEditRegex());
            return value.matches(dataRegex);
        }
        return true;
    }

    /**
     * Maps the range check onto the enum: passing gives LEGITIMATE, failing gives OUTOFRANGE, and
     * a NumberFormatException from a malformed number gives ILLEGAL.
     */
    private static EditReturnType evaluateValueRange(String value, JTreeTextNode node) {
        try {
            if (checkEditValueRange(value, node)) {
                return EditReturnType.LEGITIMATE;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return EditReturnType.ILLEGAL;
        }
        return EditReturnType.OUTOFRANGE;
    }
    
    /**
     * The value must start with lowercase "0x". The prefix is removed before the digits are
     * checked and before the range check, so the range check sees only the hex digits.
     */
    private static EditReturnType handleHexValue(String value, JTreeTextNode node, String regex16) {
        if (!value.toLowerCase().contains("0x") || !value.startsWith("0x")) {
            return EditReturnType.ILLEGAL;
        } else {
            value = value.substring(2);
            if (!value.matches(regex16)) {
                return EditReturnType.ILLEGAL;
            } else {
                return evaluateValueRange(value, node);
            }
        }
    }
    
    /**
     * A value failing the fraction-digit rules is ILLEGAL; otherwise the result comes from
     * evaluateValueRange.
     */
    private static EditReturnType validateAndCheckRange(String value, JTreeTextNode node) {
        try {
            if (checkFractionDigits(value, node)) {
                return evaluateValueRange(value, node);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return EditReturnType.ILLEGAL;
    }
    
    /**
     * An explicit ControlType takes priority; without one, the kind of value expected is inferred
     * from the node's default value and regex.
     */
    public static EditReturnType checkEditLegality(String value, JTreeTextNode node){
        String dataRegex;
        String DefaultValue= node.getDefaultValue();
        String regex16 = "[A-Fa-f0-9]+$"; //16进制正则
        String regexF_I = "^-?\\d+(\\.\\d+)?$"; //小数和整数的正则表达式
        String regexI= "^-?(?:[1-9]\\d*|0)$"; //整数的正则表达式
        String regexF = "^-?\\d*\\.\\d+$"; //小数的正则表达式

        // Each ControlType case checks the format first and only then the range, so a badly formed
        // value is ILLEGAL, never OUTOFRANGE.
        if(node.ifHasControlType()){
            String ControlType = node.getControlType();
            switch(ControlType){
                case "Int-Dec":
                    if(isValidInteger(value,regexI)){
                        return evaluateValueRange(value, node);
                    } 
                    return EditReturnType.ILLEGAL;
                case "Int-Hex":
                    // For "Int-Hex", "0x1F" passes the format check and "1F" is what the range
                    // check receives.
                    if(isValidHexadecimal(value,regex16)){
                        value = value.substring(2);
                        return evaluateValueRange(value, node);
                    }
                    return EditReturnType.ILLEGAL;
                case "Float":
                    if(isValidFloat(value,regexF_I,node)) {
                        return evaluateValueRange(value, node);
                    }
                    return EditReturnType.ILLEGAL;
                case "String":
                    if(matchesCustomRegex(value,node)){
                        return evaluateValueRange(value, node);
                    }
                    return EditReturnType.ILLEGAL;
                // An unrecognised ControlType falls out of the switch and reaches the OTHERILLEGAL
                // return.
                default:
                    break;

            }
        }else{
            // A default such as "0x10" makes the value be treated as hex, unless the node has its
            // own regex.
            if(DefaultValue.toLowerCase().contains("0x")  && !node.ifHasRegExp()){
                return handleHexValue(value,node,regex16);
            }else{
                // With a regex, both the default and the value must match it before the
                // fraction-digit and range checks run.
                if(node.ifHasRegExp()){
                    dataRegex = GeneralPeriConfigUtil.unescapeJavaString(node.getEditRegex());
                    if(!DefaultValue.matches(dataRegex)){
                        return EditReturnType.ILLEGAL;
                    }else if(!value.matches(dataRegex)){
                        return EditReturnType.ILLEGAL;
                    }else{
                        return validateAndCheckRange(value,node);
                    }
                }else{
                    // A decimal default such as "1.5" accepts either integer or decimal input, for
                    // example "2", and then applies the fraction-digit rules.
                    if(DefaultValue.matches(regexF)){

                        if(!value.matches(regexF_I)){
                            return EditReturnType.ILLEGAL;
                        }else{
                            return validateAndCheckRange(value,node);
                        }
                    }else if(DefaultValue.matches(regexI)){
                        // An integer default such as "10" requires an integer without leading
                        // zeros, so "010" is ILLEGAL; the fraction-digit rules are not applied
                        // here.
                        if(!value.matches(regexI)){
                            return EditReturnType.ILLEGAL;
                        }else{
                            return evaluateValueRange(value, node);
                        }
                    }else{
                        // Any other default goes through the fraction-digit rules, so a node that
                        // defines none of them returns ILLEGAL here.
                        return validateAndCheckRange(value,node);
                    }
                }
            }
        }
        // Reached only by the unrecognised-ControlType case, because every other path returns
        // earlier.
        return EditReturnType.OTHERILLEGAL;
    }
    
    /**
     * Empty values always fail. The node's range kind picks the branch: a list of min-max ranges,
     * single min and max bounds, or neither, and in each case the byte length is checked as well.
     */
    public static boolean checkEditValueRange(String value, JTreeTextNode node){
        int tempValueLength;
        if(value.isEmpty()){
            return false;
        }else if(node.ifHasMinMaxRange()){
            if(checkMinMaxRange(value,node)){
                if(value.toLowerCase().startsWith("0x")) {
                    value= value.substring(2);
                    tempValueLength = value.getBytes().length;
                }else{
                    tempValueLength = value.getBytes().length;
                }
                return checkStringLengthRange(tempValueLength,node);
            }else{
                return false;
            }
        }else if(node.ifHasValidMinMaxRange()){
            BigDecimal tempValue = null;
            try {
                if (node.ifHasMax() || node.ifHasMin()) {
                    tempValue = parseValueToBigDecimal(value,
                            node.getDefaultValue().toLowerCase().contains("0x"));
                }
            } catch (IllegalArgumentException e) {
                System.out.println("无法将字符串解析为数值：" + value + "，将进行字符串长度检查。");   
                tempValueLength = value.getBytes().length;
                
                return checkStringLengthRange(tempValueLength, node);
            }
            // The byte length is taken after removing any "0x" prefix, matching the other two
            // branches.
            if(value.toLowerCase().startsWith("0x")) {
                value= value.substring(2);
                tempValueLength = value.getBytes().length;
            }else{
                tempValueLength = value.getBytes().length;
            }
            if (tempValue != null) {
                if(checkNumericRange(tempValue, node)&&checkStringLengthRange(tempValueLength, node)){
                    return true;
                }else{
                    return false;
                }
            } else {
                return checkStringLengthRange(tempValueLength, node);
            }
        }else{
            // In this branch the node has no min-max range list, so checkMinMaxRange returns true
            // at once and only the byte-length rules decide the result.
            if(checkMinMaxRange(value,node)){
                if(value.toLowerCase().startsWith("0x")) {
                    value= value.substring(2);
                    tempValueLength = value.getBytes().length;
                }else{
                    tempValueLength = value.getBytes().length;
                }
                return checkStringLengthRange(tempValueLength,node);
            }else{
                return false;
            }          
        }
    }
    
    /**
     * Parses a value to BigDecimal: as base-16 integer digits, with an optional "0x", when isHex
     * is set, and otherwise as a decimal. For example "0x1F" gives 31. A null, empty or malformed
     * value raises IllegalArgumentException.
     */
    private static BigDecimal parseValueToBigDecimal(String value, boolean isHex){
        // 解析数值的逻辑，支持十六进制和十进制
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Value cannot be null or empty");
        }
        try {
            if (isHex) {
                if (value.toLowerCase().startsWith("0x")) {
                    value = value.substring(2);
                }
                return new BigDecimal(new BigInteger(value, 16));
            } else {
                return new BigDecimal(value);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number format for value: " + value, e);
        }
    }

    // 检查数值是否在范围内
    private static boolean checkNumericRange(BigDecimal tempValue, JTreeTextNode node){
        if (tempValue == null) {
            throw new IllegalArgumentException("tempValue cannot be null");
        }

        BigDecimal editMax = null;
        BigDecimal editMin = null;

        try {
            // A missing, empty or "/" bound means there is no limit on that side. Both limits are
            // inclusive, and a bound that cannot be parsed makes the check fail.
            if (node.ifHasMax()) {
                String maxStr = node.getMaxStr();
                if(maxStr != null && !maxStr.isEmpty() && !maxStr.equals("/")){
                    editMax = parseValueToBigDecimal(maxStr,maxStr.trim().toLowerCase().startsWith("0x"));
                }
            }
            if (node.ifHasMin()) {
                String minStr = node.getMinStr();
                if(minStr != null && !minStr.isEmpty() && !minStr.equals("/")){
                    editMin = parseValueToBigDecimal(minStr,minStr.trim().toLowerCase().startsWith("0x"));
                }
            }
        } catch (IllegalArgumentException e) {
            // 打印错误信息
            System.err.println("Error parsing range boundaries: " + e.getMessage());
            return false;
        }

        if (editMax != null && tempValue.compareTo(editMax) > 0) {
            return false;  // 数值大于最大值
        }
        if (editMin != null && tempValue.compareTo(editMin) < 0) {
            return false;  // 数值小于最小值
        }

        return true;
    }
    
    /**
     * Passes if the value falls inside any one of the node's ranges, where "*" leaves that side
     * open. With ranges [0,7] and [16,*], the value 10 fails both and the value 20 passes the
     * second.
     */
    private static boolean checkMinMaxRange(String value, JTreeTextNode node) {
        if (!node.ifHasMinMaxRange()) {
            return true; // 范围检查不适用，返回true
        }

        if (!node.ifHasValidMinMaxRange()) {
            return false; // 范围设置错误，返回false
        }
        
        // The value is read as hex when it has a "0x" prefix or the default contains "0x", so "10"
        // with default "0x00" means 16. Each bound is read as hex only when it carries its own
        // "0x" prefix.
        boolean isHex = value.toLowerCase().startsWith("0x") 
                        || node.getDefaultValue().toLowerCase().contains("0x");
        boolean minOk, maxOk; // 指示是否满足最小或最大值
        BigDecimal tempValue;
        try {
           tempValue = parseValueToBigDecimal(value, isHex); // 使用自定义解析方法 
        } catch (IllegalArgumentException e) {
            return false; // 解析错误，返回false
        }
        // An unparseable bound in any range ends the whole check with false, even when a later
        // range would have matched.
        List<String[]> ranges = node.getParsedMinMaxRanges();

        // 检查每个范围
        for (String[] range : ranges) {
            String minStr = range[0];
            String maxStr = range[1];

            minOk = true;
            maxOk = true;

            // 检查最小值是否满足
            if (!minStr.equals("*")) {
                try {
                    BigDecimal minVal = parseValueToBigDecimal(minStr, minStr.toLowerCase().startsWith("0x"));
                    minOk = tempValue.compareTo(minVal) >= 0; // 当前值需大于等于最小值
                } catch (IllegalArgumentException e) {
                    return false; // 解析最小值失败，返回false
                }
            }

            // 检查最大值是否满足
            if (!maxStr.equals("*")) {
                try {
                    BigDecimal maxVal = parseValueToBigDecimal(maxStr, maxStr.toLowerCase().startsWith("0x"));
                    maxOk = tempValue.compareTo(maxVal) <= 0; // 当前值需小于等于最大值
                } catch (IllegalArgumentException e) {
                    return false; // 解析最大值失败，返回false
                }
            }

            // 如果当前值满足此范围的条件，则返回true
            if (minOk && maxOk) {
                return true; // 满足此范围，返回true
            }
        }
        // 如果所有范围都不满足，则返回false
        return false; // 所有范围都不满足，返回false
    }
    
    /**
     * Fails at once unless the node declares its length rules valid. Then it applies a fixed
     * length, or a min-max pair, or separate optional maximum and minimum limits, in that order of
     * preference, and with none of them set any length passes.
     */
    private static boolean checkStringLengthRange(int tempValueLength, JTreeTextNode node){
        
        if(!node.ifHasValidStrLength()){
            return false;
        }
        
        if(node.ifHasStrLength()){
            int fixedLength = Integer.parseInt(node.getEditByteLength());
            if(tempValueLength!=fixedLength){
                return false;
            }
        }else if(node.ifHasMaxMinStrLength()){
            String[] lengthBounds = node.geMaxtMinEditByteLength();
            int minByteLength = Integer.parseInt(lengthBounds[0]);
            int maxByteLength = Integer.parseInt(lengthBounds[1]);
            if (tempValueLength < minByteLength || tempValueLength > maxByteLength) {
                return false;
            }
        }else{
            // Each limit stays null when the node does not define it, so only the limits that
            // exist are checked.
            Integer maxByteLength = node.ifHasMaxStrLength() ? Integer.parseInt(node.getMaxEditByteLength())
                    : null;
            Integer minByteLength = node.ifHasMinStrLength() ? Integer.parseInt(node.getMinEditByteLength())
                    : null;
            if ((maxByteLength != null && tempValueLength > maxByteLength) || (minByteLength != null && tempValueLength < minByteLength)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True only when every character is a digit, so "-5" and "1.5" are false, and an empty string
     * is true because the loop never runs.
     */
    public static boolean isNumeric(String str){ //可以检查正数
        for (int i = str.length(); --i >= 0;) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Collects invalid values for each configured peripheral that has both a global tree and a
     * parameter object, grouped by peripheral. The result is true only when periParaInvalidMap is
     * empty after the scan, which also counts any entries the caller put in before the call.
     */
    public boolean CheckPeriConfigValuesLegality(Map<String, Map<String, String>> periParaInvalidMap) {
        boolean IfAllLegal = false;  // 初始化全部合法标志位
        String peri;
        AbstractJTreeNode PeriParaTree;
        Map<String, String> invalidMap;
        
        for (Map.Entry<String, Map<String, NodeStruct>> entry : GlobalVariables.getInstance().PeripheralConfigObjMap.entrySet()) {
            peri = entry.getKey();  // 外层map的键
            // Peripherals without a global tree are skipped, and so are those without a parameter
            // object.
            if (!GlobalVariables.getInstance().PeriParaTreeObj.containsKey(peri)) continue;
            // 如果包含此外设配置，获取配置树
            if (GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(peri)) {
                PeriParaTree = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(peri).PeriParaTreeApply;
                invalidMap = new HashMap<>();

                // 遍历节点检测非法值
                DetectIllegalValuesTraverseTree(PeriParaTree, invalidMap);

                if (invalidMap.size() != 0) {
                    periParaInvalidMap.put(peri, invalidMap);  // 如果存在非法值，放入外层Map
                }
            }
        }
        // A peripheral with no invalid values adds no entry, so an empty map means everything
        // checked is legal.
        if(periParaInvalidMap.size()==0) IfAllLegal = true;
        return IfAllLegal;
    }
    
    /**
     * Removes the maps' entries for each tab of the middleware, because its trees are stored under
     * tab keys rather than under the module name.
     */
    public void ClearMiddleWareAllGlobalVars(String periName)
    {
        LinkedHashMap<String,PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(periName);
        for (String key : TabList.keySet())
        {
            GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.remove(key);
            GlobalVariables.getInstance().PeriParaTreeObj.remove(key);
        }
    }
    
    /**
     * Resets each tab of the middleware to its XML defaults, in both the applied tree and the
     * global tree. Every tab key must have a parameter object.
     */
    public void ClearPeriMiddleWarerUserConfigVars(String periName)
    {
        LinkedHashMap<String,PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(periName);
        for(String key : TabList.keySet())
        {
            traverseCopyTreeNodeNoUI(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(key).PeriParaTreeApply,
                    GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(key).PeriParaTreeXml);
            traverseCopyTreeNodeNoUI(GlobalVariables.getInstance().PeriParaTreeObj.get(key),
                    GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(key).PeriParaTreeXml);       
        }
    }

    
     /**
     * 递归遍历树结构，检测所有可见节点是否包含非法值。
     * @param periParaTree 配置树的当前节点
     * @param invalidMap 用于存储非法节点的Map
     */
    private void DetectIllegalValuesTraverseTree(AbstractJTreeNode periParaTree, Map<String, String> invalidMap) {
        AbstractJTreeNode ChildNode;
        String value,GroupName,NodePath;
        
        // 判断当前节点是否为null，若为null直接返回
        if (periParaTree == null) return;
        
        // 递归遍历所有子节点
        if (periParaTree.getChildCount() >= 0) {
            for (int i = 0; i < periParaTree.getChildCount(); i++) {
                // Children are checked in order, and an invisible child is skipped together with
                // its subtree.
                ChildNode = (AbstractJTreeNode)periParaTree.getChildAt(i);

                // 检查子节点是否可见，如果不可见则跳过
                if (!ChildNode.isVisible()) {
                    continue;
                }

                // 标记当前节点值是否非法
                boolean IfIllegal = false;
                // 获取当前节点的值
                value = ChildNode.getValue();
                // 处理编辑类型节点
                if(ChildNode.getType() == ConstantsUtil.ControlType.Edit.ordinal()){
                    // 如果值的检查结果是非法，标记为非法
                    if(checkEditLegality(value,(JTreeTextNode)ChildNode) != EditReturnType.LEGITIMATE || ChildNode.isError()){
                        // An edit node is invalid if its text fails checkEditLegality in any way,
                        // including OUTOFRANGE, or if the node has its error flag set; other node
                        // types count as invalid only through the error flag.
                        IfIllegal = true;
                    }
                }else if(ChildNode.isError()){
                    IfIllegal = true;
                } 
                
                // 如果当前节点值为非法，添加到非法Map中
                if (IfIllegal) {
                    // The key is the group path plus the node name. For example "Baud" under
                    // "Basic" is stored as "Basic##Baud" together with its current value.
                    GroupName = null;
                    // 获取节点的Group名称（可能是逻辑分组）
                    GroupName = GetGroupName(ChildNode, GroupName);
                    // 构建节点的完整路径名称
                    NodePath = GroupName + "##" + ChildNode.getName();
                    // 存储非法值到Map中
                    invalidMap.put(NodePath, value);
                }
                
                // 递归检查子节点
                DetectIllegalValuesTraverseTree(ChildNode, invalidMap);
            }
        }
    }
    
    /**
     * Finds where the global tree differs from the applied tree, taking the values from the global
     * tree, and runs the cross-peripheral conflict rules for each difference. If either tree is
     * missing, nothing runs.
     */
    public void executeCrossPeriConflictBaseConfig(String periName)
    {
        Map<String, String> periConfiInfo = new HashMap<>();
        
        if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey(periName) 
            && GlobalVariables.getInstance().PeriParaTreeObj.containsKey(periName))
        {
            // The applied tree is passed as the source and the global tree as the comparison, so
            // the recorded values come from the global tree.
            CompareGeneralPeriPara(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(periName).PeriParaTreeApply, 
                    GlobalVariables.getInstance().PeriParaTreeObj.get(periName), periConfiInfo);
        }
        
        for (Entry<String, String> entry : periConfiInfo.entrySet()) {
            
            String itemName = entry.getValue();
            String key = entry.getKey();
            String[] parts = key.split("##"); // 以"##"分割字符串
            // Splits the path the same way as in LoadAllGlobalVars: "Basic##Mode##Baud" gives
            // group "Basic##Mode" and control "Baud", and a path with a single part is skipped.
            if (parts.length >= 2) {
                String controlName = parts[parts.length - 1]; // 最后一部分为 ControlName
                StringBuilder groupNameBuilder = new StringBuilder(); // 用于构建 GroupName
                for (int i = 0; i < parts.length - 1; i++) {
                    groupNameBuilder.append(parts[i]); // 拼接非最后部分
                    if (i < parts.length - 2) { // 如果不是最后一个分组部分，添加 "##"
                        groupNameBuilder.append("##");
                    }
                }
                String groupName = groupNameBuilder.toString(); // 转换为字符串
                ConflictExecute.crossPeriConflictExecuteByPeriConfig(periName, groupName, controlName, itemName, true);
            } 
        }
    }
    
    
    /**
     * Refreshes the RCU clock view when one exists, initialises RCU conflicts and re-runs the
     * privilege pass over the RCU applied tree. It is called at the start of
     * StoreGeneralPeriParaConfigInfo, before the diff is taken.
     */
    public void CheckSpecialPeriPrivilege(){        
        if(RCUTreeView.getInstance()!=null){
            RCUTreeView.getInstance().UpdateView(false);
        }
        ConflictExecute.initPeriConfigConflict("RCU");
        if(GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.containsKey("RCU")){
            CheckTreeNodePrivilege("RCU", GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get("RCU").PeriParaTreeApply);
        }
    }
}
