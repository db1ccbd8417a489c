package com.cyralix.conflict;

import com.cyralix.conflict.baseinfo.ControlStateInfo;

import java.util.Map;

/**
 * The state of a DMA or MDMA setting (a control of a DMARequester group or a column, or one option
 * of it) under the rules between settings. The DMA and MDMA data of the supported MCUs carry no
 * such rules (the rules the screens need - free channels, options a request disables, the MDMA
 * list types - are applied by the screens themselves), so every setting is enabled, visible and
 * keeps its value.
 */
public class DMAConflictExecute {

	public static ControlStateInfo getDMAControlState(String groupName, String controlName, String itemName,
			Map<String, String> values) {
		return new ControlStateInfo();
	}

	public static ControlStateInfo getMDMAControlState(String groupName, String controlName, String itemName,
			Map<String, String> values) {
		return new ControlStateInfo();
	}
}
