package com.cyralix.conflict;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.cyralix.conflict.baseinfo.ConditionInfo;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.conflict.baseinfo.NewRelationGroup;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.PerisItemsStruct;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.clockconfiginfo.RCUCondition;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigGroupStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewNodeStruct;

/** Conditions tested by the views: the overview's filters and the conditions of system-peripheral rules. */
public class ConflictCheck {

	/**
	 * @return whether a peripheral passes a filter control of the overview: its attribute named after the filter
	 *         group's ActionType (a comma list in the view XML) holds the control's name
	 */
	public static boolean conditionCheckByExtentNode(String PeriName, String ActionType, String ControlName) {
		if (GlobalVariables.getInstance().PeriConfigViewObj == null) {
			return false;
		}
		for (PeriConfigGroupStruct group : GlobalVariables.getInstance().PeriConfigViewObj.getPeriTypeGroupMap().values()) {
			PeriConfigViewNodeStruct peri = group.getNodeList().get(PeriName);
			if (peri != null) {
				String values = peri.getExtentAttributes().get(ActionType);
				return values != null && Arrays.asList(values.replace(" ", "").split(",")).contains(ControlName);
			}
		}
		return false;
	}

	/**
	 * @return whether the condition of a system-peripheral rule holds. The old form joins its lists of conditions by
	 *         the relation name: AND (all met), OR (one met), OR_AND (every condition of one list met), AND_OR (one
	 *         condition of every list met); any other name fails. The V2.0 form joins the conditions and sub-groups
	 *         of each group by its relation, OR or AND.
	 */
	public static boolean ConditionCheck(ConflictGroupInfo GroupInfoObj) {
		if (GroupInfoObj.getConditionType() == 1) {
			return groupCheck(GroupInfoObj.getNestConditionGroupObj());
		}
		List<List<ConditionInfo>> lists = GroupInfoObj.getConditionsList();
		Predicate<List<ConditionInfo>> allMet = list -> list.stream().allMatch(ConflictCheck::conditionCheck);
		Predicate<List<ConditionInfo>> oneMet = list -> list.stream().anyMatch(ConflictCheck::conditionCheck);
		String type = GroupInfoObj.getType();
		return "AND".equals(type) ? lists.stream().allMatch(allMet)
				: "OR".equals(type) ? lists.stream().anyMatch(oneMet)
				: "OR_AND".equals(type) ? lists.stream().anyMatch(allMet)
				: "AND_OR".equals(type) && lists.stream().allMatch(oneMet);
	}

	private static boolean groupCheck(NewRelationGroup group) {
		Stream<Boolean> met = Stream.concat(group.getConditionsList().stream().map(ConflictCheck::conditionCheck),
				group.getNestConditionGroupObj().stream().map(ConflictCheck::groupCheck));
		return "OR".equals(group.getRelation()) ? met.anyMatch(m -> m) : met.allMatch(m -> m);
	}

	/** @return whether the setting equals the condition's item (Oper Equal) or differs from it (NotEqual) */
	private static boolean conditionCheck(ConditionInfo condition) {
		boolean equal = Equal(condition.getPeriName(), condition.getGroupName(), condition.getControlName(),
				condition.getItemName(), condition.getRelateFrom(), null);
		return "NotEqual".equals(condition.getOper()) ? !equal : equal;
	}

	/**
	 * @param RelateFrom
	 *            "0" parameter tree, "1" device (pin) tree, "2" clock tree
	 * @param PeriParaTree
	 *            the tree for "0"; null for the peripheral's tree being edited
	 * @return whether the control (or, with no control, the mode ItemName of the peripheral) has the value ItemName
	 */
	public static boolean Equal(String PeriName, String GroupName, String ControlName, String ItemName,
			String RelateFrom, AbstractJTreeNode PeriParaTree) {
		if (RelateFrom.equals("0")) {
			AbstractJTreeNode tree = PeriParaTree != null ? PeriParaTree
					: GlobalVariables.getInstance().PeriParaTreeObj.get(PeriName);
			AbstractJTreeNode node = GeneralPeriConfigUtil.GetTreeNodeDependNodePath(tree, GroupName, ControlName, false, false);
			if (node == null) {
				return false;
			}
			String value = node instanceof JTreeComboxNode ? ((JTreeComboxNode) node).getContentDependItemValue(node.getValue())
					: node.getValue();
			return value.equals(ItemName);
		} else if (RelateFrom.equals("1")) {
			Map<String, PerisItemsStruct> items = GlobalVariables.getInstance().PeripheralTreeMap
					.get(GroupName.isEmpty() ? PeriName : GroupName);
			if (items == null) {
				return false;
			}
			if (ControlName.isEmpty()) {
				return ItemName.isEmpty() || items.containsKey(ItemName);
			}
			return items.containsKey(ControlName) && items.get(ControlName).getValue().equals(ItemName);
		} else if (RelateFrom.equals("2")) {
			return RCUCondition.getInstance().GetRCUControlState(ControlName);
		}
		return false;
	}
}
