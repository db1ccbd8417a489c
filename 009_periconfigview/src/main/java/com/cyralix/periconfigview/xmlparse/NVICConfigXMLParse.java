/*
 * Builds an NVICConfigStruct from an NVIC configuration XML file: ParameterGroup elements become
 * NVICParameterGroupNode objects, their Parameter children become ParameterNode objects, and
 * PossibleValue children fill each parameter's value map. When the root has addInfo="true", a
 * companion file named after the main one is loaded first. Any group or parameter carrying a Ref
 * attribute is then replaced by the matching element from that companion file. The companion root
 * and its flag are static fields that initAddInfoXmlInfo sets before any group is parsed, and that
 * the two lookup methods read. A missing main file yields an empty struct. Parse errors are
 * logged, and whatever was filled before the error is returned.
 */
package com.cyralix.periconfigview.xmlparse;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.venustool.baseinfo.nvic.NVICConfigStruct;
import com.cyralix.venustool.baseinfo.nvic.NVICParameterGroupNode;
import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class NVICConfigXMLParse
{
    //Parameter Group
    private static final String XML_PARAMETEREGROUPNODE = "ParameterGroup";
    //Parameter
    private static final String XML_PARAMETERENODE = "Parameter";
    //key
    private static final String ADDXML_KEY = "key";
    //PeriName
    private static final String ATTRIBUTES_PERINAME = "PeriName";
    //Contexts
    private static final String ATTRIBUTES_CONTEXTS = "Contexts";
    //Content
    private static final String ATTRIBUTES_CONTENT = "Content";
    //DefaultValue
    private static final String ATTRIBUTES_DEFAULTVALUE = "DefaultValue";
    //Max
    private static final String ATTRIBUTES_MAX = "Max";
    //Min
    private static final String ATTRIBUTES_MIN = "Min";
    //GroupName
    private static final String ATTRIBUTES_GROUPNAME = "GroupName";
    //Name
    private static final String ATTRIBUTES_NAME = "Name";
    //Type
    private static final String ATTRIBUTES_TYPE = "Type";
    //Value
    private static final String ATTRIBUTES_VALUE = "Value";
    //PossibleValue
    private static final String XML_POSSIBLEVALUENODE = "PossibleValue";
    //Ref
    private static final String ATTRIBUTES_REF = "Ref";
    
    /**
     * Root of the companion AddInfo document. It stays null when that file is absent or fails to
     * parse, and then no Ref is resolved.
     */
    private static Element addInfoXmlRootNode = null;
    /**
     * True only while parsing a main file whose root has addInfo="true". Both Ref lookups return
     * null when it is false.
     */
    private static boolean xmlHasAddInfo = false;
    
    //不解析外部实体，防止XXE
    private static void disableExternalEntities(SAXReader saxReader) throws SAXException
    {
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
        
    @SuppressWarnings("unchecked")
    public static NVICConfigStruct parseNVICConfigXML(String filePath)
    {
        // Created before the existence check, so callers always receive a non-null struct, even if
        // it is empty.
        NVICConfigStruct NVICObj = new NVICConfigStruct();
        
        File files = new File(filePath);
        if(!files.exists())
            return NVICObj;
        
        SAXReader saxReader = new SAXReader();
        try
        {  
            disableExternalEntities(saxReader);
            Document document = saxReader.read(new File(filePath));  
            Element rootElm = document.getRootElement();   
            
            // Must run before PraseParameterGroup, because the Ref lookups depend on the static
            // state it sets.
            initAddInfoXmlInfo(rootElm, filePath);
            
            List ParameterGroupNodeList = rootElm.elements(XML_PARAMETEREGROUPNODE);
            PraseParameterGroup(NVICObj, ParameterGroupNodeList);  
 
        } catch (Exception e)
        {
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }
        
        return NVICObj;
    }
    
    @SuppressWarnings("unchecked")
    private static void PraseParameterGroup(NVICConfigStruct nVICObj, List<Element> lstNode)
    {
        Iterator<Element> it = lstNode.iterator();    
        while(it.hasNext())  
        {   
            NVICParameterGroupNode ParameterGroupObj = new NVICParameterGroupNode();     
            Element elm = it.next();  
            
            String ref = elm.attributeValue(ATTRIBUTES_REF);
            if(ref != null)
            {
                Element elmRef = getRefParaGroupInAddInfo(ref);
                if(elmRef != null)
                    elm = elmRef;
            }
            String ParameterGroupName = elm.attributeValue(ATTRIBUTES_NAME);  
                        
            if(ParameterGroupName != null)
            {
                ParameterGroupObj.setName(ParameterGroupName);            
                List ParameterNodeList = elm.elements(XML_PARAMETERENODE);  
                PraseParameter(ParameterGroupObj, ParameterNodeList);
                String PeriName = elm.attributeValue(ATTRIBUTES_PERINAME);
                if(ParameterGroupName != null && PeriName != null)
                {
                    if(PeriName.contains(","))
                    {
                        // PeriName is split on commas without trimming. For example, UART0,UART1
                        // adds UART0 and UART1, while UART0, UART1 adds UART0 and " UART1".
                        String[] str = PeriName.split(",");
                        for(int x=0;x<str.length;x++)
                        {
                            ParameterGroupObj.putPeriNameList(str[x]);
                        }
                    }
                    else
                        ParameterGroupObj.putPeriNameList(PeriName);
                }
                
                String DefauleValue = elm.attributeValue(ATTRIBUTES_DEFAULTVALUE); 
                if(DefauleValue != null)
                {
                    // The default also becomes the group's starting value.
                    ParameterGroupObj.setDefaultValue(DefauleValue);  
                    ParameterGroupObj.setValue(DefauleValue);
                }
                String Max = elm.attributeValue(ATTRIBUTES_MAX);
                if(Max != null)
                {
                    // A non-numeric Max or Min makes Integer.parseInt throw. That abandons this
                    // and all remaining groups, and the exception is logged by parseNVICConfigXML.
                    ParameterGroupObj.setMax(Integer.parseInt(Max));  
                }
                String Min = elm.attributeValue(ATTRIBUTES_MIN); 
                if(Min != null)
                {
                    ParameterGroupObj.setMin(Integer.parseInt(Min)); 
                }
                String Content = elm.attributeValue(ATTRIBUTES_CONTENT); 
                if(Content != null)
                {
                    ParameterGroupObj.setContent(Content);
                }else{
                    // Without a Content attribute, the group's display content falls back to its
                    // Name.
                    ParameterGroupObj.setContent(ParameterGroupName);
                }
                ParameterGroupObj.setContextGroups(parseContexts(elm.attributeValue(ATTRIBUTES_CONTEXTS)));
                
                // Groups are only stored after all their parameters are parsed, so a group that
                // fails midway is never added.
                nVICObj.putNVICParameterGroupInfo(ParameterGroupName, ParameterGroupObj);
            }
        }
    }   
    
    /**
     * Turns the Contexts attribute into groups: commas separate groups, and vertical bars separate
     * members within a group. Members are trimmed, blanks and repeats inside a group are dropped,
     * and groups left empty are omitted. For example, "A|B,C|C| " gives [[A, B], [C]]. A null or
     * blank input gives an empty list.
     */
    private static List<List<String>> parseContexts(String contexts) {
        List<List<String>> groups = new ArrayList<>();
        if (contexts == null || contexts.trim().isEmpty()) {
            return groups;
        }
        String[] groupStrs = contexts.split(",");
        for (int i = 0; i < groupStrs.length; i++) {
            List<String> members = new ArrayList<>();
            String[] memberStrs = groupStrs[i].split("\\|");
            for (int j = 0; j < memberStrs.length; j++) {
                String member = memberStrs[j].trim();
                if (!member.isEmpty() && !members.contains(member)) {
                    members.add(member);
                }
            }
            if (!members.isEmpty()) {
                groups.add(members);
            }
        }
        return groups;
    }
    
    @SuppressWarnings("unchecked")
    private static void PraseParameter(NVICParameterGroupNode parameterGroupObj,List lstNode) 
    {
        Iterator<Element> it = lstNode.iterator();    
        while(it.hasNext())  
        {   
            ParameterNode Parameter = new ParameterNode();
            Element elm = it.next();      
            
            String ref = elm.attributeValue(ATTRIBUTES_REF);
            if(ref != null)
            {
                Element elmRef = getRefParaInAddInfo(ref);
                if(elmRef != null)
                    elm = elmRef;
            }
            
            String Content = elm.attributeValue(ATTRIBUTES_CONTENT);              
            if(Content != null)
                Parameter.setContent(Content);
            
            String DefauleValue = elm.attributeValue(ATTRIBUTES_DEFAULTVALUE);              
            if(DefauleValue != null)
            {
                Parameter.setDefaultValue(DefauleValue);
                // As with groups, the default is copied into the current value.
                Parameter.setValue(DefauleValue);
            }
                
            Parameter.setGroupName(parameterGroupObj.getName());         
            
            String Name = elm.attributeValue(ATTRIBUTES_NAME);              
            if(Name != null)
                Parameter.setName(Name);
            
            String Type = elm.attributeValue(ATTRIBUTES_TYPE);   
            if(Type != null)
                Parameter.setType(Integer.parseInt(Type));
            
            List PossibleValueNodeList = elm.elements(XML_POSSIBLEVALUENODE);
            ParsePossibleValue(Parameter.getPossibleValueList(), PossibleValueNodeList);
            
            parameterGroupObj.putNVICParameterInfo(Parameter);
        }
    }
    
    @SuppressWarnings("unchecked")
    private static void ParsePossibleValue(LinkedHashMap<String, GeneralPariParaNodeItemStruct> possibleValueList, List lstNode)
    {
        Iterator<Element> it = lstNode.iterator();    
        while(it.hasNext())  
        {    
            GeneralPariParaNodeItemStruct PossibleValue = new GeneralPariParaNodeItemStruct(); 
            Element elm = it.next();    
            
            String Content = elm.attributeValue(ATTRIBUTES_CONTENT);              
            if(Content != null)
                PossibleValue.setContent(Content);     
            
            String Value = elm.attributeValue(ATTRIBUTES_VALUE);              
            if(Value != null)
                PossibleValue.setValue(Value);
            
            PossibleValue.setState(0);
            
            possibleValueList.put(Content, PossibleValue);
        }
    }
    
    /**
     * Resets the companion state on every call, so a companion loaded for an earlier file is never
     * reused. Only an addInfo value of exactly true loads a companion.
     */
    private static void initAddInfoXmlInfo(Element root, String filePath)
    {
        addInfoXmlRootNode = null;
        xmlHasAddInfo = false;
        String addInfo = root.attributeValue("addInfo");
        if(addInfo != null && addInfo.equals("true"))
        {
            xmlHasAddInfo = true;
            // String.replace changes every occurrence of .xml. For example, NVIC.xml becomes
            // NVICAddInfo.xml.
            String xmlAddInfoPath = filePath.replace(".xml", "AddInfo.xml");
            parseAddInfoXml(xmlAddInfoPath);
        }
    }

    /**
     * Failures here are logged separately, so the main file is still parsed with Ref attributes
     * left unresolved.
     */
    private static void parseAddInfoXml(String xmlPath)
    {
        File file = new File(xmlPath);
        if(!file.exists())
            return;
        
        SAXReader saxReader = new SAXReader();
        try
        {  
            disableExternalEntities(saxReader);
            Document document = saxReader.read(file);  
            addInfoXmlRootNode = document.getRootElement();   
        } catch (Exception e)
        {
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }
    }
    
    /**
     * Scans the companion root's key elements in order. The first key whose Name equals the
     * reference and that has at least one ParameterGroup child supplies its first such child. A
     * matching key with no ParameterGroup children is passed over, and the scan continues.
     */
    private static Element getRefParaGroupInAddInfo(String key)
    {
        if(!xmlHasAddInfo)
            return null;
        
        if(addInfoXmlRootNode == null)   
            return null;
        
        List<Element> NodeList = addInfoXmlRootNode.elements(ADDXML_KEY);
        Iterator<Element> it = NodeList.iterator();   
        while(it.hasNext())  
        {   
            Element elm = it.next();
            String Name = elm.attributeValue(ATTRIBUTES_NAME);
            if(Name != null && Name.equals(key))
            {
                List<Element> List = elm.elements(XML_PARAMETEREGROUPNODE);
                Iterator<Element> itr = List.iterator();  
                if (itr.hasNext())   
                {            
                    return itr.next();              
                }    
            }
        }
        
        return null;
    }
       
    @SuppressWarnings("unchecked")
    private static Element getRefParaInAddInfo(String key)
    {
        if(!xmlHasAddInfo)
            return null;
        
        if(addInfoXmlRootNode == null)   
            return null;
        
        List NodeList = addInfoXmlRootNode.elements(ADDXML_KEY);
        Iterator<Element> it = NodeList.iterator();   
        while(it.hasNext())  
        {   
            Element elm = it.next();
            String Name = elm.attributeValue(ATTRIBUTES_NAME);
            if(Name != null && Name.equals(key))
            {
                List List = elm.elements(XML_PARAMETERENODE);
                Iterator<Element> itr = List.iterator();  
                if (itr.hasNext())   
                {            
                    return itr.next();              
                }    
            }
        }
        
        return null;
    }
}
