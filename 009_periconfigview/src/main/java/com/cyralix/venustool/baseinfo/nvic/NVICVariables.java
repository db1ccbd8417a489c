package com.cyralix.venustool.baseinfo.nvic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import com.cyralix.venustool.GlobalVariables;

/**
 * The applied NVIC per core context and the core contexts themselves. The contexts are those the
 * peripheral-view XML declares (one NVIC per core of a multi-core MCU); a single-core MCU declares
 * none and has the one context "NVIC".
 */
public class NVICVariables {

	/** the single-core context, also the name of the NVIC peripheral */
	private static final String DEFAULT_CONTEXT = "NVIC";

	/** the NVIC as last applied (OK/Apply or loaded), per context */
	public static LinkedHashMap<String, NVICConfigStruct> NVICConfigApplyObj = new LinkedHashMap<String, NVICConfigStruct>();

	private static final List<String> declaredContexts = new ArrayList<String>();

	/** Which interrupt groups a context shows. */
	public interface ContextOwnership {
		List<NVICParameterGroupNode> visibleGroups(String ctx);
	}

	/** Which contexts own a peripheral's interrupts. */
	public interface PeripheralOwnerProvider {
		List<String> targetsOf(String periName);
	}

	public static void clearNVICContextList() {
		declaredContexts.clear();
	}

	/** @param contextNamesDeclaredInViewXml the NVIC contexts of the peripheral-view XML, empty for a single core */
	public static void rebuildNVICContextList(List<String> contextNamesDeclaredInViewXml) {
		declaredContexts.clear();
		declaredContexts.addAll(contextNamesDeclaredInViewXml);
	}

	/** @return the contexts the peripheral-view XML declares (possibly none) */
	public static List<String> declaredContextNames() {
		return Collections.unmodifiableList(new ArrayList<String>(declaredContexts));
	}

	/** @return the contexts in use: the declared ones, or ["NVIC"]; never empty */
	public static List<String> contextNames() {
		if (declaredContexts.isEmpty()) {
			return Collections.singletonList(DEFAULT_CONTEXT);
		}
		return declaredContextNames();
	}

	/** @return the visible interrupt groups of a context's NVIC being edited */
	public static ContextOwnership contextOwnership() {
		return ctx -> {
			List<NVICParameterGroupNode> groups = new ArrayList<NVICParameterGroupNode>();
			NVICConfigStruct nvic = GlobalVariables.getInstance().NVICConfigTempObj.get(ctx);
			if (nvic != null) {
				for (NVICParameterGroupNode group : nvic.getNVICParameterGroupInfo().values()) {
					if (group.isVisible()) {
						groups.add(group);
					}
				}
			}
			return groups;
		};
	}

	/** @return the contexts, in order, whose NVIC has a visible interrupt of the peripheral (empty when none) */
	public static PeripheralOwnerProvider peripheralOwnerProvider() {
		return periName -> {
			List<String> targets = new ArrayList<String>();
			for (String ctx : contextNames()) {
				for (NVICParameterGroupNode group : contextOwnership().visibleGroups(ctx)) {
					if (group.getPeriNameList().contains(periName) && !targets.contains(ctx)) {
						targets.add(ctx);
					}
				}
			}
			return targets;
		};
	}
}
