package com.cyralix.codegenerate.filegenerate;

import com.cyralix.codegenerate.codetemplate.GenerateTemplateCode;
import com.cyralix.codepreview.util.CodePreviewUtil;
import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;
import com.cyralix.codegenerate.codetemplate.TemplateInfoStruct;
import com.cyralix.codegenerate.codetemplate.TemplateStruct;
import com.cyralix.periconfigview.baseinfo.DMAInfo;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.periconfigview.utils.MDMAConfigUtil;
import com.cyralix.periconfigview.utils.NVICConfigUtil;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.dma.DMAConfigGroupInfo;
import com.cyralix.venustool.baseinfo.dma.DMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.DMAInfoUtil;
import com.cyralix.venustool.baseinfo.dma.MDMAConfigGroupInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAConfigInfo;
import com.cyralix.venustool.baseinfo.dma.MDMAInfoUtil;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeGroupNode;
import com.cyralix.venustool.baseinfo.nvic.NVICParameterGroupNode;
import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.gpio.GPIOInfoUtil;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Writes the configured code of the selected MCU: renders the code group's configuration templates
 * (SourceType "0") with a data model of the enabled peripherals and their parameter values, the
 * enabled interrupts, the used pins and the DMA and MDMA channels.
 */
public class FileGenerate {

	private final String outputRoot;
	private final String codeGroup;
	private final TemplateGroupStruct templates;

	public FileGenerate(String outputRoot, String codeGroup, TemplateGroupStruct templates) {
		this.outputRoot = outputRoot;
		this.codeGroup = codeGroup;
		this.templates = templates;
	}

	/**
	 * "Generate Code" into a project: nothing is written while a peripheral holds an illegal value.
	 * 
	 * @param projectPath the project folder that holds inc/ and src/
	 * @return the illegal values (peripheral -> parameter path -> value); empty when the code was written
	 */
	public static Map<String, Map<String, String>> GenerateProjectCode(String projectPath) {
		Map<String, Map<String, String>> periParaInvalidMap = new HashMap<String, Map<String, String>>();
		if (!PerisConfigUtil.CheckPeriParaValuesLegality(periParaInvalidMap)) {
			return periParaInvalidMap;
		}
		CodePreviewUtil.GenerateCode(projectPath, false);
		return periParaInvalidMap;
	}

	/** Renders the configuration templates of the code group into the output root. */
	public void GenerateCodeFile() {
		TemplateInfoStruct infoObj = templates.getGroups().get(codeGroup);
		if (infoObj == null) {
			return;
		}
		LinkedHashMap<String, Object> dataModel = createDataModel();
		for (TemplateStruct templateObj : infoObj.getTemplate().values()) {
			if (templateObj.getSourceType().equals("0")) {
				new GenerateTemplateCode(templateObj, dataModel).generateCode(outputRoot, templateObj);
			}
		}
	}

	private LinkedHashMap<String, Object> createDataModel() {
		GlobalVariables global = GlobalVariables.getInstance();
		LinkedHashMap<String, Object> model = new LinkedHashMap<String, Object>();
		model.put("mcu", GlobalVariables.McuSeletorInfo.getMcuName());
		model.put("series", GlobalVariables.McuSeletorInfo.getPeriConfigAndCodePath());

		// general peripherals: name and parameter values
		List<Map<String, Object>> peripherals = new ArrayList<Map<String, Object>>();
		for (String peri : global.PeripheralConfigObjMap.keySet()) {
			ModuleStruct module = global.getMCUObj().getModules().get(peri);
			if (module == null || !module.getModuleType().equals("Peripheral")) {
				continue;
			}
			Map<String, Object> periMap = new LinkedHashMap<String, Object>();
			periMap.put("name", peri);
			GeneralPeriParaObject paraObj = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(peri);
			periMap.put("params", getParameters(paraObj == null ? null : paraObj.PeriParaTreeApply));
			peripherals.add(periMap);
		}
		model.put("peripherals", peripherals);

		// the priority group and the enabled interrupts of every NVIC with their priorities
		List<Map<String, Object>> interrupts = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, LinkedHashMap<String, NVICParameterGroupNode>> nvicEntry : NVICConfigUtil.getEnabledInfo().entrySet()) {
			for (NVICParameterGroupNode group : nvicEntry.getValue().values()) {
				ParameterNode param = group.getNVICParameterInfo().get("PriorityGroup");
				if (group.getName().equals("Configuration") && param != null) {
					model.put("priorityGroup", getItemValue(param));
				}
			}
			for (NVICParameterGroupNode group : NVICConfigUtil.getEnabledInfo(nvicEntry.getKey()).values()) {
				Map<String, Object> irq = new LinkedHashMap<String, Object>();
				irq.put("name", group.getName().replaceAll("\\[[0-9]+\\]$", ""));
				irq.put("preemptPriority", "0");
				irq.put("subPriority", "0");
				for (ParameterNode param : group.getNVICParameterInfo().values()) {
					String value = getItemValue(param);
					if (param.getName().equals("PreemptPriority")) {
						irq.put("preemptPriority", value);
					} else if (param.getName().equals("SubPriority")) {
						irq.put("subPriority", value);
					}
				}
				interrupts.add(irq);
			}
		}
		model.put("interrupts", interrupts);

		// used GPIO ports and the configured pins (column id -> non-empty value)
		List<String> ports = GPIOConfigUtil.GetUsedGPIOPort();
		Collections.sort(ports);
		model.put("gpioPorts", ports);
		List<Map<String, Object>> pins = new ArrayList<Map<String, Object>>();
		List<String> columns = new ArrayList<String>(GPIOInfoUtil.mapGPIOConfigObjsIndex.keySet());
		for (Map.Entry<String, Map<String, Vector<String>>> periEntry : GPIOInfoUtil.GPIOConfigInfoMap.entrySet()) {
			for (Map.Entry<String, Vector<String>> pinEntry : periEntry.getValue().entrySet()) {
				Map<String, Object> pin = new LinkedHashMap<String, Object>();
				pin.put("peri", periEntry.getKey());
				pin.put("name", pinEntry.getKey());
				pin.put("port", "GPIO" + pinEntry.getKey().charAt(1));
				pin.put("pin", "GPIO_PIN_" + pinEntry.getKey().substring(2));
				// the C value of each chosen setting (GPIOXMLCodeDefineMap: content -> value); the User Label names the pin
				Map<String, String> config = new LinkedHashMap<String, String>();
				Vector<String> row = pinEntry.getValue();
				for (int i = 0; i < columns.size() && i < row.size(); i++) {
					if (GPIOConfigUtil.GPIOXMLCodeDefineMap.containsKey(row.get(i))) {
						config.put(columns.get(i), GPIOConfigUtil.GPIOXMLCodeDefineMap.get(row.get(i)));
					} else if (columns.get(i).equals("UserLabel") && row.get(i) != null && !row.get(i).isEmpty()) {
						pin.put("label", row.get(i));
					}
				}
				pin.put("config", config);
				pins.add(pin);
			}
		}
		pins.sort((a, b) -> ((String) a.get("name")).compareTo((String) b.get("name")));
		model.put("pins", pins);

		// DMA channels: one entry per request (table form and tree form)
		List<Map<String, Object>> dmaChannels = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, LinkedHashMap<String, DMAConfigInfo>> periEntry : DMAInfoUtil.getInstance().getDMAConfigInfo().entrySet()) {
			for (Map.Entry<String, DMAConfigInfo> chEntry : periEntry.getValue().entrySet()) {
				dmaChannels.add(getDMAChannel(periEntry.getKey(), chEntry.getKey(), chEntry.getValue(), DMAConfigUtil.dmaAllInfo));
			}
		}
		for (Map.Entry<String, LinkedHashMap<String, DMAConfigGroupInfo>> periEntry : DMAInfoUtil.getInstance().getDMAConfigGroupInfo().entrySet()) {
			for (Map.Entry<String, DMAConfigGroupInfo> chEntry : periEntry.getValue().entrySet()) {
				for (String requestKey : chEntry.getValue().getDmaInfoSort()) {
					DMAConfigInfo info = chEntry.getValue().getDmaInfoMap().get(requestKey);
					if (info != null) {
						dmaChannels.add(getDMAChannel(periEntry.getKey(), chEntry.getKey(), info, DMAConfigUtil.dmaAllInfo));
					}
				}
			}
		}
		model.put("dmaChannels", dmaChannels);
		List<Map<String, Object>> mdmaChannels = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, LinkedHashMap<String, MDMAConfigGroupInfo>> periEntry : MDMAInfoUtil.getInstance().getmDMAConfigInfo().entrySet()) {
			for (Map.Entry<String, MDMAConfigGroupInfo> chEntry : periEntry.getValue().entrySet()) {
				for (String requestKey : chEntry.getValue().getMDMAInfoSort()) {
					MDMAConfigInfo info = chEntry.getValue().getMDMAInfo(requestKey);
					if (info != null) {
						mdmaChannels.add(getDMAChannel(periEntry.getKey(), chEntry.getKey(), info, MDMAConfigUtil.mdmaAllInfo));
					}
				}
			}
		}
		model.put("mdmaChannels", mdmaChannels);
		return model;
	}

	/** @return the value of the chosen item of an NVIC parameter (its value is the item's content) */
	private static String getItemValue(ParameterNode param) {
		String value = param.getValue();
		if (param.getPossibleValueList().containsKey(value)) {
			value = param.getPossibleValueList().get(value).getValue();
		}
		return value;
	}

	/** @return a request on a channel with the C values of its settings: a chosen item's value from the DMA (MDMA) data */
	private static Map<String, Object> getDMAChannel(String peri, String channel, DMAConfigInfo info, DMAInfo dmaInfo) {
		Map<String, Object> ch = new LinkedHashMap<String, Object>();
		ch.put("peri", peri);
		ch.put("channel", channel);
		ch.put("request", info.getDMARequest() == null ? "" : info.getDMARequest());
		Map<String, String> config = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> control : info.getContorlInfoMap().entrySet()) {
			Map<String, String> items = dmaInfo.getCodeDefineMap().get(control.getKey());
			config.put(control.getKey(), items != null && items.containsKey(control.getValue()) ? items.get(control.getValue()) : control.getValue());
		}
		ch.put("config", config);
		return ch;
	}

	/**
	 * @return the visible, valued controls of a parameter tree as maps with "name", "macro" (the name as a C
	 *         identifier) and "value" (for a combo box, the value of the chosen item; for a check box, 1 or 0)
	 */
	public static List<Map<String, String>> getParameters(AbstractJTreeNode tree) {
		List<Map<String, String>> params = new ArrayList<Map<String, String>>();
		if (tree != null) {
			addParameters(tree, params);
		}
		return params;
	}

	private static void addParameters(AbstractJTreeNode node, List<Map<String, String>> params) {
		for (int i = 0; i < node.getChildCount(); i++) {
			AbstractJTreeNode child = (AbstractJTreeNode) node.getChildAt(i);
			if (!child.isVisible()) {
				continue;
			}
			String value = child.getValue();
			if (!(child instanceof JTreeGroupNode) && child.getType() != ConstantsUtil.ControlType.Label.ordinal()
					&& value != null && !value.isEmpty()) {
				if (child.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
					value = ((JTreeComboxNode) child).getValueDependItemContent(value);
				} else if (child.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
					value = Boolean.parseBoolean(value) ? "1" : "0";
				}
				Map<String, String> param = new LinkedHashMap<String, String>();
				param.put("name", child.getName());
				param.put("macro", child.getName().toUpperCase().replaceAll("[^A-Z0-9]+", "_"));
				param.put("value", value);
				params.add(param);
			}
			addParameters(child, params);
		}
	}
}
