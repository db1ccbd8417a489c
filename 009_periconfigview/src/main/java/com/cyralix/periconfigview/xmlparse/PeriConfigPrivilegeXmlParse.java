/*
 * Reads a privilege XML file with dom4j and merges what it finds into a caller-supplied map keyed
 * by peripheral name. Each Peris element carries a comma-separated list of names. For every name,
 * each ConflictGroup child becomes a GroupInfo stored under a generated key; it holds the group's
 * attributes, its Relation type and lists of PrivilegeUser entries. Each accepted PrivilegeUser is
 * also indexed in a reverse map from a "##"-joined user string to the group keys that reference
 * it. When a name is already in the map, its existing group and user maps are fetched, extended
 * and set back on the same object.
 */
package com.cyralix.periconfigview.xmlparse;

import com.cyralix.periconfigview.baseinfo.privilege.GroupInfo;
import com.cyralix.periconfigview.baseinfo.privilege.PeriPrivilegeInfo;
import com.cyralix.periconfigview.baseinfo.privilege.PrivilegeControl;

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

public class PeriConfigPrivilegeXmlParse {
	
	/**
	 * Returns false when the file does not exist, when the root has no Peris children, or when any
	 * exception is thrown. Entries merged before a failure stay in the caller's map. Otherwise
	 * returns true.
	 */
	public static boolean ParsePrivilegeXml(String filePath,Map<String,PeriPrivilegeInfo> PeriPrivilegeInfos ) {
		
	    SAXReader saxReader = new SAXReader();
	    try {
	    	//不解析外部实体
	    	saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	File  f = new File(filePath);
	    	if(!f.exists()) return false;
	        Document document = saxReader.read(f);
	        Element rootElm = document.getRootElement();
	        //获取根节点下名称为Peris的子节点
	        List<Element> PerisList = rootElm.elements("Peris"); 
	        
	        if(PerisList.size() == 0) return false;
	        // Counts Peris elements in document order and goes into every group key. This keeps
	        // ConflictGroups from different Peris elements apart even when they name the same
	        // peripheral.
	        int Num=0;
    		for (Iterator<Element> itPeris = PerisList.iterator(); itPeris.hasNext();) {
    			Element elmPeris = itPeris.next();
    			//得到 ConflictGroup 的冲突group和 relation 的 PrivilegeUser 
    			ParseConflictGroupNode(Num,elmPeris,PeriPrivilegeInfos);
    			Num++;
			}
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
 	   
	    return true;
	}	
	
	/**
	 * A Peris element without a Name attribute gives a null string here, so the split throws and
	 * the caller returns false.
	 */
	private static void ParseConflictGroupNode(int Num,Element elmPeris,Map<String,PeriPrivilegeInfo> PeriPrivilegeInfos ) {
		String PeriStr = elmPeris.attributeValue("Name");
		String []Peris = PeriStr.split(",");
		for (int i=0; i<Peris.length; i++) {
			//获取对应控件的groupinfo
			Map<String,List<String>> UserGroupInfo = new HashMap<String,List<String>>();
			Map<String,GroupInfo> GroupMapInfo = new HashMap<String,GroupInfo>();
		
			String PeriName = Peris[i];
			if(PeriPrivilegeInfos.containsKey(PeriName) == true) {
				UserGroupInfo = PeriPrivilegeInfos.get(PeriName).getUserGroupInfo();
				GroupMapInfo = PeriPrivilegeInfos.get(PeriName).getGroupMapInfo();
			}
			
			
			List<Element> ConflictGroupList = elmPeris.elements("ConflictGroup");
			// Restarts for each name, and the same ConflictGroup list is walked again for every
			// name. For example, Name="A,B" with two ConflictGroups in the third Peris element
			// yields the keys AGroup2_0, AGroup2_1, BGroup2_0 and BGroup2_1.
			int num=0;
			for (Iterator<Element> itConflictGroup = ConflictGroupList.iterator(); itConflictGroup.hasNext();) {
				Element elmConflictGroup = itConflictGroup.next();
				//得到 ConflictGroup 的结构体
				PrivilegeControl PrivilegeControlObj = new PrivilegeControl();
				for(Iterator<Attribute> itAttribute = elmConflictGroup.attributeIterator(); itAttribute.hasNext();)
	    		{
	    			Attribute attribute = itAttribute.next();
	    			String attributeName = attribute.getName();
	    			String attributeValue = attribute.getText();
	    			PrivilegeControlObj.setAttrValue(attributeName, attributeValue);
	    		}
				// A ConflictGroup without a Relation child makes the next line throw, which ends
				// the whole parse with false.
				Element elmRelation = elmConflictGroup.element("Relation");
				String TypeName = elmRelation.attributeValue("Name");
				// The key joins the peripheral name, the index of its Peris element and the index
				// of its ConflictGroup, e.g. "...Group1_12".
				String ControlUserGroup = PeriName+"Group"+String.valueOf(Num)+"_"+String.valueOf(num++);
				List<List<PrivilegeControl>> PrivilegeUserList = ParsePrivilegeInfosList(PeriName,elmRelation,ControlUserGroup,UserGroupInfo);
				//conflict group
				GroupInfo GroupInfoObj = new GroupInfo();
				GroupInfoObj.setPrivilegeInfo(PrivilegeControlObj);
				GroupInfoObj.setType(TypeName);
				GroupInfoObj.setPrivilegeUserList(PrivilegeUserList);

				// A key that already exists is overwritten by the newer group.
				GroupMapInfo.put(ControlUserGroup, GroupInfoObj);
			}
			
			PeriPrivilegeInfo PeriPrivilegeInfoObj = new PeriPrivilegeInfo();
			if(PeriPrivilegeInfos.containsKey(PeriName) == true) {
				PeriPrivilegeInfoObj = PeriPrivilegeInfos.get(PeriName);
			}
			PeriPrivilegeInfoObj.setGroupMapInfo(GroupMapInfo);
			PeriPrivilegeInfoObj.setUserList(UserGroupInfo);
			PeriPrivilegeInfos.put(PeriName, PeriPrivilegeInfoObj);
		}
	}
	/**
	 * Adds one inner list per PrivilegeInfos element, in document order. Each list holds the
	 * PrivilegeUser entries that produced a user string, and each of those entries appends
	 * UserGroup to its user's list in UserGroupInfo. An inner list is added even when it ends up
	 * empty.
	 */
	private static List<List<PrivilegeControl>> ParsePrivilegeInfosList(String PeriName,Element elmRelation, String UserGroup, Map<String,List<String>> UserGroupInfo) {
		//relation
		List<List<PrivilegeControl>> UserList =new ArrayList<List<PrivilegeControl>>();
		List<Element> PrivilegeInfosList = elmRelation.elements("PrivilegeInfos"); 
		for (Iterator<Element> itPrivilegeInfos = PrivilegeInfosList.iterator(); itPrivilegeInfos.hasNext();) {
			Element elmPrivilegeInfos = itPrivilegeInfos.next();
			List<Element> PrivilegeUserList = elmPrivilegeInfos.elements("PrivilegeUser"); 
			List<PrivilegeControl> UList =new ArrayList<PrivilegeControl>();
			for (Iterator<Element> itPrivilegeUser = PrivilegeUserList.iterator(); itPrivilegeUser.hasNext();) {
				Element elmPrivilegeUser = itPrivilegeUser.next();
				PrivilegeControl PrivilegeUserObj = new PrivilegeControl();
				// These defaults are set first, and the XML attributes are applied to the same
				// object afterwards.
				PrivilegeUserObj.setPeriName(PeriName);
				PrivilegeUserObj.setControlType("Item");
				for(Iterator<Attribute> itAttribute = elmPrivilegeUser.attributeIterator(); itAttribute.hasNext();)
	    		{
	    			Attribute attribute = itAttribute.next();
	    			String attributeName = attribute.getName();
	    			String attributeValue = attribute.getText();
	    			PrivilegeUserObj.setAttrValue(attributeName, attributeValue);
	    		}
				String User = returnUserString(PeriName,PrivilegeUserObj);
				// A RelateFrom value other than "0", "1" or "2" yields null, so that entry is
				// neither indexed nor listed.
				if(User != null) {
					if(UserGroupInfo.containsKey(User)) {
						// A user referenced by several groups collects every key. The same user
						// listed twice in one group adds that key twice.
						UserGroupInfo.get(User).add(UserGroup);
					}
					else
					{
						 List<String> tmp = new ArrayList<String>();
						 tmp.add(UserGroup);
						 UserGroupInfo.put(User, tmp);
					}
					UList.add(PrivilegeUserObj);
				}	
			}
			UserList.add(UList);
		}
		return UserList;
	}
	
    /**
     * Builds the reverse-index key from RelateFrom. With peri "P", group "G", control "C" and item
     * "I": "0" with type Item gives "0##P##G##C##I". "1" with type Peri gives "1##P". "1" with an
     * empty group and a type that is neither Peri nor Item gives "1##P##C". "2" gives "2##C".
     */
    private static String returnUserString(String PeriName,PrivilegeControl PrivilegeUserObj) {
    	String User = null;
		if(PrivilegeUserObj.getRelateFrom().equals("0")) {
			String ItemPath = "";
			if(PrivilegeUserObj.getControlType().equals("Item")){
				ItemPath = "##"+PrivilegeUserObj.getItemName();
			}
			User = "0##" +PeriName+ "##"+PrivilegeUserObj.getGroupName()+ "##"+PrivilegeUserObj.getControlName()+ItemPath;
		}
		else if(PrivilegeUserObj.getRelateFrom().equals("1")) {
			String GroupPath = "";
			if(!PrivilegeUserObj.getGroupName().equals("")){
				GroupPath = "##"+PrivilegeUserObj.getGroupName();
			}
			if(PrivilegeUserObj.getControlType().equals("Peri")) {
				User = "1##" +PeriName;
			}
			else if(PrivilegeUserObj.getControlType().equals("Item")){
				User = "1##" +PeriName+GroupPath+"##"+PrivilegeUserObj.getControlName()+"##"+PrivilegeUserObj.getItemName();
			}
			else { 
				User = "1##" +PeriName+GroupPath+ "##"+PrivilegeUserObj.getControlName();
			}
		}
		else if(PrivilegeUserObj.getRelateFrom().equals("2")) {
			User = "2##" +PrivilegeUserObj.getControlName();			
		}
		return User;
	}	
}
