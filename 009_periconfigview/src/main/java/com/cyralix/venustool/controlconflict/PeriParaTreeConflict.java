package com.cyralix.venustool.controlconflict;

import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;

/** Access of the conflict rules to the parameter trees being edited (GlobalVariables.PeriParaTreeObj). */
public class PeriParaTreeConflict {

	/** @return the node of the peripheral's tree being edited, whose combo items the rules keep current; null when none */
	public static Object getPeriConfigNode(String PeriName, String GroupName, String ControlName) {
		AbstractJTreeNode tree = GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName);
		return GeneralPeriConfigUtil.GetTreeNodeDependNodePath(tree, GroupName, ControlName, false, false);
	}

	/**
	 * Sets a value of the peripheral's tree being edited, the parameter given by its path "Group##...##Control".
	 * 
	 * @param error
	 *            error[0] gets the reason when false is returned
	 * @return false when the peripheral or the parameter is unknown
	 */
	public static boolean UpdatePeriConfigValue(String PeriName, String NodePath, String Value, String[] error) {
		AbstractJTreeNode tree = GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName);
		if (tree == null) {
			error[0] = "No parameters for " + PeriName + ": " + NodePath + "=" + Value + " is skipped";
			return false;
		}
		AbstractJTreeNode node = GeneralPeriConfigUtil.GetTreeNodeDependNodePath(tree, NodePath, false, false);
		if (node == null) {
			error[0] = "Unknown parameter " + NodePath + " of " + PeriName + ": " + NodePath + "=" + Value + " is skipped";
			return false;
		}
		node.setValue(Value);
		return true;
	}
}
