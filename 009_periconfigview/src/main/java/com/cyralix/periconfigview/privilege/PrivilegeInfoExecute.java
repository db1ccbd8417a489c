/*
 * Evaluates per-peripheral dependency rules and uses them to show, hide or set items in a
 * peripheral's parameter tree. Rules are parsed once per peripheral into the shared static map
 * PeriPrivilegeInfos, keyed by the resolved multiple-tree name, so InitPrivilegeInfo must run
 * before the execute methods can find anything. A trigger, either a device-tree change through
 * PeriTreePrivilegeExecute or the clock check, becomes one or more "##"-joined condition keys.
 * Each key that is present names rule groups, and each group's trigger lists are combined with OR,
 * AND, OR_AND or AND_OR logic. A group acts only when that result equals the requested boolean,
 * and then updates its target item.
 */
package com.cyralix.periconfigview.privilege;

import com.cyralix.periconfigview.baseinfo.privilege.GroupInfo;
import com.cyralix.periconfigview.baseinfo.privilege.PeriPrivilegeInfo;
import com.cyralix.periconfigview.baseinfo.privilege.PrivilegeControl;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.periconfigview.xmlparse.PeriConfigPrivilegeXmlParse;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.PerisItemsStruct;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.clockconfiginfo.RCUCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivilegeInfoExecute {
	
    /**
     * Filled by InitPrivilegeInfo and read by every execute and check method below.
     */
    public static Map<String, PeriPrivilegeInfo> PeriPrivilegeInfos = new HashMap<String,PeriPrivilegeInfo>();
	 
    public static void InitPrivilegeInfo(String PeriName){
		
        // Resolving the name first makes all trees of a multiple-tree peripheral share one cache
        // entry.
        PeriName = GlobalVariables.getInstance().GetMultipleTreePeriName(PeriName);
		
	GlobalPathUtil.PeriConfigXmlPaths xmlPathsObj = GlobalPathUtil.getPeriConfigXmlPaths(PeriName);
	// The rule XML path comes from the PeriConflictXmlPath field of the resolved peripheral's
	// paths.
	String PrivilegeXmlPath = xmlPathsObj.PeriConflictXmlPath;
		
	// Parsing happens only when no entry exists yet, and the parser writes its results into the
	// shared map itself.
	if(!PeriPrivilegeInfos.containsKey(PeriName)){
            if(!PeriConfigPrivilegeXmlParse.ParsePrivilegeXml(PrivilegeXmlPath,PeriPrivilegeInfos)){
		// When parsing fails, an empty PeriPrivilegeInfo is stored under the name, so later calls
		// do not parse it again.
		PeriPrivilegeInfo PeriPrivilegeInfoObj = new PeriPrivilegeInfo();
		PeriPrivilegeInfos.put(PeriName, PeriPrivilegeInfoObj);
		return;
            }	
	}
    }
	
    public static void PeriTreePrivilegeExecute(String PeriName,String ControlName,String ItemName,boolean OperType){

        String GroupName = null;
        String MultipleTreePeriName = null;

        MultipleTreePeriName = GlobalVariables.getInstance().GetMultipleTreePeriName(PeriName);

        // When the given name differs from its resolved name, the given name is a group inside
        // that peripheral. It becomes GroupName, and the resolved name is used for the lookups.
        // For example, if "X1" resolves to "X", rules are read under "X" and the condition keys
        // include "X1".
        if(!PeriName.equals(MultipleTreePeriName)){ //多树的外设
            GroupName = PeriName;
            PeriName = MultipleTreePeriName;
        }

        AbstractJTreeNode PeriParaTree = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply;
        // Source type 1 marks a device-tree trigger, and OperType is passed through as the outcome
        // that a group's check must match.
        ExecutePrivilege(1,PeriName,GroupName,ControlName,ItemName,OperType,PeriParaTree);

    }
	
    //参数依赖控制属性的执行逻辑接口
    public static void ExecutePrivilege(int SourceType,String PeriName,String GroupName,String ControlName,String ItemName,boolean OperType,
                    										AbstractJTreeNode PeriParaTree){
		
	/*
	 * 1、根据依赖名称查找对应的依赖信息：（依赖属性所在的外设 + 外设内部的不同组名称 +依赖的主控件名称 +依赖的子选项名称）
	 * 2、对依赖的主控件进行对应的依赖属性的执行，包括三类属性：隐藏  ；  使能属性；  赋值操作；
	 */
		
	if(!PeriPrivilegeInfos.containsKey(PeriName)){
		return;
	}
		
	// UserGroupInfo maps a condition key to the names of the rule groups it triggers. GroupMapInfo
	// maps each group name to its trigger lists and its action.
	Map<String,List<String>> UserGroupInfo = PeriPrivilegeInfos.get(PeriName).getUserGroupInfo();
	Map<String,GroupInfo> GroupMapInfo = PeriPrivilegeInfos.get(PeriName).getGroupMapInfo();
		
	if(UserGroupInfo == null){
		return;
	}
		
	// Every prefix key from GetConditionList is looked up. Rules registered for the whole
	// peripheral, its group, a control or a single item therefore all run, broadest first, and
	// keys with no entry are skipped.
	List<String> ConditionList = GetConditionList(SourceType, PeriName, GroupName, ControlName, ItemName);
	
	for(int i =0;i < ConditionList.size();i++)
	{
		String Condition = ConditionList.get(i); 
		
		if(UserGroupInfo.containsKey(Condition)){
			//如果依赖中存在外设依赖：
			List<String> UserGroup = UserGroupInfo.get(Condition);
			//获取对应的外设依赖是否设置
			//1)UserGroup部分存在 以OR 的方式进行依赖属性的操作
			//2)UserGroup存在多个的情况，则需要查找出所有的组依赖进行执行，存在使能，隐藏，值的跟新，则勾选，反选，赋值操作！！！
			ExecuteGroupPrivilege(UserGroup,GroupMapInfo,OperType,PeriParaTree);
		}
	}
		
  }
	
  //返回list格式的关于设备树的条件依赖
  public static List<String> GetConditionList(int SourceType, String ParentName,String GroupName,String ControlName,String ItemName){
	  // For SourceType 0 two keys are built, the control key and the item key. A null GroupName is
	  // concatenated as the text "null".
	  List<String> ConditionList = new ArrayList<String>();
	  
	  if(SourceType == 0){ //参数树
		  String ConditionSource = "0##" + ParentName +"##" + GroupName + "##" + ControlName;
		  ConditionList.add(ConditionSource);
		  
		 ConditionSource = ConditionSource + "##" + ItemName;
		 ConditionList.add(ConditionSource); 
	  }
	  else if(SourceType == 1){ //设备树
		  
		  // For SourceType 1 with ParentName "P", no group, ControlName "C" and ItemName "I", the
		  // list is "1##P", "1##P##C", "1##P##C##I". With group "G", the key "1##P##G" is added
		  // and the later keys carry "##G". Any other SourceType yields an empty list, so nothing
		  // runs.
		  String ConditionSource = "1##" + ParentName;
		  ConditionList.add(ConditionSource);
		  
		  if(GroupName != null){ //如果是多树的内容，则需要把多树的组名添加进依赖信息中
			  ConditionSource = ConditionSource +"##" + GroupName; 
			  ConditionList.add(ConditionSource);
		  }
		  
		  ConditionSource = ConditionSource + "##" + ControlName;
		  ConditionList.add(ConditionSource);
		  
		  ConditionSource = ConditionSource + "##" + ItemName;
		  ConditionList.add(ConditionSource);
	  }
	  
	  return ConditionList;
	  
  }
  
  //时钟的依赖关系
  public static void CheckClockPrivilege(String PeriName){
                  
      if(!PeriPrivilegeInfos.containsKey(PeriName)){
          return;
      }

      Map<String,List<String>> UserGroupInfo = PeriPrivilegeInfos.get(PeriName).getUserGroupInfo();
      Map<String,GroupInfo> GroupMapInfo = PeriPrivilegeInfos.get(PeriName).getGroupMapInfo();

      if(UserGroupInfo == null){
          return;
      }

      for(Map.Entry<String, List<String>> entry:UserGroupInfo.entrySet()){

          String User = entry.getKey();
          // Every key starting with "2##" runs, whichever timer changed. The required outcome is
          // true, so these groups act only when their checks pass and are never reversed here.
          if(User.startsWith("2##")){
              //如果依赖中存在定时器依赖：
              List<String> UserGroup = UserGroupInfo.get(User);
              ExecuteGroupPrivilege(UserGroup,GroupMapInfo,true,GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply);
          }
      }

  }
	
  //以组为单位的属性依赖的执行
  public static void ExecuteGroupPrivilege(List<String> UserGroup,Map<String,GroupInfo> GroupMapInfo,boolean type,
                                                        AbstractJTreeNode PeriParaTree){
		
	// Group names that have no entry in GroupMapInfo are skipped silently.
	for(int i = 0;i < UserGroup.size();i++){

            String Group = UserGroup.get(i);
			
            if(GroupMapInfo.containsKey(Group)){
		
		GroupInfo GroupInfoObj = GroupMapInfo.get(Group);
		// The group acts only when its combined check equals type. With type true, the action runs
		// when the triggers hold; with type false, it runs when they do not, which lets
		// UpdateItemStatus undo a visibility change.
		String Type = GroupInfoObj.getType();
		//Type: OR: users' checkouts are true in any group;AND: users' checkouts are true in all groups;OR_AND: users' checkouts are true in one big groups;AND_OR: users' checkouts are true in all big group
			
		if(PrivilegeCheck(Type, GroupInfoObj.getPrivilegeUserList(), PeriParaTree)==type){
		
		  //开始进行依赖属性的具体执行：   使能：干将勾选反选，添加和删除  ； 隐藏：干将取消显示还是显示；  赋值操作
		  PrivilegeControl PrivilegeControlObj = GroupInfoObj.getPrivilegeInfo();
		  String GroupName = PrivilegeControlObj.getGroupName();
		  String ControlName = PrivilegeControlObj.getControlName();
		  String ControlType = PrivilegeControlObj.getControlType();
		  String Privilege = PrivilegeControlObj.getPrivilege();  //Disable  Visible  UpdateValue  SetDefaultValue
					
		  // Prints diagnostics to standard output for each group that acts.
		  System.out.print("GroupName:  " + GroupName + System.lineSeparator());
		  System.out.print("ControlName:  " + ControlName + System.lineSeparator());
		  System.out.print("Privilege:  " + Privilege + System.lineSeparator());
		  
		  // ControlType is compared case-sensitively to "Item", and any other value is sent to
		  // UpdateControlStatus.
		  if(ControlType.equals("Item") ){
		  //属性是针对下拉框选项而言，则解析得到的ItemName也是必填的！！！
		    String ItemName = PrivilegeControlObj.getItemName();
		    
		    System.out.print("ItemName:  " + ItemName + System.lineSeparator());
		    
		    //需要将ItemName、ItemName对应的Value拿出来做更新，而不是直接更新整个端口的属性显示内容、操作内容;
		    
		    UpdateItemStatus(GroupName, ControlName, ItemName, Privilege, type,PeriParaTree);
		  }
		  else {
		    UpdateControlStatus(GroupName, ControlName, Privilege,ControlType, type,PeriParaTree);
		  }
				
		}

            }
        }
	
  }
  
  
  //获取控件对应的值
  public static String GetControlValue(String GroupName,String ControlName,AbstractJTreeNode PeriParaTree){
	  // For combo boxes this returns the item content text rather than the stored value, so
	  // comparisons use the text written in the rule. A node that is not found gives an empty
	  // string.
	  AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.GetTreeNodeDependNodePath(PeriParaTree,GroupName,ControlName,false,false);
	  
	  if(ParaNode == null){
		  return "";
	  }
	  
	  String value = ParaNode.getValue();
	  
	  if(ParaNode.getType() == ConstantsUtil.ControlType.Combox.ordinal()){ //下拉框节点
		  String content = ((JTreeComboxNode)ParaNode).getContentDependItemValue(value);
		  return content;
	  }
	  else{
		  return value;
	  }
	  
	  
  }
  
  //更新树上控件对应的值
  @SuppressWarnings("unchecked")
  public static void UpdateControlValue(String GroupName,String ControlName,String ValueContent,AbstractJTreeNode PeriParaTree){
	  // Works as the inverse of GetControlValue: combo-box content text is converted to its stored
	  // value before setting, other nodes take ValueContent unchanged, and a missing node leaves
	  // the tree as it is.
	  AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.GetTreeNodeDependNodePath(PeriParaTree,GroupName,ControlName,false,false);
	  
	  if(ParaNode == null){
		  return;
	  }
	  
	  if(ParaNode.getType() == ConstantsUtil.ControlType.Combox.ordinal()){ //下拉框节点
		  String value = ((JTreeComboxNode)ParaNode).getValueDependItemContent(ValueContent);
		  ParaNode.setValue(value);
	  }
	  else{
		  ParaNode.setValue(ValueContent);
	  }
  }

  
  private static void UpdateControlStatus(String GroupName, String ControlName, String Privilege, String ControlType,
					boolean type,AbstractJTreeNode PeriParaTree) {
		
  }
  
	
  private static void UpdateItemStatus(String GroupName, String ControlName,String ItemContent,String Privilege, boolean type,
  											AbstractJTreeNode PeriParaTree) {
		
	//更新树上对应端口的属性显示内容、操作内容
	AbstractJTreeNode ParaNode = GeneralPeriConfigUtil.GetTreeNodeDependNodePath(PeriParaTree,GroupName,ControlName,false,false);
		
	// A target node that is not found changes nothing. Every branch casts the node to
	// JTreeComboxNode, so targets must be combo boxes.
	if(ParaNode == null){
		return;
	}
		
	// Visibility follows both outcomes. Visible shows the item when type is true and hides it when
	// false, and NotVisible does the reverse. For example, a "Visible" rule whose check fails,
	// under a call with type false, hides the item.
	if((Privilege.equals("Visible") && type) || (Privilege.equals("NotVisible") && !type)){
		//Visible和勾选属性值组合 ,NotVisible和不勾选值组合
		((JTreeComboxNode)ParaNode).updateComboxItemVisible(ItemContent,true);
	}
	else if((Privilege.equals("NotVisible") && type) || (Privilege.equals("Visible") && !type)){
		//NotVisible和勾选属性值组合
		((JTreeComboxNode)ParaNode).updateComboxItemVisible(ItemContent,false);
	}
	else if(Privilege.equals("UpdateValue") && type){
		//UpdateValue和勾选属性值组合
		String value = ((JTreeComboxNode)ParaNode).getValueDependItemContent(ItemContent);
		// UpdateValue and SetDefaultValue act only when type is true. A false outcome leaves
		// values unchanged, and any other Privilege string does nothing.
		ParaNode.setValue(value);
	}
	else if(Privilege.equals("SetDefaultValue") && type){
		//SetDefaultValue和勾选属性值组合
		((JTreeComboxNode)ParaNode).updateComboxItemVisible(ItemContent,true);
			
		// SetDefaultValue first makes the item visible, then sets the node's default, not its
		// current value, to the item's stored value.
		String value = ((JTreeComboxNode)ParaNode).getValueDependItemContent(ItemContent);
		ParaNode.setDefaultValue(value);
			
	}
	  
	//布尔类型的数据没有保存！！！
	
  }

	
  //触发条件的组合类型的定性：是 AND ，还是OR，还是OR_AND，还是AND_OR;
  private static boolean PrivilegeCheck(String Type, List<List<PrivilegeControl>> UserList,AbstractJTreeNode PeriParaTree) {
		
	// Type is matched case-sensitively. An unrecognised Type returns false, which still equals a
	// requested outcome of false, so under type false such a group acts.
	if(Type.equals("OR")){
		return OR(UserList,PeriParaTree);
	}
	else if(Type.equals("AND")){
		return AND(UserList,PeriParaTree);
	}
	else if(Type.equals("OR_AND")){
		return OR_AND(UserList,PeriParaTree);
	}	
	else if(Type.equals("AND_OR")){
		return AND_OR(UserList,PeriParaTree);
	}	
	
	return false;
  }
	
  //组内外设依赖触发条件依赖逻辑为OR的逻辑处理
  private static boolean OR(List<List<PrivilegeControl>> UserList,AbstractJTreeNode PeriParaTree) {
		// Treats all inner lists as one flat list and returns true at the first passing trigger.
		// No triggers at all gives false.
		for(int i = 0;i < UserList.size();i++){
			for(int j = 0;j < UserList.get(i).size(); j++){
				PrivilegeControl User = UserList.get(i).get(j);
				
				if(UserCheck(User,PeriParaTree)){
					return true;
				}
				
			}
			
		}

		return false;
  }
	
  //组内外设依赖触发条件依赖逻辑为AND的逻辑处理
  private static boolean AND(List<List<PrivilegeControl>> UserList,AbstractJTreeNode PeriParaTree) {
		// Returns false at the first failing trigger. No triggers at all gives true.
		for(int i = 0;i < UserList.size();i++){
			for(int j = 0;j < UserList.get(i).size(); j++){
				PrivilegeControl User = UserList.get(i).get(j);
				
				if(!UserCheck(User,PeriParaTree)){
					return false;
				}
				
			}
			
		}
		return true;
  }

  //组与组触发条件依赖逻辑为OR的逻辑处理： 先AND 再OR  AND与AND之间的关系是OR
  private static boolean OR_AND(List<List<PrivilegeControl>> UserList,AbstractJTreeNode PeriParaTree) {
	  	
	  	boolean sign = false;
	  
		for(int i = 0;i < UserList.size();i++){
			
			// An inner list passes only if every trigger in it passes, and all of its triggers are
			// evaluated even after one fails. An empty inner list counts as passing, and an empty
			// outer list gives false. Example: for [[a,b],[c,d]] with only a and d true, no list
			// passes, so the result is false.
			sign = true;
			
			for(int j = 0;j < UserList.get(i).size(); j++){
				PrivilegeControl User = UserList.get(i).get(j);
				
				if(!UserCheck(User,PeriParaTree)){
					sign = false;
				}
			}
			
			if(sign){
				return true;
			}
		}
			
		return false;
  }
  
  
//组与组触发条件依赖逻辑为AND的逻辑处理： 先OR再AND OR与OR之间的关系是AND
private static boolean AND_OR(List<List<PrivilegeControl>> UserList,AbstractJTreeNode PeriParaTree) {
	  	
	  	boolean sign = false;
	  
		for(int i = 0;i < UserList.size();i++){
			
			// Each inner list needs at least one passing trigger. An empty inner list fails the
			// whole check, and an empty outer list passes. Example: for [[a,b],[c,d]] with only a
			// and d true, each list has a passing trigger, so the result is true.
			sign = false;
			
			for(int j = 0;j < UserList.get(i).size(); j++){
				PrivilegeControl User = UserList.get(i).get(j);
				
				if(UserCheck(User,PeriParaTree)){
					sign = true;
				}
			}
			
			if(!sign){
				return false;
			}
		}
		return true;
  }

  //对触发的主体进行最后的校验操作，该步骤涉及到设备树、定时器树和参数树的关联操作
  private static boolean UserCheck(PrivilegeControl User,AbstractJTreeNode PeriParaTree) {
	
	// Oper is matched case-sensitively, and any value other than Equal or NotEqual fails.
	String Oper = User.getOper();
	
	if(Oper.equals("Equal")){
		return Equal(User,PeriParaTree);
	}
	else if(Oper.equals("NotEqual")){
		return NotEqual(User,PeriParaTree);
	}
	else{
		return false;
	}

  }
	
  //触发条件的关联是相等的对应的逻辑处理
  private static boolean Equal(PrivilegeControl User,AbstractJTreeNode PeriParaTree){
		
	// RelateFrom selects the source: "0" is the parameter tree, "1" is the device-tree map
	// PeripheralTreeMap, and "2" is the clock state from RCUCondition. Any other value falls
	// through to false.
	if(User.getRelateFrom().equals("0"))  //参数树
	{
		String ConfigValue = GetControlValue(User.getGroupName(),User.getControlName(),PeriParaTree);
		
		if(ConfigValue == null){
			return false;
		}
		
		// A match with ItemName passes. A trigger whose ControlType is not "Item" passes whatever
		// its value, so only an "Item" trigger with different content falls through to false.
		if(ConfigValue.equals(User.getItemName())){
			return true;
		}
		else if(!User.getControlType().equals("Item")){
			//若触发条件控件不是下拉框，则作为布尔框来使用
			return true;
		}
		
	}
	else if(User.getRelateFrom().equals("1")) //设备树
	{
		// An ItemName of DISABLE, in any letter case, passes when the peripheral, or the control
		// within it, is absent from the device tree. This check uses PeriName even when GroupName
		// is set.
		if(User.getItemName().toUpperCase().equals("DISABLE")){
			if(!GlobalVariables.getInstance().PeripheralTreeMap.containsKey(User.getPeriName())){
				return true;
			}
			
			if(!GlobalVariables.getInstance().PeripheralTreeMap.get(User.getPeriName()).containsKey(User.getControlName())){
				return true;
			}
		}
		
		String key = User.getPeriName();
		// A non-empty GroupName replaces PeriName as the device-tree key.
		if(!User.getGroupName().equals("")){
			key = User.getGroupName();
		}
		
		if(GlobalVariables.getInstance().PeripheralTreeMap.containsKey(key)){
			Map<String,PerisItemsStruct> tempMap = GlobalVariables.getInstance().PeripheralTreeMap.get(key);
			
			// An empty ControlName passes as soon as the key exists in the device tree.
			if(User.getControlName().equals("")){
				return true;
			}
			
			if(tempMap.containsKey(User.getControlName())){
				PerisItemsStruct temp = tempMap.get(User.getControlName());
				String tempValue = temp.getValue();
				
				if(tempValue.equals(User.getItemName())){
					return true;
				}
			}
		}
	
	}
	else if(User.getRelateFrom().equals("2")) //定时器树
	{
		// Passes when RCUCondition reports the named control as active.
		if(RCUCondition.getInstance().GetRCUControlState(User.getControlName())){
			return true;
		}
	}
	
	return false;
  }
  
  //触发条件的关联是不相等对应的逻辑处理
  private static boolean NotEqual(PrivilegeControl User, AbstractJTreeNode PeriParaTree) {
		
    // Returns the exact negation of Equal, so every case Equal rejects passes here, including an
    // unknown RelateFrom.
    if(!Equal(User,PeriParaTree)){
      return true;
    }
		
    return false;
  }

}
