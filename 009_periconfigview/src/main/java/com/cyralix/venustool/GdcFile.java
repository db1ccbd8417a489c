package com.cyralix.venustool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.cyralix.conflict.NVICConflictExecute;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.periconfigview.utils.ProjectManagerSettingUtil;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/**
 * A project's configuration file (.gdc): a header with the MCU, the file version and the enabled
 * peripherals with their pins, then the lines each configuration part writes for itself.
 * 
 * <pre>
 * MCU=GD32F303CCT6
 * Version=1
 * Peripheral.USART0=USART0_TX:PA9,USART0_RX:PA10
 * GENERALCONGIG.USART0.Basic##BaudRate=9600
 * ...
 * </pre>
 * 
 * A file in the older binary form is an object stream holding the MCU name, the format version and
 * then the parts' objects.
 */
public class GdcFile {

	public static final int VERSION = 1;
	public static final String KEY_MCU = "MCU";
	public static final String KEY_VERSION = "Version";
	public static final String KEY_PERIPHERAL = "Peripheral";

	/** The classes a file in the older binary form holds: the parts' model objects and the java.lang and java.util types in them. */
	private static final ObjectInputFilter BINARY_CLASSES = ObjectInputFilter.Config.createFilter(
			"com.cyralix.conflict.baseinfo.*;com.cyralix.periconfigview.baseinfo.**;com.cyralix.venustool.baseinfo.**;"
					+ "com.cyralix.venustool.periconfigbasestruct.*;java.lang.*;java.util.*;javax.swing.tree.DefaultMutableTreeNode;!*");

	/**
	 * Selects the file's MCU and loads every part's values. Lines the MCU's data does not know are
	 * recorded in GlobalVariables.getGdcMismatchRecorder() and skipped.
	 * 
	 * @return false when the file names no MCU with data
	 */
	public static boolean load(byte[] content) throws IOException {
		GlobalVariables global = GlobalVariables.getInstance();
		global.getGdcMismatchRecorder().clear();
		if (content.length > 1 && (content[0] & 0xFF) == 0xAC && (content[1] & 0xFF) == 0xED) {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content))) {
				in.setObjectInputFilter(BINARY_CLASSES);
				if (!McuFactory.selectMcu((String) in.readObject())) {
					return false;
				}
				initParts();
				PerisConfigUtil.DeSerialize(in, (String) in.readObject());
				NVICConflictExecute.NVICConflictExecuteByDMA();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			global.isDirtyFlag = false;
			return true;
		}
		String text = new String(content, StandardCharsets.UTF_8);
		Map<String, String> header = new LinkedHashMap<String, String>();
		global.PeripheralConfigObjMap.clear();
		for (String line : text.split("\\r?\\n")) {
			int eq = line.indexOf('=');
			if (line.trim().isEmpty()) {
				continue;
			}
			if (eq <= 0) {
				global.getGdcMismatchRecorder().record("GDC", line, "malformed line");
			} else if (line.startsWith(KEY_PERIPHERAL + ".")) {
				Map<String, NodeStruct> pins = new LinkedHashMap<String, NodeStruct>();
				for (String pin : line.substring(eq + 1).split(",")) {
					String[] signalPin = pin.split(":");
					if (signalPin.length == 2) {
						pins.put(signalPin[0].trim(), new NodeStruct(signalPin[1].trim()));
					}
				}
				global.PeripheralConfigObjMap.put(line.substring(KEY_PERIPHERAL.length() + 1, eq), pins);
			} else {
				header.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		String mcu = header.get(KEY_MCU);
		if (mcu == null || !McuFactory.selectMcu(mcu.trim())) {
			return false;
		}
		int version = Integer.parseInt(header.getOrDefault(KEY_VERSION, String.valueOf(VERSION)).trim());
		initParts();

		NVICConfigUtil.getInstance().dryRunCheck(text, version);
		GPIOConfigUtil.dryRunCheck(text, version);
		DMAConfigUtil.dryRunCheck(text, version);
		ProjectManagerSettingUtil.dryRunCheck(text, version);

		GeneralPeriConfigUtil.getInstance().DeSerialize(text, version);
		NVICConfigUtil.getInstance().DeSerialize(text, version);
		GPIOConfigUtil.DeSerialize(text, version);
		DMAConfigUtil.DeSerialize(text, version);
		ProjectManagerSettingUtil.DeSerialize(text, version);

		addPins();
		GeneralPeriConfigUtil.getInstance().LoadAllGlobalVars();
		NVICConfigUtil.getInstance().LoadAllGlobalVars();
		GPIOConfigUtil.LoadAllGlobalVars();
		DMAConfigUtil.LoadAllGlobalVars();
		NVICConflictExecute.NVICConflictExecuteByDMA();
		global.isDirtyFlag = false;
		return true;
	}

	/** Reads the selected MCU's data for every part. */
	private static void initParts() {
		PerisConfigUtil.InitAllGlobalVars();
		PerisConfigUtil.InitGeneralandSysPeriCofigInfo();
	}

	/** Makes the pins of the enabled peripherals GPIO rows. */
	private static void addPins() {
		for (Map.Entry<String, Map<String, NodeStruct>> peri : GlobalVariables.getInstance().PeripheralConfigObjMap.entrySet()) {
			for (Map.Entry<String, NodeStruct> pin : peri.getValue().entrySet()) {
				PerisConfigUtil.AddPinList.add(new GD32PinPad(pin.getValue().getValue(), peri.getKey(), pin.getKey()));
			}
		}
		GPIOConfigUtil.UpdatePeriConfigInfo();
	}

	/** @return the file's text: the header, then every part's lines */
	public static String save() {
		GlobalVariables global = GlobalVariables.getInstance();
		String nl = System.getProperty("line.separator");
		StringBuilder out = new StringBuilder();
		out.append(KEY_MCU).append('=').append(global.getMCUObj().getName()).append(nl);
		out.append(KEY_VERSION).append('=').append(VERSION).append(nl);
		for (Map.Entry<String, Map<String, NodeStruct>> peri : global.PeripheralConfigObjMap.entrySet()) {
			StringBuilder pins = new StringBuilder();
			for (Map.Entry<String, NodeStruct> pin : peri.getValue().entrySet()) {
				pins.append(pins.length() == 0 ? "" : ",").append(pin.getKey()).append(':').append(pin.getValue().getValue());
			}
			out.append(KEY_PERIPHERAL).append('.').append(peri.getKey()).append('=').append(pins).append(nl);
		}
		out.append(GeneralPeriConfigUtil.getInstance().Serialize());
		out.append(NVICConfigUtil.getInstance().Serialize());
		out.append(GPIOConfigUtil.Serialize());
		out.append(DMAConfigUtil.Serialize());
		out.append(ProjectManagerSettingUtil.Serialize());
		global.isDirtyFlag = false;
		return out.toString();
	}

	/** Sets every part back to the MCU data's defaults (the toolbar's "Clear"). */
	public static void clear() {
		GeneralPeriConfigUtil.getInstance().ClearUserConfigVars();
		NVICConfigUtil.getInstance().ClearUserConfigVars();
		GPIOConfigUtil.ClearUserConfigVars();
		DMAConfigUtil.ClearUserConfigVars();
		addPins();
		GlobalVariables.getInstance().isDirtyFlag = true;
	}

	/** Drops the configuration when its editor closes. */
	public static void close() {
		GeneralPeriConfigUtil.getInstance().ClearAllGlobalVars();
		NVICConfigUtil.getInstance().ClearAllGlobalVars();
		GPIOConfigUtil.ClearAllGlobalVars();
		DMAConfigUtil.ClearAllGlobalVars();
		ProjectManagerSettingUtil.ClearAllGlobalVars();
		PerisConfigUtil.ClearAllGlobalVars();
		GlobalVariables.getInstance().PeripheralConfigObjMap.clear();
		GlobalVariables.getInstance().isDirtyFlag = false;
	}
}
