/*
 * Reads two GPIO description XML files into shared static tables. parseGPIOUIXML fills the
 * id-to-name column index and the list of configuration controls. parseGPIOXML turns each child of
 * the root into a GPIOConfigInfo holding a default, a source list and rules, and stores it in the
 * caller's map. Source parsing also records a content-to-value lookup in GPIOConfigUtil. A rule's
 * Relation is parsed one of two ways, chosen by the static isNewCondition flag. parseGPIOXML sets
 * that flag from the root Version attribute before any rule is read.
 */
package com.cyralix.periconfigview.xmlparse;

import com.cyralix.conflict.baseinfo.ConditionInfo;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.conflict.baseinfo.NewRelationGroup;
import com.cyralix.conflict.xmlparse.NewConditionXmlParse;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIOConfigCtrlStruct;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIOConfigInfo;
import com.cyralix.periconfigview.baseinfo.systemperi.GPIORulesStruct;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.venustool.gpio.GPIOInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class GPIOConfigXMLParse
{
    /**
     * Child tag names read under each configuration item; parseGPIOXML ignores children with any
     * other name.
     */
    private static final String NODE_DEFAULT = "Default";
    private static final String NODE_SOURCE = "Source";
    private static final String NODE_RULES = "Rules";

    private static final String SOURCE_VALUE = "Value";
    private static final String SOURCE_CONTENT = "Content";

    private static final String RULE_MODULE = "ModuleNameStr";
    private static final String RULE_SIGNAL = "SignalOnPin";
    private static final String RULE_ITEMS = "Items";
    private static final String RULE_RELATION = "Relation";
    private static final String RULE_VALUE = "Value";
    private static final String RULE_RELANAME = "Name";

    /**
     * Attribute names and XPath expressions used by parseGPIOUIXML; both paths are resolved
     * relative to the document's root element.
     */
    private static final String CONFIG_COLUMN = "column";
    private static final String CONFIG_ID = "id";
    private static final String CONFIG_NAME = "name";
    private static final String CONFIG_TYPE = "type";
    private static final String CONFIG_HEADER_PATH = "Table/Header";
    private static final String CONFIG_CONFIG_PATH = "Configuration";

    /**
     * Shared between parseGPIOXML, which sets it per file, and GPIORulesProcess, which reads it.
     * Rules are only interpreted correctly while the file that set it is being parsed.
     */
    private static boolean isNewCondition = false;
    
    //不解析外部实体，防止XXE
    private static void disableExternalEntities(SAXReader saxReader) throws SAXException
    {
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Also stops the non-validating parser from fetching an external DTD. All three features
        // must be set before read is called.
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    
    /**
     * Fills GPIOInfoUtil.mapGPIOConfigObjsIndex from the Table/Header column elements, then
     * appends one GPIOConfigCtrlStruct per child of Configuration to
     * GPIOConfigUtil.lstConfigControls.
     */
    public static void parseGPIOUIXML(String uiPath)
    {
        SAXReader saxReader = new SAXReader();
        try
        {
            File uifile = new File(uiPath);
            // A missing file returns silently and leaves both shared collections unchanged.
            if(!uifile.exists())
                return;
            
            disableExternalEntities(saxReader);
            Document uiDoc = saxReader.read(new File(uiPath));
            Element uiDocRootElm = uiDoc.getRootElement();

            Element headerElm = (Element)uiDocRootElm.selectSingleNode(CONFIG_HEADER_PATH);
            List<Element> lstColumn = headerElm.elements(CONFIG_COLUMN);
            Iterator<Element> it = lstColumn.iterator();
            while(it.hasNext())
            {
                Element columnElm = it.next();
                String id = columnElm.attributeValue(CONFIG_ID);
                String name = columnElm.attributeValue(CONFIG_NAME);
                GPIOInfoUtil.mapGPIOConfigObjsIndex.put(id, name);//根据id索引找到Name
            }
            
            Element NodeConfig = (Element)uiDocRootElm.selectSingleNode(CONFIG_CONFIG_PATH);
            // Every child of Configuration becomes a control, whatever its tag name. An absent
            // type, id or name attribute is stored as null.
            List<Element> lstControl = NodeConfig.elements();
            Iterator<Element> it1 = lstControl.iterator();
            while(it1.hasNext())
            {
                Element ctrlElm = it1.next();
                String type = ctrlElm.attributeValue(CONFIG_TYPE);
                String id = ctrlElm.attributeValue(CONFIG_ID);
                String name = ctrlElm.attributeValue(CONFIG_NAME);
                
                GPIOConfigCtrlStruct control = new GPIOConfigCtrlStruct();
                control.setId(id);
                control.setType(type);
                control.setName(name);
                
                // Nothing here clears the list first, so parsing the same file twice adds each
                // control twice.
                GPIOConfigUtil.lstConfigControls.add(control);
            }
        } catch (Exception e)
        {
            // Anything thrown, such as a missing Header or Configuration node, is only logged.
            // Entries added before the failure stay in the shared collections.
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }
    }
    
    /**
     * Parses one GPIO configuration file. Each child of the root becomes one GPIOConfigInfo, keyed
     * in GPIOConfigInfoMap by the child's tag name.
     */
    public static void parseGPIOXML(String filePath, Map<String, GPIOConfigInfo> GPIOConfigInfoMap)
    {
        SAXReader saxReader = new SAXReader();
        try
        {
            File file = new File(filePath);
            if(!file.exists())
                return;
            
            disableExternalEntities(saxReader);
            Document document = saxReader.read(new File(filePath));
            Element rootElm = document.getRootElement();
            // Reset for every file, so a V2.0 file parsed earlier cannot make this file's rules
            // use the nested-condition parser.
            isNewCondition = false;
            if(rootElm.attributeCount() > 0)
            {
                String versionStr = rootElm.attributeValue("Version");
                // Only the exact string V2.0 selects the new condition format; any other Version
                // value, or none, keeps the older PrivilegeInfos format.
                if(versionStr != null &&versionStr.equals("V2.0"))
                {
                    isNewCondition = true;
                }
            }
            
            List<Element> lstGPIOConfig = rootElm.elements();
            Iterator<Element> it = lstGPIOConfig.iterator();
            while (it.hasNext())
            {
                // For example, a root child named Mode becomes the map entry Mode, built from its
                // Default, Source and Rules children.
                Element configInfoElm = it.next();          
                String strConfigInfoName = configInfoElm.getName();          
                List<Element> lstConfigInfo = configInfoElm.elements();
                
                GPIOConfigInfo GPIOInfo = new GPIOConfigInfo();
                Iterator<Element> iterator = lstConfigInfo.iterator();
                while(iterator.hasNext())
                {
                    Element elmObject = iterator.next();
                    String strNodeName = elmObject.getName();
                    
                    if(strNodeName.equals(NODE_DEFAULT))
                    {                       
                        String strDefaultValue = elmObject.getText();
                        GPIOInfo.setDefault(strDefaultValue);
                    }
                    else if(strNodeName.equals(NODE_SOURCE))
                    {
                        GPIOSourceProcess(elmObject, GPIOInfo);
                    }
                    else if(strNodeName.equals(NODE_RULES))
                    {
                        GPIORulesProcess(elmObject, GPIOInfo);
                    }
                }
                
                // Map.put replaces an existing entry, so a later item with the same tag name
                // overrides the earlier one.
                GPIOConfigInfoMap.put(strConfigInfoName, GPIOInfo);
            }
        } catch (Exception e)
        {
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }
    }
    
    /**
     * Each child of the Source element is one sample. Every Content text goes into the item's
     * source list in document order, and each sample also maps its Content to its Value in
     * GPIOConfigUtil.GPIOXMLCodeDefineMap.
     */
    private static void GPIOSourceProcess(Element Elm, GPIOConfigInfo GPIOInfo)
    {
        List<Element> lstSample = Elm.elements();
        List<String> lstSource = new ArrayList<String>();
        Iterator<Element> it = lstSample.iterator();
        while(it.hasNext())
        {
            Element elmSample = it.next();
            List<Element> lstChildNode = elmSample.elements();
            
            // Reset for each sample, so a sample without a Value child maps its Content to an
            // empty string rather than to the previous sample's value.
            String strValue = "";
            String strContent = "";           
            Iterator<Element> itr = lstChildNode.iterator();
            while(itr.hasNext())
            {
                Element elmObject = itr.next();
                String nodeName = elmObject.getName();
                
                if(nodeName.equals(SOURCE_VALUE))
                {
                    strValue = elmObject.getText();
                }
                else if(nodeName.equals(SOURCE_CONTENT))
                {
                    strContent = elmObject.getText();
                    // If a sample holds several Content children, all of them are added to the
                    // list, but only the last one reaches the lookup map.
                    lstSource.add(strContent);
                }
            }
            
            // For example, a sample with Value 0x01 and Content Output adds Output to the list and
            // maps Output to 0x01. A later sample with the same Content overwrites that mapping.
            GPIOConfigUtil.GPIOXMLCodeDefineMap.put(strContent, strValue);//根据content索引得到枚举值
        }
        
        GPIOInfo.setSource(lstSource);
    }
    
    /**
     * Each child of Rules becomes one GPIORulesStruct, filled from its ModuleNameStr, SignalOnPin,
     * Items, Relation and Value children and appended to the item's rules.
     */
    private static void GPIORulesProcess(Element Elm, GPIOConfigInfo GPIOInfo)
    {
        List<Element> lstRules = Elm.elements();
        Iterator<Element> it = lstRules.iterator();
        while(it.hasNext())
        {
            Element elmRule = it.next();
            List<Element> lstInfo = elmRule.elements();
            
            GPIORulesStruct Rule = new GPIORulesStruct() ;
            Iterator<Element> itInfo = lstInfo.iterator();
            while(itInfo.hasNext())
            {
                Element elmInfo = itInfo.next();               
                String nodeName = elmInfo.getName();
                // Children are handled in document order. This matters because the Relation branch
                // reads Rule.getModule(), which only holds the XML value if ModuleNameStr came
                // first.
                if(nodeName.equals(RULE_MODULE))
                    Rule.setModule(elmInfo.getText());
                else if(nodeName.equals(RULE_SIGNAL))
                    Rule.setSignal(elmInfo.getText());
                else if(nodeName.equals(RULE_ITEMS))
                {
                    List<Element> lstItem = elmInfo.elements();
                    Iterator<Element> itItem = lstItem.iterator();
                    while(itItem.hasNext())
                    {
                        Element elmItem = itItem.next();
                        Rule.addItems(elmItem.getText());
                    }
                }
                else if(nodeName.equals(RULE_RELATION))
                {   
                    String TypeName = elmInfo.attributeValue(RULE_RELANAME);
                    
                    ConflictGroupInfo GroupInfoObj = new ConflictGroupInfo();   
                    // Version V2.0 files hand the whole Relation element to NewConditionXmlParse
                    // and mark the group with condition type 1. Older files keep the Name
                    // attribute as the group type, use condition type 0, and read PrivilegeInfos
                    // lists instead.
                    if(isNewCondition)
                    {
                        NewRelationGroup NestConditionGroupObj = NewConditionXmlParse.ParseNewConditionRelationNode(elmInfo);
                        GroupInfoObj.setConditionType(1);
                        GroupInfoObj.setNestConditionGroupObj(NestConditionGroupObj);
                    }
                    else
                    {
                        GroupInfoObj.setType(TypeName);
                        GroupInfoObj.setConditionType(0);
                        ParsePrivilegeInfosList(Rule.getModule(), elmInfo, GroupInfoObj);
                    }
                    
                    // A rule with several Relation children builds a fresh group for each one, and
                    // the last group is the one passed to setGroupInfoObj.
                    Rule.setGroupInfoObj(GroupInfoObj);
                }
                else if(nodeName.equals(RULE_VALUE))
                    Rule.setValue(elmInfo.getText());
            }
            
            GPIOInfo.addRules(Rule);
        }
    }
        
    /**
     * Appends one inner list to the group's conditions list for each PrivilegeInfos child of the
     * Relation. Each inner list holds one ConditionInfo per PrivilegeUser, with the rule's module
     * as PeriName and type Item.
     */
    private static void ParsePrivilegeInfosList(String PeriName,Element elmRelation,ConflictGroupInfo GroupInfoObj)
    {
        List<List<ConditionInfo>> UserList = GroupInfoObj.getConditionsList();
    
        List<Element> PrivilegeInfosList = elmRelation.elements("PrivilegeInfos");  
        Iterator<Element> itPrivilegeInfos = PrivilegeInfosList.iterator();  
        while(itPrivilegeInfos.hasNext())  
        {
            Element elmPrivilegeInfos = itPrivilegeInfos.next(); 
            List<Element> PrivilegeUserList = elmPrivilegeInfos.elements("PrivilegeUser");  
            // For example, a PrivilegeInfos element with two PrivilegeUser children adds one inner
            // list holding two ConditionInfo objects.
            List<ConditionInfo> UList = new ArrayList<ConditionInfo>();
            Iterator<Element> itPrivilegeUser = PrivilegeUserList.iterator();  
            while(itPrivilegeUser.hasNext())  
            {  
                Element elmPrivilegeUser = itPrivilegeUser.next();   
                ConditionInfo PrivilegeUserObj = new ConditionInfo();  
                PrivilegeUserObj.setPeriName(PeriName);
                PrivilegeUserObj.setType("Item");
                
                Iterator<Attribute>  itAttribute = elmPrivilegeUser.attributeIterator();    
                while(itAttribute.hasNext())  
                {    
                    Attribute attribute = itAttribute.next();    
                    String attributeName = attribute.getName();    
                    String attributeValue = attribute.getText();
                    // Attributes with an empty value are skipped, so they never reach
                    // setAttrValue. Every other attribute is copied by name, whatever the name is.
                    if(attributeValue.equals(""))
                        continue;   
                    
                    PrivilegeUserObj.setAttrValue(attributeName, attributeValue);
                }    
                UList.add(PrivilegeUserObj);
            }
            
            UserList.add(UList);    
        }
        // The list obtained from getConditionsList is extended in place and then passed back
        // through the setter.
        GroupInfoObj.setConditionsList(UserList);      
    }
}
