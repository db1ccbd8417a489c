package com.cyralix.venustool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;
import com.cyralix.venustool.baseinfo.PeriAssignment;
import com.cyralix.venustool.baseinfo.PerisItemsStruct;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.nvic.NVICConfigStruct;
import com.cyralix.venustool.mcubasestruct.McuStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewTabStruct;

/**
 * The state of the open configuration: the selected MCU and the values of its peripherals, shared by
 * every configuration screen.
 */
public class GlobalVariables {

	private static final GlobalVariables INSTANCE = new GlobalVariables();

	/** the selected MCU (set by McuFactory.selectMcu) */
	public static MCUSeletorInfo McuSeletorInfo;

	/** the parameter tree being edited, per module */
	public Map<String, AbstractJTreeNode> PeriParaTreeObj = new HashMap<String, AbstractJTreeNode>();
	/** the parsed peripheral-view XML */
	public PeriConfigViewStruct PeriConfigViewObj;
	/** the enabled peripherals and their pins */
	public Map<String, Map<String, NodeStruct>> PeripheralConfigObjMap = new LinkedHashMap<String, Map<String, NodeStruct>>();
	/** the device (pin) tree: peripheral, control, item */
	public Map<String, Map<String, PerisItemsStruct>> PeripheralTreeMap = new LinkedHashMap<String, Map<String, PerisItemsStruct>>();
	/** the NVIC being edited, per core context */
	public LinkedHashMap<String, NVICConfigStruct> NVICConfigTempObj = new LinkedHashMap<String, NVICConfigStruct>();
	/** the configuration has changes not yet saved */
	public boolean isDirtyFlag;
	public boolean isCubeRoverTest;
	/** the selected MCU's series folder, ending with a separator */
	public String SeriesPath;

	private McuStruct mcuObj;
	private final GdcMismatchRecorder gdcMismatchRecorder = new GdcMismatchRecorder();

	public static GlobalVariables getInstance() {
		return INSTANCE;
	}

	public McuStruct getMCUObj() {
		return mcuObj;
	}

	public McuStruct getGd32mcuObj() {
		return mcuObj;
	}

	public void setMCUObj(McuStruct mcu) {
		mcuObj = mcu;
	}

	public boolean isSupportCodeGen() {
		return mcuObj != null && mcuObj.isSupportCodeGen();
	}

	public GdcMismatchRecorder getGdcMismatchRecorder() {
		return gdcMismatchRecorder;
	}

	/** @return the tabs of a middleware, from the peripheral-view XML; null when it has none */
	public LinkedHashMap<String, PeriConfigViewTabStruct> getMiddleWareTabList(String middleWare) {
		return PeriConfigViewObj == null ? null : PeriConfigViewObj.getMiddleWareTabMap().get(middleWare);
	}

	/** @return the module whose parameter tree holds this peripheral: each module has its own */
	public String GetMultipleTreePeriName(String peri) {
		return peri;
	}

	/** @return the peripheral name without its instance number: "USART0" gives "USART" */
	public String RemoveReriDigital(String peri) {
		return peri.replaceAll("\\d+$", "");
	}

	/** @return the module that owns a pin signal such as "USART0_TX", or null */
	public String getRealModuleName(String signal) {
		String peri = signal.contains("_") ? signal.substring(0, signal.indexOf('_')) : signal;
		return mcuObj != null && mcuObj.getModules().containsKey(peri) ? peri : null;
	}

	/** @return the code location of a peripheral; every peripheral of these MCUs is in the one project */
	public PeriAssignment getCodeLocation(String peri) {
		return null;
	}

	/** The pin-out view that shows user labels on the chip is not part of this program. */
	public void UpdatePinPadUserLabel(String pinName, String label) {
	}

	/** @return a deep copy, through Java serialization */
	public Object cloneFrom(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(obj);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (Exception e) {
			LogManager.getInstance().logThrowable("cloneFrom failed", e);
			return null;
		}
	}

	/**
	 * Groups the "key=value" lines of a .gdc text whose key starts with prefix + ".": the key is split at
	 * its last '.', the left part is the group and the right part, with "@2E@" turned back into '.', the
	 * name inside it.
	 */
	public LinkedHashMap<String, Map<String, String>> serializeStrClassification(String text, String prefix) {
		LinkedHashMap<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		for (String line : text.split("\\r?\\n")) {
			int eq = line.indexOf('=');
			if (eq < 0 || !line.startsWith(prefix + ".")) {
				continue;
			}
			String key = line.substring(0, eq);
			int dot = key.lastIndexOf('.');
			result.computeIfAbsent(key.substring(0, dot), k -> new LinkedHashMap<String, String>())
					.put(key.substring(dot + 1).replace("@2E@", "."), line.substring(eq + 1));
		}
		return result;
	}
}
