/*
 * Reads a DMA configuration XML file and fills the maps held by a DMAInfo. It also reads a
 * separate peripheral-mode event XML file into a nested map. parseDMAXML builds the shared column
 * parts first, merges each peripheral's part groups against those columns, then reads the
 * requester groups. getPeriConfigPart and ParseDMAReqSet both feed AddXMLCodeDefine, which keeps
 * only the first value seen per control and item name, so parse order decides which duplicate
 * survives. Parse failures are logged and swallowed, which can leave the maps partly filled.
 */
package com.cyralix.periconfigview.xmlparse;

import com.cyralix.conflict.baseinfo.ConditionInfo;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.conflict.baseinfo.NewRelationGroup;
import com.cyralix.conflict.xmlparse.NewConditionXmlParse;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.DMAInfo;
import com.cyralix.periconfigview.baseinfo.PeriConfigItem;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.baseinfo.systemperi.DMAEventStruct;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.venustool.ConstantsUtil.ControlType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Holds only static methods, which write into the caller's maps instead of returning new objects.
 */
public class DMAConfigXMLParse {

    /**
     * Fills the maps taken from dmaAllInfo in place and returns nothing. A missing file returns
     * before uiVersion is set. A read or parse exception is logged, and whatever was already
     * stored stays in the maps.
     */
    public static void parseDMAXML(String filePath,
            DMAInfo dmaAllInfo) {
        SAXReader saxReader = new SAXReader();
        Map<String, List<PeriConfigPart>> DMARequsteSetMap = dmaAllInfo.getRequsteInfoMap();
        Map<String, ConflictGroupInfo> DMAEventConditionMap = dmaAllInfo.getRequestConditionMap();
        Map<String, Map<String, String>> DMAXMLCodeDefineMap = dmaAllInfo.getCodeDefineMap();
        Map<String, Map<String, List<PeriConfigPart>>> DMAInfoMap = dmaAllInfo.getConfigInfoMap();

        try {
            // Do not resolve external entities or DTDs
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            File f = new File(filePath);
            if (!f.exists()) {
                return;
            }
            // uiVersion defaults to "1" once the file is known to exist. It is replaced below only
            // when the root has a non-blank uiVersion attribute.
            dmaAllInfo.setUiVersion("1");
            Document document = saxReader.read(f);
            Element rootElm = document.getRootElement();
            // flag becomes true only when Version is exactly "V2.0", so "v2.0" or a missing
            // attribute keeps it false. It is passed on as isNewCondition and picks the nested
            // condition format instead of the PrivilegeInfos format.
            boolean flag = false;
            if (rootElm.attributeCount() > 0) {
                String versionStr = rootElm.attributeValue("Version");
                if (versionStr != null && versionStr.equals("V2.0"))
                {
                    flag = true;
                }

                String uiVersionStr = rootElm.attributeValue("uiVersion");
                if(uiVersionStr != null && !uiVersionStr.trim().equals(""))
                {
                    dmaAllInfo.setUiVersion(uiVersionStr);
                }
            }


            // Only the first ColumnInfos element is read. The column list must exist before the
            // peripherals are parsed, because ParseDMAPeriSet uses it to order and type every
            // group's parts.
            List<Element> ColumnInfo = rootElm.elements("ColumnInfos");
            List<PeriConfigPart> ColumnPartInfos = new ArrayList<PeriConfigPart>();
            ParseColumnInfo(ColumnInfo, DMAXMLCodeDefineMap, ColumnPartInfos);

            Map<String, List<PeriConfigPart>> PartsMap = new HashMap<String, List<PeriConfigPart>>();
            PartsMap.put("ColumnInfos", ColumnPartInfos);
            // Columns are stored in the same map as the peripherals, under the fixed key
            // "ColumnInfos", while peripherals are keyed by their name attribute.
            DMAInfoMap.put("ColumnInfos", PartsMap);


            List<Element> PerisList = rootElm.elements("Peris");
            List<Element> PeriList = new ArrayList<Element>();
            // Only the first Peris element is used. Without one, the list stays empty and
            // ParseDMAPeriSet adds nothing.
            if (PerisList.size() > 0) {
                PeriList = PerisList.get(0).elements("Peri");
            }
            ParseDMAPeriSet(PeriList, DMAInfoMap, ColumnPartInfos, DMAXMLCodeDefineMap, DMAEventConditionMap,flag);

            // element returns null when DMARequester is absent. ParseDMAReqSet then throws, the
            // catch below logs it, and the column and peripheral data already stored remains.
            Element eleDMARequester = rootElm.element("DMARequester");
            ParseDMAReqSet(eleDMARequester, DMARequsteSetMap, DMAXMLCodeDefineMap);

        } catch (Exception e) {
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }

    }


    /**
     * Reads the Part children of the first ColumnInfos element in document order, and that order
     * becomes the column order. An empty list returns and leaves ColumnPartInfos empty. Item
     * values from these parts are also recorded in the code-define map.
     */
    public static void ParseColumnInfo(List<Element> ColumnInfos, Map<String, Map<String, String>> DMAXMLCodeDefineMap, List<PeriConfigPart> ColumnPartInfos) {
        if (ColumnInfos.size() <= 0) {
            return;
        }
        Element elmColumnInfos = ColumnInfos.get(0);

        List<Element> PartList = elmColumnInfos.elements("Part");
        Iterator<Element> itPart = PartList.iterator();
        while (itPart.hasNext()) {
            Element elmPart = itPart.next();
            PeriConfigPart periConfigPart = getPeriConfigPart(elmPart, DMAXMLCodeDefineMap);
            ColumnPartInfos.add(periConfigPart);
        }
    }


    /**
     * Builds each Parts group's list from two sources: first every column in column order, then
     * the group's own parts that match no column. It also stores each group's Relation in
     * DMAEventConditionMap.
     */
    public static void ParseDMAPeriSet(List<Element> PeriList, Map<String, Map<String, List<PeriConfigPart>>> DMAInfoMap, List<PeriConfigPart> ColumnPartInfos, Map<String, Map<String, String>> DMAXMLCodeDefineMap, Map<String, ConflictGroupInfo> DMAEventConditionMap, boolean isNewCondition) {
        Iterator<Element> itPeri = PeriList.iterator();
        while (itPeri.hasNext()) {
            Element elmPeri = itPeri.next();
            String PeriName = elmPeri.attributeValue("name");
            List<Element> PartsList = elmPeri.elements("Parts");
            Map<String, List<PeriConfigPart>> PartsMap = new HashMap<String, List<PeriConfigPart>>();


            Iterator<Element> itParts = PartsList.iterator();
            while (itParts.hasNext()) {
                Element elmParts = itParts.next();
                String PartsName = elmParts.attributeValue("name");
                List<Element> PartList = elmParts.elements("Part");

                // Keyed by part name, so two Parts with the same name in one group keep only the
                // last.
                Map<String, PeriConfigPart> PartMap = new HashMap<String, PeriConfigPart>();
                Iterator<Element> itPart = PartList.iterator();
                while (itPart.hasNext()) {
                    Element elmPart = itPart.next();
                    PeriConfigPart periConfigPart = getPeriConfigPart(elmPart, DMAXMLCodeDefineMap);
                    PartMap.put(periConfigPart.getName(), periConfigPart);
                }

                List<Element> RelationList = elmParts.elements("Relation");
                Iterator<Element> itRelation = RelationList.iterator();
                while (itRelation.hasNext()) {
                    Element elmRelation = itRelation.next();

                    // TypeName is only used by the old condition format.
                    String TypeName = elmRelation.attributeValue("name");

                    ConflictGroupInfo GroupInfoObj = new ConflictGroupInfo();
                    // The new format hands the element to NewConditionXmlParse and sets condition
                    // type 1. The old format keeps the type name, sets condition type 0 and reads
                    // PrivilegeInfos lists.
                    if (isNewCondition) {
                        NewRelationGroup NestConditionGroupObj = NewConditionXmlParse.ParseNewConditionRelationNode(elmRelation);
                        GroupInfoObj.setConditionType(1);
                        GroupInfoObj.setNestConditionGroupObj(NestConditionGroupObj);
                    } else {
                        GroupInfoObj.setType(TypeName);
                        GroupInfoObj.setConditionType(0);
                        ParsePrivilegeInfosList(PeriName, elmRelation, GroupInfoObj);
                    }
                    // The key is the Parts name alone, not the peripheral name. A later Relation,
                    // or the same Parts name under another Peri, replaces the stored group.
                    DMAEventConditionMap.put(PartsName, GroupInfoObj);
                }

                // Example: columns [A, B, C] and a group defining B and X give [A, B from the
                // group, C, X], with X flagged as a group control.
                List<PeriConfigPart> PeriConfigPartList = new ArrayList<PeriConfigPart>();
                Iterator<PeriConfigPart> itPart2 = ColumnPartInfos.iterator();
                while (itPart2.hasNext()) {
                    PeriConfigPart part = itPart2.next();
                    String ColumnName = part.getName();
                    // When the group lacks a column, the column's own PeriConfigPart instance is
                    // added. That one object is then shared by every group that lacks it, so a
                    // change made through one group shows in all of them.
                    if (!PartMap.containsKey(ColumnName)) {
                        PeriConfigPartList.add(part);
                    } else {
                        PeriConfigPart PartObj = PartMap.get(ColumnName);
                        // Type and col always come from the column definition and replace whatever
                        // the group's Part declared.
                        PartObj.setType(part.getType());
                        PartObj.setCol(part.getCol());
                        PeriConfigPartList.add(PartObj);
                    }
                }


                // This second pass adds parts that no column names. It follows HashMap order, so
                // these extras do not keep their document order.
                for (Map.Entry<String, PeriConfigPart> entry : PartMap.entrySet()) {
                    String controlName = entry.getKey();
                    boolean sign = false;
                    // Linear scan per part, costing columns times parts for each group.
                    Iterator<PeriConfigPart> itPart3 = ColumnPartInfos.iterator();
                    while (itPart3.hasNext()) {
                        PeriConfigPart part = itPart3.next();
                        String ColumnName = part.getName();
                        if (controlName.equals(ColumnName)) {
                            sign = true;
                            break;
                        }
                    }

                    if (!sign) {
                        PeriConfigPart PartObj = entry.getValue();
                        // The ordinal of isGroupControl is stored as the part's integer UI
                        // location.
                        PartObj.setUILocation(DMAConfigUtil.UILocation.isGroupControl.ordinal());
                        PeriConfigPartList.add(PartObj);
                    }
                }

                // The list is empty only when there are no columns and no parts, and such a group
                // is left out.
                if (!PeriConfigPartList.isEmpty())
                    PartsMap.put(PartsName, PeriConfigPartList);
            }

            // A Peri whose groups all came out empty is not stored.
            if (!PartsMap.isEmpty())
                DMAInfoMap.put(PeriName, PartsMap);
        }
    }


    /**
     * Each Parts under DMARequester becomes a list keyed by its name attribute, and a later
     * duplicate name replaces the earlier list. Unlike getPeriConfigPart, Items are read only for
     * part types 1 and 2, and only their name, value and disable attributes are kept.
     */
    public static void ParseDMAReqSet(Element eleDMARequester, Map<String, List<PeriConfigPart>> DMARequsteSetMap, Map<String, Map<String, String>> DMAXMLCodeDefineMap) {
        List<Element> PartsList = eleDMARequester.elements("Parts");
        Iterator<Element> itParts = PartsList.iterator();
        while (itParts.hasNext()) {
            Element elmParts = itParts.next();
            String groupName = elmParts.attributeValue("name");
            List<Element> PartList = elmParts.elements("Part");
            List<PeriConfigPart> periConfigParts = new ArrayList<PeriConfigPart>();
            Iterator<Element> itPart = PartList.iterator();
            while (itPart.hasNext()) {
                Element elmPart = itPart.next();
                PeriConfigPart periConfigPart = new PeriConfigPart();
                Iterator<Attribute> itAttribute = elmPart.attributeIterator();
                while (itAttribute.hasNext()) {
                    Attribute attribute = itAttribute.next();
                    String attributeName = attribute.getName();
                    String value = attribute.getText();
                    // Every attribute goes through setAttrValue. getType is read only after the
                    // loop, so the type check depends on the type attribute having been applied
                    // here.
                    periConfigPart.setAttrValue(attributeName, value);
                }
                // Items of any other part type are skipped entirely and never reach the
                // code-define map.
                if (periConfigPart.getType() == ControlType.Combox.ordinal() || periConfigPart.getType() == ControlType.CheckBox.ordinal()) {
                    List<Element> ItemList = elmPart.elements("Item");
                    Iterator<Element> itItem = ItemList.iterator();
                    while (itItem.hasNext()) {
                        Element elmItem = itItem.next();
                        PeriConfigItem ItemObj = new PeriConfigItem();

                        Iterator<Attribute> itAttribute1 = elmItem.attributeIterator();
                        while (itAttribute1.hasNext()) {
                            Attribute attribute = itAttribute1.next();
                            String attributeName = attribute.getName();
                            String value = attribute.getText();
                            if (attributeName.equals("name")) {
                                ItemObj.setName(value);
                            } else if (attributeName.equals("value")) {
                                ItemObj.setValue(value);
                            } else if (attributeName.equals("disable")) {
                                ItemObj.setDisableList(value);
                            }
                        }
                        // Only items with a value attribute enter the code-define map, keyed by
                        // part name, then item name.
                        if (ItemObj.getValue() != null) {
                            AddXMLCodeDefine(periConfigPart.getName(), ItemObj.getName(), ItemObj.getValue(), DMAXMLCodeDefineMap);
                        }

                        // Called once per Item, in document order.
                        periConfigPart.setIemList(ItemObj);
                    }
                }

                periConfigParts.add(periConfigPart);
            }

            DMARequsteSetMap.put(groupName, periConfigParts);
        }

    }


    /**
     * Works independently of parseDMAXML. It reads Peri, then Mode, then Event elements into a map
     * from peripheral name to mode name to DMAEventStruct. A missing file returns silently, and
     * any other exception is logged.
     */
    public static void parseDMAPeriModeEventInfoXML(String filePath,
                                                    Map<String, Map<String, DMAEventStruct>> DMAPeriModeEventInfo) {

        SAXReader saxReader = new SAXReader();
        try {
            // Do not resolve external entities or DTDs
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            File f = new File(filePath);
            if (!f.exists()) {
                return;
            }
            Document document = saxReader.read(f);
            Element rootElm = document.getRootElement();
            List<Element> PeriList = rootElm.elements("Peri");

            Iterator<Element> itPeri = PeriList.iterator();
            while (itPeri.hasNext()) {
                Element elmPeri = itPeri.next();
                String PeriName = elmPeri.attributeValue("name");
                List<Element> ModeList = elmPeri.elements("Mode");
                Map<String, DMAEventStruct> ModeMap = new HashMap<String, DMAEventStruct>();
                Iterator<Element> itMode = ModeList.iterator();
                while (itMode.hasNext()) {
                    Element elmMode = itMode.next();
                    String ModeName = elmMode.attributeValue("name");
                    String ModeType = elmMode.attributeValue("type");

                    List<Element> EventList = elmMode.elements("Event");

                    DMAEventStruct DMAEventObj = new DMAEventStruct();
                    DMAEventObj.setMode(ModeName);
                    // A non-numeric type, or a missing one (Integer.parseInt on null also throws
                    // NumberFormatException), is logged and the type is left unset. The mode is
                    // still kept if it has events.
                    try {
                        DMAEventObj.setType(Integer.parseInt(ModeType));
                    } catch (NumberFormatException e) {
                        LogManager.getInstance().logThrowable("GDLogTest", e);
                    }
                    Iterator<Element> itEvent = EventList.iterator();
                    while (itEvent.hasNext()) {
                        Element elmEvent = itEvent.next();
                        String EventName = elmEvent.attributeValue("name");
                        // Called once per Event name. The resulting getEventSet size decides below
                        // whether the mode is kept.
                        DMAEventObj.setEventSet(EventName);
                    }

                    // Modes without events are dropped, and a Peri with no remaining modes is not
                    // stored.
                    if (DMAEventObj.getEventSet().size() > 0)
                        ModeMap.put(ModeName, DMAEventObj);
                }
                if (ModeMap.size() > 0)
                    DMAPeriModeEventInfo.put(PeriName, ModeMap);
            }
        } catch (Exception e) {
            LogManager.getInstance().logThrowable("GDLogTest", e);
        }

    }


    /**
     * The first value written wins. For example, control X item A value 0, then later X A value 1,
     * leaves A mapped to 0. Columns are parsed first, so their values take precedence over
     * peripheral groups and requester parts.
     */
    private static void AddXMLCodeDefine(String ControlName, String ItemName, String ItemValue, Map<String, Map<String, String>> XMLCodeDefineMap) {
        if (XMLCodeDefineMap.containsKey(ControlName)) {
            if (XMLCodeDefineMap.get(ControlName).containsKey(ItemName))
                return;
            XMLCodeDefineMap.get(ControlName).put(ItemName, ItemValue);
        } else {
            Map<String, String> tmp = new HashMap<String, String>();
            tmp.put(ItemName, ItemValue);
            XMLCodeDefineMap.put(ControlName, tmp);
        }
    }


    /**
     * Each PrivilegeInfos becomes one inner list of ConditionInfo, appended to the group's
     * conditions list in document order. Every PrivilegeUser starts with the peripheral name and
     * type "Item" before its attributes are applied.
     */
    private static void ParsePrivilegeInfosList(String PeriName, Element elmRelation, ConflictGroupInfo GroupInfoObj) {
        List<List<ConditionInfo>> UserList = GroupInfoObj.getConditionsList();

        List<Element> PrivilegeInfosList = elmRelation.elements("PrivilegeInfos");
        Iterator<Element> itPrivilegeInfos = PrivilegeInfosList.iterator();
        while (itPrivilegeInfos.hasNext()) {
            Element elmPrivilegeInfos = itPrivilegeInfos.next();
            List<Element> PrivilegeUserList = elmPrivilegeInfos.elements("PrivilegeUser");
            List<ConditionInfo> UList = new ArrayList<ConditionInfo>();
            Iterator<Element> itPrivilegeUser = PrivilegeUserList.iterator();
            while (itPrivilegeUser.hasNext()) {
                Element elmPrivilegeUser = itPrivilegeUser.next();
                ConditionInfo PrivilegeUserObj = new ConditionInfo();

                PrivilegeUserObj.setPeriName(PeriName);
                PrivilegeUserObj.setType("Item");

                Iterator<Attribute> itAttribute = elmPrivilegeUser.attributeIterator();
                while (itAttribute.hasNext()) {
                    Attribute attribute = itAttribute.next();
                    String attributeName = attribute.getName();
                    String attributeValue = attribute.getText();
                    // Empty attribute values are skipped, so they never overwrite the preset
                    // peripheral name or type.
                    if (attributeValue.equals(""))
                        continue;
                    PrivilegeUserObj.setAttrValue(attributeName, attributeValue);
                }
                UList.add(PrivilegeUserObj);
            }
            UserList.add(UList);
        }

        GroupInfoObj.setConditionsList(UserList);
    }


    /**
     * Copies every attribute of the Part through setAttrValue, then reads every Item whatever the
     * part type. Item attributes other than name and value go into the item's other-info map.
     */
    public static PeriConfigPart getPeriConfigPart(Element elmPart, Map<String, Map<String, String>> DMAXMLCodeDefineMap) {
        PeriConfigPart periConfigPart = new PeriConfigPart();
        Iterator<Attribute> itAttribute = elmPart.attributeIterator();
        while (itAttribute.hasNext()) {
            Attribute attribute = itAttribute.next();
            String attributeName = attribute.getName();
            String value = attribute.getText();
            periConfigPart.setAttrValue(attributeName, value);
        }
        List<Element> ItemList = elmPart.elements("Item");
        Iterator<Element> itItem = ItemList.iterator();
        while (itItem.hasNext()) {
            Element elmItem = itItem.next();
            PeriConfigItem ItemObj = new PeriConfigItem();

            Iterator<Attribute> itAttribute1 = elmItem.attributeIterator();
            while (itAttribute1.hasNext()) {
                Attribute attribute = itAttribute1.next();
                String attributeName = attribute.getName();
                String value = attribute.getText();
                if (attributeName.equals("name")) {
                    ItemObj.setName(value);
                } else if (attributeName.equals("value")) {
                    ItemObj.setValue(value);
                } else {
                    ItemObj.setOtherInfoMap(attributeName, value);
                }
            }
            if (ItemObj.getValue() != null) {
                // The part name used as the key comes from the name attribute applied above. Items
                // without a value are attached to the part but not recorded.
                AddXMLCodeDefine(periConfigPart.getName(), ItemObj.getName(), ItemObj.getValue(), DMAXMLCodeDefineMap);
            }

            periConfigPart.setIemList(ItemObj);
        }
        return periConfigPart;
    }

}
