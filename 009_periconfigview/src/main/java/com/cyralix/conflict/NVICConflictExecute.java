package com.cyralix.conflict;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.dma.DMAInfoUtil;
import com.cyralix.venustool.baseinfo.dma.MDMAInfoUtil;
import com.cyralix.venustool.baseinfo.nvic.NVICConfigStruct;
import com.cyralix.venustool.baseinfo.nvic.NVICParameterGroupNode;
import com.cyralix.venustool.baseinfo.nvic.NVICVariables;
import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

/**
 * The NVIC rules. The one rule the NVIC data carries is the priority grouping: the value of a
 * "Configuration" combo box named NVIC_PRIGROUP_PRE&lt;n&gt;_SUB&lt;m&gt; leaves 2^n pre-emption and 2^m
 * sub-priority levels, so only those values of the "CommonParameter" PreemptPriority and
 * SubPriority stay visible (the view then resets interrupt priorities that became hidden). The
 * interrupt of a DMA or MDMA channel (DMA0_Channel3_IRQn for DMA0_CH3, MDMA_Channel0_IRQn for
 * MDMA_CH0) is enabled while an applied request uses the channel, and disabled otherwise.
 */
public class NVICConflictExecute {

	private static final Pattern PRIORITY_GROUP = Pattern.compile("PRE(\\d+)_SUB(\\d+)");
	private static final Pattern CHANNEL_INTERRUPT = Pattern.compile("(M?DMA\\d*)_Channel(\\d+)_IRQn");

	/** The rules come with the NVIC XML itself; there is no separate rule file to load. */
	public static void initNVICConflictXmlInfo() {
	}

	/**
	 * Runs the rules of a rank on the NVIC being edited: "CommonConflict" (on the Configuration and
	 * CommonParameter groups) for every context; "PrivateConflict" (on single interrupts) has none.
	 */
	public static void initNVICConflictByRank(String rank) {
		if ("CommonConflict".equals(rank)) {
			for (NVICConfigStruct nvic : GlobalVariables.getInstance().NVICConfigTempObj.values()) {
				applyPriorityGrouping(nvic);
			}
		}
	}

	/** Runs the rules a node change of the NVIC being edited triggers (the node already holds value). */
	public static void ConflictExecuteByNVIC(String ctx, String group, String node, String value) {
		runRules(GlobalVariables.getInstance().NVICConfigTempObj.get(ctx), group);
	}

	/**
	 * Runs the rules of a node on the applied NVIC, for the state it now holds. value is the state
	 * the node had before (DialogConfig_NVIC hands over the earlier applied value); the rules do not
	 * depend on it.
	 */
	public static void ConflictExecuteByNVICandUpdateApply(String ctx, String group, String node, String value) {
		runRules(NVICVariables.NVICConfigApplyObj.get(ctx), group);
	}

	/**
	 * Enables, in the NVIC being edited and the applied one, the interrupt of each DMA and MDMA channel
	 * an applied request uses and disables the others: after a DMA Apply and after a load.
	 */
	public static void NVICConflictExecuteByDMA() {
		Set<String> used = new HashSet<String>();
		DMAInfoUtil.getInstance().getDMAConfigInfo().values().forEach(channels -> used.addAll(channels.keySet()));
		DMAInfoUtil.getInstance().getDMAConfigGroupInfo().values().forEach(channels -> used.addAll(channels.keySet()));
		MDMAInfoUtil.getInstance().getmDMAConfigInfo().values().forEach(channels -> used.addAll(channels.keySet()));
		for (Map<String, NVICConfigStruct> nvics : List.of(GlobalVariables.getInstance().NVICConfigTempObj,
				NVICVariables.NVICConfigApplyObj)) {
			for (NVICConfigStruct nvic : nvics.values()) {
				for (NVICParameterGroupNode group : nvic.getNVICParameterGroupInfo().values()) {
					Matcher channel = CHANNEL_INTERRUPT.matcher(group.getName());
					if (channel.matches()) {
						group.getNVICParameterInfo().get("Enabled")
								.setValue(used.contains(channel.group(1) + "_CH" + channel.group(2)) ? "TRUE" : "FALSE");
					}
				}
			}
		}
	}

	/** The same rule after an MDMA Apply. */
	public static void NVICConflictExecuteByMDMA() {
		NVICConflictExecuteByDMA();
	}

	private static void runRules(NVICConfigStruct nvic, String group) {
		if (nvic != null && "Configuration".equals(group)) {
			applyPriorityGrouping(nvic);
		}
	}

	private static void applyPriorityGrouping(NVICConfigStruct nvic) {
		NVICParameterGroupNode configuration = nvic.getNVICParameterGroupInfo().get("Configuration");
		NVICParameterGroupNode common = nvic.getNVICParameterGroupInfo().get("CommonParameter");
		if (configuration == null || common == null) {
			return;
		}
		for (ParameterNode parameter : configuration.getNVICParameterInfo().values()) {
			GeneralPariParaNodeItemStruct selected = parameter.getPossibleValueList().get(parameter.getValue());
			Matcher bits = PRIORITY_GROUP.matcher(selected == null ? "" : selected.getValue());
			if (bits.find()) {
				showLevels(common.getNVICParameterInfo().get("PreemptPriority"), 1 << Integer.parseInt(bits.group(1)));
				showLevels(common.getNVICParameterInfo().get("SubPriority"), 1 << Integer.parseInt(bits.group(2)));
			}
		}
	}

	/** Shows the values below levels and hides the others. */
	private static void showLevels(ParameterNode priority, int levels) {
		if (priority == null) {
			return;
		}
		for (Map.Entry<String, GeneralPariParaNodeItemStruct> item : priority.getPossibleValueList().entrySet()) {
			item.getValue().setVisible(Integer.parseInt(item.getValue().getValue()) < levels);
		}
	}
}
