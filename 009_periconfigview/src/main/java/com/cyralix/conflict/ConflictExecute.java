package com.cyralix.conflict;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import com.cyralix.conflict.util.ConflictUtil;
import com.cyralix.periconfigview.baseinfo.privilege.GroupInfo;
import com.cyralix.periconfigview.baseinfo.privilege.PeriPrivilegeInfo;
import com.cyralix.periconfigview.baseinfo.privilege.PrivilegeControl;
import com.cyralix.periconfigview.privilege.PrivilegeInfoExecute;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;

/**
 * Runs the dependency rules of a peripheral's privilege XML (PeriConflict/&lt;peri&gt;.xml, held by
 * PrivilegeInfoExecute) on its parameter tree being edited. Each rule is applied when its condition holds and
 * undone when it does not. The privilege XML only relates parameters of one peripheral, so there are no
 * cross-peripheral rules and no value is refused by a rule.
 */
public class ConflictExecute {

	/** Loads the peripheral's rules and applies all of them to its tree being edited. */
	public static void initPeriConfigConflict(String PeriName) {
		PrivilegeInfoExecute.InitPrivilegeInfo(PeriName);
		PeriPrivilegeInfo info = PrivilegeInfoExecute.PeriPrivilegeInfos.get(PeriName);
		if (info != null && info.getGroupMapInfo() != null) {
			execute(PeriName, new ArrayList<String>(info.getGroupMapInfo().keySet()));
		}
	}

	/** Applies the rules whose condition reads the changed parameter, after an edit. */
	public static void ConflictExecuteByPeriConfigTemp(String PeriName, String GroupName, String ControlName,
			String Value, boolean OperType) {
		execute(PeriName, rulesReading(PeriName, GroupName, ControlName));
	}

	/** The same as ConflictExecuteByPeriConfigTemp, for a value set while a project is loaded. */
	public static void ConflictExecuteByPeriConfig(String PeriName, String GroupName, String ControlName, String Value,
			boolean OperType) {
		execute(PeriName, rulesReading(PeriName, GroupName, ControlName));
	}

	/** Applies the rules that change the items of a combo box, before its list opens. */
	public static void UpdateAllItemsStateInPeriConfig(String RelateFrom, String PeriName, String GroupName,
			String ControlName) {
		List<String> rules = new ArrayList<String>();
		PeriPrivilegeInfo info = PrivilegeInfoExecute.PeriPrivilegeInfos.get(PeriName);
		if (info != null && info.getGroupMapInfo() != null) {
			for (Map.Entry<String, GroupInfo> rule : info.getGroupMapInfo().entrySet()) {
				PrivilegeControl target = rule.getValue().getPrivilegeInfo();
				if (target.getControlName().equals(ControlName) && target.getGroupName().equals(nonNull(GroupName))) {
					rules.add(rule.getKey());
				}
			}
		}
		execute(PeriName, rules);
	}

	/** Rules between peripherals: the privilege XML has none. */
	public static void crossPeriConflictExecuteByPeriConfig(String PeriName, String GroupName, String ControlName,
			String Value, boolean OperType) {
	}

	/** Rules that report errors on groups: the privilege XML has none. */
	public static void ExecuteSpecialGroupPrivilege(String PeriName, String GroupName, String ControlName, String Value,
			boolean OperType) {
	}

	/** @return whether the rules allow the parameter's value; the privilege XML refuses none */
	public static boolean getPeriConfigControlCheckValueResult(String PeriName, String GroupName, String ControlName) {
		return true;
	}

	/** Rules triggered by the pin configuration: the privilege XML relates parameters only. */
	public static void ConflictExecuteByGPIO() {
	}

	/** @return the rules whose condition reads the parameter (their user key "0##peri##group##control[##item]") */
	private static List<String> rulesReading(String PeriName, String GroupName, String ControlName) {
		List<String> rules = new ArrayList<String>();
		PeriPrivilegeInfo info = PrivilegeInfoExecute.PeriPrivilegeInfos.get(PeriName);
		if (info == null || info.getUserGroupInfo() == null) {
			return rules;
		}
		String user = "0##" + PeriName + "##" + nonNull(GroupName) + "##" + ControlName;
		for (Map.Entry<String, List<String>> entry : info.getUserGroupInfo().entrySet()) {
			if (entry.getKey().equals(user) || entry.getKey().startsWith(user + "##")) {
				for (String rule : entry.getValue()) {
					if (!rules.contains(rule)) {
						rules.add(rule);
					}
				}
			}
		}
		return rules;
	}

	/**
	 * Applies each rule whose condition holds and undoes each whose condition fails, on the peripheral's tree being
	 * edited; a combo box whose value was hidden selects a visible item. While loading, values stay as loaded.
	 */
	private static void execute(String PeriName, List<String> rules) {
		AbstractJTreeNode tree = GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName);
		PeriPrivilegeInfo info = PrivilegeInfoExecute.PeriPrivilegeInfos.get(PeriName);
		if (tree == null || info == null || info.getGroupMapInfo() == null || rules.isEmpty()) {
			return;
		}
		boolean keepValues = !ConflictUtil.getInstance().isUpdateValuePrivilegeOpen();
		Map<AbstractJTreeNode, String> loaded = new LinkedHashMap<AbstractJTreeNode, String>();
		if (keepValues) {
			for (Enumeration<TreeNode> e = tree.depthFirstEnumeration(); e.hasMoreElements();) {
				AbstractJTreeNode node = (AbstractJTreeNode) e.nextElement();
				loaded.put(node, node.getValue());
			}
		}
		PrivilegeInfoExecute.ExecuteGroupPrivilege(rules, info.getGroupMapInfo(), true, tree);
		PrivilegeInfoExecute.ExecuteGroupPrivilege(rules, info.getGroupMapInfo(), false, tree);
		for (Map.Entry<AbstractJTreeNode, String> entry : loaded.entrySet()) {
			entry.getKey().setValue(entry.getValue());
		}
		if (keepValues) {
			return;
		}
		for (String rule : rules) {
			GroupInfo group = info.getGroupMapInfo().get(rule);
			if (group == null) {
				continue;
			}
			PrivilegeControl target = group.getPrivilegeInfo();
			AbstractJTreeNode node = GeneralPeriConfigUtil.GetTreeNodeDependNodePath(tree, target.getGroupName(),
					target.getControlName(), false, false);
			if (node instanceof JTreeComboxNode) {
				((JTreeComboxNode) node).updateValueAndDefaultValue();
			}
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
