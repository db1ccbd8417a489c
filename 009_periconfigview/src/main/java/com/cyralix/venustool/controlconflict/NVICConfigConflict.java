package com.cyralix.venustool.controlconflict;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.nvic.NVICConfigStruct;
import com.cyralix.venustool.baseinfo.nvic.NVICParameterGroupNode;
import com.cyralix.venustool.baseinfo.nvic.ParameterNode;

/** Finds the nodes of the NVIC being edited (GlobalVariables.NVICConfigTempObj) that an edit or a rule addresses. */
public class NVICConfigConflict {

	/**
	 * @param ctx the core context, groupName the group Name, nodeName the parameter Name, itemName a
	 *            possible value's Content or ""
	 * @return the ParameterNode (itemName "") or its possible value (a GeneralPariParaNodeItemStruct);
	 *         null when there is no such node
	 */
	public static Object getConfigNode(String ctx, String groupName, String nodeName, String itemName) {
		NVICConfigStruct nvic = GlobalVariables.getInstance().NVICConfigTempObj.get(ctx);
		NVICParameterGroupNode group = nvic == null ? null : nvic.getNVICParameterGroupInfo().get(groupName);
		ParameterNode node = group == null ? null : group.getNVICParameterInfo().get(nodeName);
		if (node == null || itemName.isEmpty()) {
			return node;
		}
		return node.getPossibleValueList().get(itemName);
	}
}
