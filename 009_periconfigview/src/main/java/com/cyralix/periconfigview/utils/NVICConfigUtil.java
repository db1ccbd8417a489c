/*
 * Builds and maintains the NVIC interrupt configuration for each core context and moves it through
 * three stages: the initial model parsed from the NVIC XML (NVICConfigInitialObj), the editable
 * temp model (GlobalVariables NVICConfigTempObj) and the applied model
 * (NVICVariables.NVICConfigApplyObj). Each move between stages is a cloneFrom copy, made after the
 * "CommonConflict" and "PrivateConflict" conflict ranks have run. Text serialization writes
 * "context.group##parameter=value" lines for enabled groups of the applied model. Text
 * deserialization first splits the input per context into DeSerializeConfigInfoList, and
 * LoadAllGlobalVars then validates each value, writes it into the temp model, runs its conflicts
 * and copies the result to the applied model. An object-stream format restores NVICConfigInfoMap
 * and maps its active interrupts onto the temp model. NVICXMLInfoParse must have filled the
 * initial model before text deserialization, because the parse loops run over its context keys.
 */
package com.cyralix.periconfigview.utils;

import com.cyralix.conflict.NVICConflictExecute;
import com.cyralix.conflict.baseinfo.ConflictGroupInfo;
import com.cyralix.conflict.util.ConflictUtil;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.baseinfo.PeriConfigPart;
import com.cyralix.periconfigview.baseinfo.systemperi.NVICConfigInfo;
import com.cyralix.periconfigview.baseinfo.systemperi.NVICConfigXmlInfoStruct;
import com.cyralix.periconfigview.xmlparse.NVICConfigXMLParse;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GdcMismatchRecorder;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.nvic.NVICConfigStruct;
import com.cyralix.venustool.baseinfo.nvic.NVICParameterGroupNode;
import com.cyralix.venustool.baseinfo.nvic.NVICVariables;
import com.cyralix.venustool.baseinfo.nvic.ParameterNode;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton; all state lives in public instance fields that callers read and replace
 * directly.
 */
public class NVICConfigUtil {

	/**
	 * volatile is what lets the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile NVICConfigUtil instance = null;

	private NVICConfigUtil() {
	}

	public static NVICConfigUtil getInstance() {
		if (instance == null) {
			synchronized (NVICConfigUtil.class) {
				// Second null check inside the lock stops two threads that both passed the first
				// check from each creating an instance.
				if (instance == null) {
					instance = new NVICConfigUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Parsed XML description; getNVICPeriName reads its NVICInfoMap, and ClearAllGlobalVars
	 * empties its lists and maps without replacing the object.
	 */
	public NVICConfigXmlInfoStruct NVICXmlInfo = new NVICConfigXmlInfoStruct();
	
	public Map<String, Map<String, Map<String, NVICConfigInfo>>> TemNVICConfigInfoMap = new HashMap<>();

	
	/**
	 * Nested as context -> peripheral -> interrupt content -> NVICConfigInfo; written and read by
	 * the object-stream Serialize/DeSerialize pair and read by GetNVICEnabledConfigInfo and
	 * loadOldDeSerializeInfo.
	 */
	public Map<String, Map<String, Map<String, NVICConfigInfo>>> NVICConfigInfoMap = new HashMap<>();
	
	/**
	 * Written to and read from the object stream right after NVICConfigInfoMap, in that fixed
	 * order.
	 */
	public Map<String, Map<String, String>> NVICXMLCodeDefineMap = new HashMap<>();

	public Map<String, Map<String, ConflictGroupInfo>> NVICPartsConditionMap = new HashMap<>();

	//parse from nvic xml
	public LinkedHashMap<String, NVICConfigStruct> NVICConfigInitialObj=new LinkedHashMap<String, NVICConfigStruct>();
	/**
	 * Keyed by context name, each value mapping "group##parameter" to its text value;
	 * DeSerializeV1(String) fills it and LoadAllGlobalVars consumes it.
	 */
	public Map<String, Map<String, String>> DeSerializeConfigInfoList = new HashMap<>();

	// 将一组NVIC节点的内容抽出来做名字集合，用于可见性判断
	private static Set<String> toContentSet(List<NVICParameterGroupNode> nodes) {
		// LinkedHashSet keeps node order and collapses repeated contents; Serialize only uses it
		// for contains checks.
		Set<String> contents = new LinkedHashSet<>();
		for (NVICParameterGroupNode node : nodes) {
			contents.add(node.getContent());
		}
		return contents;
	}
	/**
	 * Resets user edits to the parsed defaults in the same order NVICXMLInfoParse uses: clone
	 * initial into temp, run CommonConflict, recopy common possible values, run PrivateConflict,
	 * clone temp into apply. With an empty initial model (XML not yet parsed) nothing is touched.
	 */
	public void ClearUserConfigVars() {
		//clear all
		if (NVICConfigInitialObj.size() > 0) {
			//copy initialConfig to TempConfig
			GlobalVariables.getInstance().NVICConfigTempObj = (LinkedHashMap<String, NVICConfigStruct>) GlobalVariables
					.getInstance().cloneFrom(NVICConfigInitialObj);
			NVICConflictExecute.initNVICConflictByRank("CommonConflict");

			// contextNames may list a context that temp lacks, so the null check skips it instead
			// of failing.
			for (String ctx : NVICVariables.contextNames()) {
				NVICConfigStruct ctxObj=GlobalVariables.getInstance().NVICConfigTempObj.get(ctx);
				if (ctxObj!=null) {
					updateCommonToPara(ctxObj.getNVICParameterGroupInfo());
				}
			}

			//Copy NVICConfigTempObj To NVICConfigApplyObj
			NVICConflictExecute.initNVICConflictByRank("PrivateConflict");
			// Applied model is replaced only after both conflict ranks have run on temp.
			NVICVariables.NVICConfigApplyObj = (LinkedHashMap<String, NVICConfigStruct>) GlobalVariables.getInstance().cloneFrom(GlobalVariables.getInstance().NVICConfigTempObj);
		}
	}
	
	/**
	 * After this, initial is empty, so the next NVICXMLInfoParse parses the XML again instead of
	 * returning early.
	 */
	public void ClearAllGlobalVars() {
		NVICConfigInfoMap.clear();
		NVICXMLCodeDefineMap.clear();
		NVICXmlInfo.getNVICInfoMap().clear();
		NVICXmlInfo.getCommonPartList().clear();
		NVICXmlInfo.getConfigurationPartList().clear();
		NVICXmlInfo.getHeadColumns().clear();
		NVICXmlInfo.getActionInfos().clear();
		NVICPartsConditionMap.clear();
		
		//clear all
		NVICConfigInitialObj.clear();
		NVICVariables.NVICConfigApplyObj.clear();
		GlobalVariables.getInstance().NVICConfigTempObj.clear();
	}
	/**
	 * Delegates to InitConfigInfo and so to NVICXMLInfoParse; calling it again is cheap while the
	 * initial model is non-empty.
	 */
	public void InitAllGlobalVars() {
		InitConfigInfo();
	}

	/**
	 * Emits one line per parameter of each enabled group in the applied model. Example: context
	 * "Core0", group content "GroupA", parameter "Priority" with value "3" gives
	 * "Core0.GroupA##Priority=3" followed by the platform line separator.
	 */
	public String Serialize() {
		String out = "";
		LinkedHashMap<String, LinkedHashMap<String, NVICParameterGroupNode>> EnabledInfo = getEnabledInfo();
		// 单核时不做可见组过滤
		boolean multiContext = NVICVariables.contextNames().size() > 1;

		for (Map.Entry<String, LinkedHashMap<String, NVICParameterGroupNode>> entry : EnabledInfo.entrySet()) {
			String PeriName = entry.getKey();

			// 仅在多核且该核心存在于临时配置中时，按该核心的可见组过滤
			boolean applyFilter = multiContext && GlobalVariables.getInstance().NVICConfigTempObj.containsKey(PeriName);
			// Visible groups come from the context ownership and are compared by content, which is
			// also the key getEnabledInfo uses for each group.
			Set<String> visible = applyFilter
					? toContentSet(NVICVariables.contextOwnership().visibleGroups(PeriName))
					: null;

			for (Map.Entry<String, NVICParameterGroupNode> groupEntry : entry.getValue().entrySet()) {
				String GroupName = groupEntry.getKey();
				// Configuration/CommonParameter 不参与可见组过滤
				boolean exempt = "Configuration".equals(groupEntry.getValue().getName())
						|| "CommonParameter".equals(groupEntry.getValue().getName());
				if (visible != null && !exempt && !visible.contains(GroupName)) {
					continue;
				}
				LinkedHashMap<String, ParameterNode> ParameterInfo = groupEntry.getValue().getNVICParameterInfo();
				for (Map.Entry<String, ParameterNode> paramEntry : ParameterInfo.entrySet()) {
					String ParameterName = paramEntry.getKey();
					String ParameterValue = paramEntry.getValue().getValue();
					// Readers split at the last "##", so a group content may itself contain "##"
					// but a parameter name must not.
					String path = String.join("##", GroupName,
							ParameterName);
					// "." separates context from path; validateContexts already removed any group
					// whose content contains ".".
					String line = String.join(".", PeriName, path) + "=" + ParameterValue
							+ System.getProperty("line.separator");
					out += line;
				}
			}
		}
		return out;
	}

	/**
	 * Only version 1 is read; any other version returns and leaves DeSerializeConfigInfoList as it
	 * was.
	 */
	public void DeSerialize(String ins, int version) {

		switch (version) {

		case 1:
			DeSerializeV1(ins);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks serializeStrClassification for each context of the initial model and merges the
	 * results; putAll means a later context's entry replaces an earlier one under the same key.
	 */
	private void DeSerializeV1(String input) {
		DeSerializeConfigInfoList.clear();
		for (Map.Entry<String, NVICConfigStruct> entry : NVICConfigInitialObj.entrySet()) {
			String NVICType = entry.getKey();
			Map<String, Map<String, String>> DeSerializeConfigInfo = GlobalVariables.getInstance()
					.serializeStrClassification(input, NVICType);
			DeSerializeConfigInfoList.putAll(DeSerializeConfigInfo);
		}
	}

	/**
	 * Runs PrivateConflict first, then pushes each saved value through updateApplyConfigInfo so
	 * every accepted value triggers its own conflicts, and finally copies temp into apply. A false
	 * result covers a missing context, a missing node and a rejected value; an invalid value
	 * therefore produces both the error from updateApplyConfigInfo and the node warning here.
	 */
	public void LoadAllGlobalVars() {
		NVICConflictExecute.initNVICConflictByRank("PrivateConflict");
		for (Map.Entry<String, Map<String, String>> entry : DeSerializeConfigInfoList.entrySet()) {
			String NVIC=entry.getKey();
			Map<String, String> configInfo = entry.getValue();
			for (Map.Entry<String, String> nodeEntry : configInfo.entrySet()) {
				// execute conflict
				boolean ret=updateApplyConfigInfo(NVIC,nodeEntry.getKey(),nodeEntry.getValue());
				if (ret!=true) {
					if (!GlobalVariables.getInstance().NVICConfigTempObj.containsKey(NVIC)) {
						// .gdc 中出现当前没有的 NVIC 上下文：跳过并记 WARN
						LogManager.getInstance().warn("NVIC",
								"Unknown NVIC context in .gdc, skipped: " + NVIC);
						// This break leaves only the node loop of the unknown context, so one
						// warning is logged for it and the outer loop goes on with the next
						// context.
						break;
					}
					// 当前上下文中没有该节点：跳过并记 WARN
					LogManager.getInstance().warn("NVIC",
							"Node not found, skipped: " + NVIC + "." + nodeEntry.getKey());
				}
			}
		}
		NVICVariables.NVICConfigApplyObj = (LinkedHashMap<String, NVICConfigStruct>) GlobalVariables
				.getInstance().cloneFrom(GlobalVariables.getInstance().NVICConfigTempObj);
	}

	/**
	 * Writes one validated value into the temp model and runs its conflicts; returns true when at
	 * least one node accepted the value. Example: "GroupA##Priority" has its last "##" at index 6,
	 * giving group "GroupA" and node "Priority". Without "##" both names stay empty, so only a
	 * group with empty content holding a parameter with an empty name can match.
	 */
	private boolean updateApplyConfigInfo(String nvicType, String nodePath, String nodeValue) {
		String groupName = "";
		String nodeName = "";
		boolean nodeFound = false;
		// 按 group##node 拆分节点路径
		if (nodePath.contains("##")) {
			int index = nodePath.lastIndexOf("##");
			groupName = nodePath.substring(0, index);
			nodeName = nodePath.substring(index + 2, nodePath.length());
		}

		for (Iterator<Map.Entry<String, NVICConfigStruct>> it = GlobalVariables.getInstance().NVICConfigTempObj.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, NVICConfigStruct> entry = it.next();
			if (entry.getKey().equals(nvicType)) {
				NVICConfigStruct NVICObj = entry.getValue();
				for (Map.Entry<String, NVICParameterGroupNode> groupEntry : NVICObj.getNVICParameterGroupInfo().entrySet()) {
					// Groups are matched by content, not by map key, and every group with that
					// content gets the value.
					if (groupEntry.getValue().getContent().equals(groupName)) {
						for (Map.Entry<String, ParameterNode> paramEntry : groupEntry.getValue().getNVICParameterInfo()
								.entrySet()) {
							if (paramEntry.getKey().equals(nodeName)) {
								// Does Config Value Valid?
								if (isNVICNodeValueValid(paramEntry.getValue(), nodeValue)) {
									paramEntry.getValue().setValue(nodeValue);
									nodeFound = true;
								} else {
									// 变量值不在节点有效值列表
									LogManager.getInstance().error("NVIC",
											"NVIC node value not valid: " + nodePath + "="
													+ nodeValue);
								}
							}
						}
					}
				}
			}
		}
		// 执行冲突
		if (nodeFound) {
			// Conflict execution is bracketed by turning the update-value privilege off and back
			// on.
			ConflictUtil.getInstance().openUpdateValuePrivilege(false);
			// A Configuration change is followed by recopying CommonParameter possible values into
			// the context's groups; the get cannot return null here because nodeFound means
			// nvicType was a key of temp.
			if (groupName.equals("Configuration")) {
				NVICConflictExecute.ConflictExecuteByNVIC(nvicType, groupName, nodeName, nodeValue);
				updateCommonToPara(
						GlobalVariables.getInstance().NVICConfigTempObj.get(nvicType).getNVICParameterGroupInfo());
			} else {
				NVICConflictExecute.ConflictExecuteByNVIC(nvicType, groupName, nodeName, nodeValue);
			}
			ConflictUtil.getInstance().openUpdateValuePrivilege(true);
		}
		return nodeFound;
	}

	/**
	 * dry-run：复用 deserialize 的解析，把找不到的节点和不合法的值写进 recorder，
	 * 不修改任何值，也不触发冲突执行。
	 */
	public void dryRunCheck(String input, int version) {
		// Only version 1 is checked; any other version returns without recording anything.
		switch (version) {
		case 1:
			break;
		default:
			return;
		}

		GdcMismatchRecorder recorder = GlobalVariables.getInstance().getGdcMismatchRecorder();

		// Parses the input the same way as DeSerializeV1 but checks each context's result directly
		// instead of merging, so nothing overwrites and no value or conflict is touched.
		for (Map.Entry<String, NVICConfigStruct> entry : NVICConfigInitialObj.entrySet()) {
			String NVICType = entry.getKey();
			Map<String, Map<String, String>> configInfo = GlobalVariables.getInstance()
					.serializeStrClassification(input, NVICType);
			for (Map.Entry<String, Map<String, String>> periEntry : configInfo.entrySet()) {
				for (Map.Entry<String, String> nodeEntry : periEntry.getValue().entrySet()) {
					String nodePath = nodeEntry.getKey();
					// 只查节点是否存在，不改值
					ParameterNode node = getApplyParameterNode(periEntry.getKey(), nodePath);
					if (node == null) {
						recorder.record("NVICConfig", periEntry.getKey() + "." + nodePath, "NVIC node not found");
						continue;
					}
					// Reached only for an existing node, so each path is recorded at most once,
					// either as missing or as invalid.
					if (!isNVICNodeValueValid(node, nodeEntry.getValue())) {
						recorder.record("NVICConfig", periEntry.getKey() + "." + nodePath,
								"NVIC node value not valid: " + nodeEntry.getValue());
					}
				}
			}
		}

	}

	/**
	 * 只查询节点是否存在，不修改值。
	 */
	private boolean existsApplyConfigInfo(String nvicType, String nodePath) {
		return getApplyParameterNode(nvicType, nodePath) != null;
	}

	/**
	 * 在 NVICConfigTempObj 中按 nvicType + groupName + nodeName 定位到 ParameterNode；未命中返回 null。
	 */
	private ParameterNode getApplyParameterNode(String nvicType, String nodePath) {
		String groupName = "";
		String nodeName = "";
		if (nodePath.contains("##")) {
			int index = nodePath.lastIndexOf("##");
			groupName = nodePath.substring(0, index);
			nodeName = nodePath.substring(index + 2, nodePath.length());
		}

		for (Map.Entry<String, NVICConfigStruct> entry : GlobalVariables.getInstance().NVICConfigTempObj.entrySet()) {
			if (entry.getKey().equals(nvicType)) {
				for (Map.Entry<String, NVICParameterGroupNode> groupEntry : entry.getValue().getNVICParameterGroupInfo().entrySet()) {
					if (groupEntry.getValue().getContent().equals(groupName)) {
						ParameterNode node = groupEntry.getValue().getNVICParameterInfo().get(nodeName);
						if (node != null) {
							return node;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * NVIC 节点值合法性校验。
	 * 对 CheckBox 类型接受 true/false 大小写不敏感；对其他类型按 PossibleValueList 精确匹配。
	 */
	private boolean isNVICNodeValueValid(ParameterNode node, String value) {
		if (node.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
			if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				return true;
			}
			return false;
		}
		Map<String, GeneralPariParaNodeItemStruct> possibleValueList = node.getPossibleValueList();
		if (possibleValueList != null && !possibleValueList.isEmpty()) {
			return possibleValueList.containsKey(value);
		}
		return true;
	}

	/**
	 * Returns the first key under PeriToNVIC that contains a comma and contains PeriName as a
	 * substring, for example "SPI0,SPI1" for "SPI1"; the test is a plain substring check. Without
	 * such a key, or without an entry for PeriToNVIC, PeriName is returned unchanged.
	 */
	public String getNVICPeriName(String PeriName, String PeriToNVIC) {
		String Parts;
		if (NVICXmlInfo.getNVICInfoMap().size()>0 && NVICXmlInfo.getNVICInfoMap().containsKey(PeriToNVIC)) {
			Map<String, List<List<PeriConfigPart>>> TempNVICInfoMap = NVICXmlInfo.getNVICInfoMap().get(PeriToNVIC);
			for (Map.Entry<String, List<List<PeriConfigPart>>> entry : TempNVICInfoMap.entrySet()) {
				Parts = entry.getKey();
				if (Parts.contains(",") && Parts.contains(PeriName)) {
					return Parts;
				}
			}
			return PeriName;
		}
		return PeriName;
	}

	public void InitConfigInfo() {
		NVICXMLInfoParse();
	}

	/**
	 * initNVICConflictXmlInfo runs on every call, even when the early return below skips the
	 * rebuild.
	 */
	public void NVICXMLInfoParse() {
		NVICConflictExecute.initNVICConflictXmlInfo();
		// A non-empty initial model means the XML was already parsed; ClearAllGlobalVars is what
		// re-enables the rebuild.
		if (NVICConfigInitialObj.size()>0){
			return;
		}
		GlobalPathUtil.SysPeriXmlPaths sysPeriXmlPathsObj=GlobalPathUtil.getSysPeriXmlPaths();
		String NvicXmlPath=sysPeriXmlPathsObj.NVICConfigXmlPath;
		// The XML is parsed once; each context later gets its own clone of this result.
		NVICConfigStruct tempNVICConfigObj=NVICConfigXMLParse.parseNVICConfigXML(NvicXmlPath);

		//将Common参数复制到每个对应组中
		updateCommonToPara(tempNVICConfigObj.getNVICParameterGroupInfo());

		// 按 Contexts 为每个核心切分出各自的 NVIC，并做校验/告警；
		// 未声明 Contexts 的中断组默认由所有核心共享。
		List<String> ctxList = NVICVariables.contextNames();
		// Validation runs on the shared source against the declared context names, so a removed
		// group is absent from every context.
		validateContexts(tempNVICConfigObj, NVICVariables.declaredContextNames());
		for (String ctx : ctxList) {
			// Each context starts from a fresh clone of the validated source before pruning and
			// relabelling.
			NVICConfigStruct ctxObj = (NVICConfigStruct) GlobalVariables.getInstance().cloneFrom(tempNVICConfigObj);
			pruneByContext(ctxObj, ctx, ctxList);
			// NVIC 类型标注为所属核心
			ctxObj.setNVICType(ctx);
			// Initial model is keyed by context name in contextNames order.
			NVICConfigInitialObj.put(ctx, ctxObj);
		}
		// 多核下检查每个核心是否还有核心异常项
		warnMissingCoreException(ctxList);

		//copy initialConfig to TempConfig
		GlobalVariables.getInstance().NVICConfigTempObj = (LinkedHashMap<String, NVICConfigStruct>) GlobalVariables
				.getInstance().cloneFrom(NVICConfigInitialObj);
		
		//Execute CommonConflict
		NVICConflictExecute.initNVICConflictByRank("CommonConflict");
		
		//Common To Para
		for (String ctx : ctxList) {
			// get(ctx) finds every context because each one was put into initial and then cloned
			// into temp.
			updateCommonToPara(
					GlobalVariables.getInstance().NVICConfigTempObj.get(ctx).getNVICParameterGroupInfo());
		}
		// PrivateConflict runs after common values are propagated, matching ClearUserConfigVars.
		NVICConflictExecute.initNVICConflictByRank("PrivateConflict");

		//Copy NVICConfigTempObj To NVICConfigApplyObj
		NVICVariables.NVICConfigApplyObj = (LinkedHashMap<String, NVICConfigStruct>) GlobalVariables.getInstance().cloneFrom(GlobalVariables.getInstance().NVICConfigTempObj);
	}

	/**
	 * Configuration / CommonParameter 不按核心切分，保留给所有核心。
	 */
	private static boolean isContextExemptGroup(NVICParameterGroupNode node) {
		// Exemption is by group name, the same test Serialize applies.
		return "Configuration".equals(node.getName()) || "CommonParameter".equals(node.getName());
	}

	/**
	 * 1) 组内容中不得含 '.'；2) 非豁免组声明的 Contexts 必须都在已声明的核心列表中。
	 * 不满足的组会被移除。
	 */
	private void validateContexts(NVICConfigStruct nvicObj, List<String> ctxList) {
		// Removes groups during iteration through the iterator. Examples: content "A.B" is removed
		// with an error; a group naming "Core2" when only "Core0" and "Core1" are declared is
		// removed with a warning.
		Iterator<Map.Entry<String, NVICParameterGroupNode>> it = nvicObj.getNVICParameterGroupInfo().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, NVICParameterGroupNode> entry = it.next();
			NVICParameterGroupNode node = entry.getValue();
			if (node.getContent().contains(".")) {
				LogManager.getInstance().error("NVIC",
						"Illegal character '.' in group content, removed: " + node.getContent());
				it.remove();
				continue;
			}
			// Exempt groups skip the context check even when they declare contexts.
			if (isContextExemptGroup(node)) {
				continue;
			}
			for (String member : node.candidateContexts()) {
				if (!ctxList.contains(member)) {
					LogManager.getInstance().warn("NVIC",
							"Contexts refers to undeclared NVIC context '" + member
									+ "', group removed: " + node.getContent());
					it.remove();
					// The entry is already removed, and a second it.remove() would throw
					// IllegalStateException, so checking stops at the first undeclared member.
					break;
				}
			}
		}
	}

	/**
	 * 按核心切分：豁免组原样保留；未声明 Contexts 的中断组默认归所有核心；
	 * 已声明 Contexts 的组只保留在声明它的核心中。
	 */
	private void pruneByContext(NVICConfigStruct ctxObj, String ctx, List<String> ctxList) {
		// Mutates the clone for one context: exempt groups stay, groups without declared contexts
		// are kept and given a single context group listing every context, and declared groups are
		// removed unless their candidate contexts include ctx.
		for (Iterator<Map.Entry<String, NVICParameterGroupNode>> it = ctxObj.getNVICParameterGroupInfo().entrySet().iterator(); it.hasNext();) {
			NVICParameterGroupNode node = it.next().getValue();
			if (isContextExemptGroup(node)) {
				continue;
			}
			if (!node.hasDeclaredContexts()) {
				List<List<String>> defaultGroups = new ArrayList<List<String>>();
				// Copies ctxList, so the node does not share the caller's list.
				defaultGroups.add(new ArrayList<String>(ctxList));
				node.setContextGroups(defaultGroups);
				continue;
			}
			if (!node.candidateContexts().contains(ctx)) {
				it.remove();
			}
		}
	}

	/**
	 * 多核下，若某个核心切分后不含任何核心异常项（PeriName 为 "NVIC"），记 WARN。
	 */
	private void warnMissingCoreException(List<String> ctxList) {
		// With one context no warning is produced.
		if (ctxList.size() <= 1) {
			return;
		}
		for (String ctx : ctxList) {
			NVICConfigStruct ctxObj = NVICConfigInitialObj.get(ctx);
			if (ctxObj == null) {
				continue;
			}
			boolean found = false;
			for (Map.Entry<String, NVICParameterGroupNode> entry : ctxObj.getNVICParameterGroupInfo().entrySet()) {
				// Looks for an exact "NVIC" element in the peripheral name list, not a substring.
				if (entry.getValue().getPeriNameList().contains("NVIC")) {
					found = true;
					break;
				}
			}
			if (!found) {
				LogManager.getInstance().warn("NVIC",
						"No core exception entry left for context '" + ctx
								+ "', check whether Contexts misses the comma for coexistence");
			}
		}
	}

	/**
	 * For each group other than Configuration and CommonParameter (checked by name), every
	 * parameter whose key matches a key in the "CommonParameter" group has its possible values
	 * replaced by the common ones. Example: common "Priority" lists 0 to 3, so a group's
	 * "Priority" list becomes exactly those values in that order. Without a "CommonParameter" key
	 * nothing changes.
	 */
	public void updateCommonToPara(LinkedHashMap<String, NVICParameterGroupNode> NVICParameterGroupInfo) {
		String CommonParameterName = "";
		String ParameterName = "";
		if (NVICParameterGroupInfo.size() > 0 && NVICParameterGroupInfo.containsKey("CommonParameter")) {
			NVICParameterGroupNode CommonParameterGroup = NVICParameterGroupInfo.get("CommonParameter");
			for (Map.Entry<String, NVICParameterGroupNode> entry : NVICParameterGroupInfo.entrySet()) {
				NVICParameterGroupNode tempParameterGroup = entry.getValue();
				if (!tempParameterGroup.getName().equals("Configuration")
						&& !tempParameterGroup.getName().equals("CommonParameter")) {
					for (Map.Entry<String, ParameterNode> paramEntry : tempParameterGroup.getNVICParameterInfo()
							.entrySet()) {
						ParameterName = paramEntry.getKey();
						for (Map.Entry<String, ParameterNode> commonEntry : CommonParameterGroup.getNVICParameterInfo()
								.entrySet()) {
							CommonParameterName = commonEntry.getKey();
							if (ParameterName.equals(CommonParameterName)) {
								ParameterNode Parameter = paramEntry.getValue();
								ParameterNode CommonParameter = commonEntry.getValue();
								LinkedHashMap<String, GeneralPariParaNodeItemStruct> PossibleValueList = CommonParameter
										.getPossibleValueList();
								// Clearing first drops group-specific values that the common list
								// lacks.
								Parameter.getPossibleValueList().clear();
								for (Map.Entry<String, GeneralPariParaNodeItemStruct> valueEntry : PossibleValueList.entrySet()) {
									Parameter.putPossibleValueList(valueEntry.getValue());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the applied model for one context; keeps visible groups, except those keyed
	 * Configuration or CommonParameter, whose "Enabled" value upper-cased equals "TRUE", keyed by
	 * group content.
	 */
	public static LinkedHashMap<String, NVICParameterGroupNode> getEnabledInfo(String nvicType) {
		LinkedHashMap<String, NVICParameterGroupNode> enabledInfo = new LinkedHashMap<>();
		for (Map.Entry<String, NVICConfigStruct> entry : NVICVariables.NVICConfigApplyObj.entrySet()) {
			String NVICType = entry.getKey();
			if (NVICType.equals(nvicType)) {
				NVICConfigStruct NVICObj = entry.getValue();
				for (Map.Entry<String, NVICParameterGroupNode> groupEntry : NVICObj.getNVICParameterGroupInfo()
						.entrySet()) {
					if (!groupEntry.getKey().equals("Configuration")
							&& !groupEntry.getKey().equals("CommonParameter")
							&& groupEntry.getValue().isVisible()) {
						LinkedHashMap<String, ParameterNode> NVICParameterInfo = groupEntry.getValue()
								.getNVICParameterInfo();
						for (Map.Entry<String, ParameterNode> paramEntry : NVICParameterInfo.entrySet()) {
							if (paramEntry.getKey().equals("Enabled")
									&& paramEntry.getValue().getValue().toUpperCase()
											.equals("TRUE")) {
								enabledInfo.put(groupEntry.getValue().getContent(), groupEntry.getValue());
							}
						}
					}
				}
			}
		}
		return enabledInfo;
	}

	/**
	 * Same rule for every context of the applied model, except that the Configuration group is
	 * always included. Each context gets an entry even when its map is empty, and a later group
	 * with the same content replaces an earlier one.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, NVICParameterGroupNode>> getEnabledInfo() {
		LinkedHashMap<String, LinkedHashMap<String, NVICParameterGroupNode>> NVICEnabledInfo = new LinkedHashMap<>();
		for (Map.Entry<String, NVICConfigStruct> entry : NVICVariables.NVICConfigApplyObj.entrySet()) {
			String NVICType = entry.getKey();
			NVICConfigStruct NVICObj = entry.getValue();
			LinkedHashMap<String, NVICParameterGroupNode> enabledInfo = new LinkedHashMap<>();
			for (Map.Entry<String, NVICParameterGroupNode> groupEntry : NVICObj.getNVICParameterGroupInfo().entrySet()) {
				if (groupEntry.getKey().equals("Configuration")) {
					// Configuration 组不受可见性控制，始终加入
					enabledInfo.put(groupEntry.getValue().getContent(), groupEntry.getValue());
				} else if (!groupEntry.getKey().equals("CommonParameter")
						&& groupEntry.getValue().isVisible()) {
					LinkedHashMap<String, ParameterNode> NVICParameterInfo = groupEntry.getValue()
							.getNVICParameterInfo();
					for (Map.Entry<String, ParameterNode> paramEntry : NVICParameterInfo.entrySet()) {
						if (paramEntry.getKey().equals("Enabled")
								&& paramEntry.getValue().getValue().toUpperCase()
										.equals("TRUE")) {
							enabledInfo.put(groupEntry.getValue().getContent(), groupEntry.getValue());
						}
					}
				}
			}
			NVICEnabledInfo.put(NVICType, enabledInfo);
		}
		return NVICEnabledInfo;
	}

	/**
	 * Returns the first visible group of the context whose content equals interruptName, or null
	 * when none matches or the context is unknown.
	 */
	public static NVICParameterGroupNode getVisiableInterruptInfo(String nvicType, String interruptName) {
		for (Map.Entry<String, NVICConfigStruct> entry : NVICVariables.NVICConfigApplyObj.entrySet()) {
			if (entry.getKey().equals(nvicType)) {
				NVICConfigStruct NVICObj = entry.getValue();
				for (Map.Entry<String, NVICParameterGroupNode> groupEntry : NVICObj.getNVICParameterGroupInfo()
						.entrySet()) {
					if (groupEntry.getValue().isVisible()
							&& groupEntry.getValue().getContent().equals(interruptName)) {
						return groupEntry.getValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Group names lose a trailing index before comparison, so "Timer[3]" and "Timer[0]" both match
	 * "Timer". When several visible groups match, the value of the last matching node in iteration
	 * order wins; "" means no match.
	 */
	public static String GetVarMacro(String nvicType, String groupName, String nodeName) {
		String VarMacro = "";
		for (Map.Entry<String, NVICConfigStruct> entry : NVICVariables.NVICConfigApplyObj.entrySet()) {
			if (entry.getKey().equals(nvicType)) {
				NVICConfigStruct NVICObj = entry.getValue();
				for (Map.Entry<String, NVICParameterGroupNode> groupEntry : NVICObj.getNVICParameterGroupInfo()
						.entrySet()) {
					if (groupEntry.getValue().isVisible()) {
						String tempGroupName = groupEntry.getValue().getName();
						String regex = "\\[[0-9]+\\]$";
						tempGroupName = tempGroupName.replaceAll(regex, "");
						if (tempGroupName.equals(groupName)) {
							for (Map.Entry<String, ParameterNode> paramEntry : groupEntry.getValue().getNVICParameterInfo()
									.entrySet()) {
								if (paramEntry.getKey().equals(nodeName)) {
									VarMacro = paramEntry.getValue().getValue();
								}
							}
						}
					}
				}
			}
		}
		return VarMacro;
	}

	/**
	 * NVICType must be a key of NVICConfigInfoMap. Builds new NVICConfigInfo objects holding only
	 * the control values of active interrupts and omits peripherals with no active interrupt.
	 */
	public Map<String, Map<String, NVICConfigInfo>> GetNVICEnabledConfigInfo(String NVICType) {
		Map<String, Map<String, NVICConfigInfo>> NVICEnabledConfigInfoMap = new HashMap<>();
		for (Map.Entry<String, Map<String, NVICConfigInfo>> periEntry : NVICConfigInfoMap.get(NVICType).entrySet()) {
			String PeriName = periEntry.getKey();
			Map<String, NVICConfigInfo> PartNVICConfigInfo = new HashMap<>();
			for (Map.Entry<String, NVICConfigInfo> interruptEntry : periEntry.getValue().entrySet()) {
				String InterruptStr = interruptEntry.getKey();
				if (interruptEntry.getValue().getActive()) {
					NVICConfigInfo NVICConfigObj = new NVICConfigInfo();
					NVICConfigObj.setActive(true);
					Map<String, String> ContorlInfoMap = interruptEntry.getValue().getContorlInfoMap();
					for (Map.Entry<String, String> tmp : ContorlInfoMap.entrySet()) {
						NVICConfigObj.setContorlValue(tmp.getKey(), tmp.getValue());
					}
					PartNVICConfigInfo.put(InterruptStr, NVICConfigObj);
				}
			}
			if (PartNVICConfigInfo.size() > 0) {
				NVICEnabledConfigInfoMap.put(PeriName, PartNVICConfigInfo);
			}
		}
		return NVICEnabledConfigInfoMap;
	}

	/**
	 * Always returns one element: names containing "NVIC" as they are, otherwise the first owning
	 * context of the peripheral, or the first context when it has no owner, which then needs at
	 * least one context.
	 */
	public List<String> GetGeneralPariToNVIC(String periName) {
		List<String> PariToNVIC = new ArrayList<>();
		if (periName.contains("NVIC")) {
			PariToNVIC.add(periName);
			return PariToNVIC;
		}
		List<String> ctxList = NVICVariables.contextNames();
		// 取外设归属的第一个核心，无归属时取第一个上下文
		List<String> targets = NVICVariables.peripheralOwnerProvider().targetsOf(periName);
		if (targets.isEmpty()) {
			PariToNVIC.add(ctxList.get(0));
		} else {
			PariToNVIC.add(targets.get(0));
		}
		return PariToNVIC;
	}

	public String GetGeneralPariToNVICFirst(String periName) {
		return GetGeneralPariToNVIC(periName).get(0);
	}

	/**
	 * Write order must match the read order in DeSerializeV1(ObjectInputStream); IOException is
	 * rethrown unchecked.
	 */
	public void Serialize(ObjectOutputStream out) {
		try {
			out.writeObject(NVICConfigInfoMap);
			out.writeObject(NVICXMLCodeDefineMap);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Initializes first so the temp model exists before loadOldDeSerializeInfo writes into it; a
	 * version other than "1.1" reads nothing but still initializes.
	 */
	public void DeSerialize(ObjectInputStream ins, String version) {
		InitAllGlobalVars();
		switch (version) {

		case "1.1":
			DeSerializeV1(ins);
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces both maps with the objects read; either checked exception is rethrown as
	 * IllegalStateException before any temp value changes.
	 */
	private void DeSerializeV1(ObjectInputStream ins) {

		try {
			NVICConfigInfoMap = (Map<String, Map<String, Map<String, NVICConfigInfo>>>) ins.readObject();
			NVICXMLCodeDefineMap = (Map<String, Map<String, String>>) ins.readObject();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		loadOldDeSerializeInfo();
	}

	/**
	 * Skips contexts that temp lacks. For each active interrupt, the visible groups with the same
	 * content receive the stored control values by parameter content, upper-cased. Example:
	 * {"Priority":"high"} sets Priority to "HIGH" and, with no stored "Enabled", sets Enabled to
	 * "TRUE". Finally temp is copied to apply.
	 */
	private void loadOldDeSerializeInfo() {
		for (Map.Entry<String, Map<String, Map<String, NVICConfigInfo>>> entry : NVICConfigInfoMap.entrySet()) {
			String NVICType = entry.getKey();
			if (!GlobalVariables.getInstance().NVICConfigTempObj.containsKey(NVICType)) {
				continue;
			}
			Map<String, Map<String, NVICConfigInfo>> NVICMap = entry.getValue();
			for (Map.Entry<String, Map<String, NVICConfigInfo>> periEntry : NVICMap.entrySet()) {
				Map<String, NVICConfigInfo> interruptMap = periEntry.getValue();
				for (Map.Entry<String, NVICConfigInfo> interruptEntry : interruptMap.entrySet()) {
					String interruptContent = interruptEntry.getKey();
					NVICConfigInfo configInfo = interruptEntry.getValue();
					Map<String, String> ContorlInfoMap = configInfo.getContorlInfoMap();
					if (configInfo.getActive()) {
						LinkedHashMap<String, NVICParameterGroupNode> ParameterGroupInfo = GlobalVariables
								.getInstance().NVICConfigTempObj.get(NVICType).getNVICParameterGroupInfo();
						for (Map.Entry<String, NVICParameterGroupNode> groupE : ParameterGroupInfo.entrySet()) {
							NVICParameterGroupNode groupNode = groupE.getValue();
							String tempInterruptContent = groupNode.getContent();
							if (interruptContent.equals(tempInterruptContent) && groupE.getValue().isVisible()) {
								LinkedHashMap<String, ParameterNode> ParameterInfo = groupNode.getNVICParameterInfo();
								for (Map.Entry<String, ParameterNode> paraE : ParameterInfo.entrySet()) {
									String paraContent = paraE.getValue().getContent();
									if (ContorlInfoMap.containsKey(paraContent)) {
										// Upper-casing puts booleans in the "TRUE" form that
										// getEnabledInfo compares against.
										paraE.getValue().setValue(ContorlInfoMap.get(paraContent).toUpperCase());
									} else if (paraContent.equals("Enabled")) {
										paraE.getValue().setValue("TRUE");
									}
								}
							}
						}
					}
				}
			}
		}
		NVICVariables.NVICConfigApplyObj = (LinkedHashMap<String, NVICConfigStruct>) GlobalVariables
				.getInstance().cloneFrom(GlobalVariables.getInstance().NVICConfigTempObj);
	}

	/**********************************************************************************************
	 * 函 数 名: getDifferentEnableStateMap
	 * 
	 * 功能描述: 收集 Temp 与 Apply 配置中 CheckBox 类型 Enabled 节点取值不同的中断组
	 *
	 *
	 * 输 入 : 无
	 *
	 * 返 回 值:Map<String, Map<String, String>>（nvicType -> (groupName##nodeName -> Apply 中的节点值大写)，
	 * 无差异时 size 为 0）
	 *
	 ************************************************************************************************/
	public Map<String, Map<String, String>> getDifferentEnableStateMap() {

		Map<String, Map<String, String>> differentCheckBoxGroupInfo = new LinkedHashMap<>();
		for (Map.Entry<String, NVICConfigStruct> tempEntry : GlobalVariables.getInstance().NVICConfigTempObj.entrySet()) {
			String nvicType = tempEntry.getKey();
			NVICConfigStruct tempConfig = tempEntry.getValue();
			NVICConfigStruct applyConfig = NVICVariables.NVICConfigApplyObj.get(nvicType);
			if (tempConfig == null || applyConfig == null) {
				continue;
			}
			LinkedHashMap<String, NVICParameterGroupNode> tempGroupInfo = tempConfig.getNVICParameterGroupInfo();
			LinkedHashMap<String, NVICParameterGroupNode> applyGroupInfo = applyConfig.getNVICParameterGroupInfo();

			Map<String, String> differentNodeInfo = new LinkedHashMap<>();
			for (Map.Entry<String, NVICParameterGroupNode> tempGroupEntry : tempGroupInfo.entrySet()) {
				String parameterGroupName = tempGroupEntry.getKey();
				if (parameterGroupName.equals("Configuration")
						|| parameterGroupName.equals("CommonParameter")) {
					continue;
				}
				NVICParameterGroupNode tempGroupNode = tempGroupEntry.getValue();
				// Temp and apply groups are paired by the same map key; a group missing on either
				// side is skipped.
				NVICParameterGroupNode applyGroupNode = applyGroupInfo.get(parameterGroupName);
				if (tempGroupNode == null || applyGroupNode == null) {
					continue;
				}
				LinkedHashMap<String, ParameterNode> tempParameterInfo = tempGroupNode.getNVICParameterInfo();
				LinkedHashMap<String, ParameterNode> applyParameterInfo = applyGroupNode.getNVICParameterInfo();
				ParameterNode tempEnabledParameter = tempParameterInfo.get("Enabled");
				ParameterNode applyEnabledParameter = applyParameterInfo.get("Enabled");
				if (tempEnabledParameter == null || applyEnabledParameter == null) {
					continue;
				}
				// Only the temp node's type is checked for CheckBox.
				if (tempEnabledParameter.getType() != ConstantsUtil.ControlType.CheckBox.ordinal()) {
					continue;
				}
				String tempValue = tempEnabledParameter.getValue();
				String applyValue = applyEnabledParameter.getValue();
				// The comparison ignores case, so "true" against "TRUE" is not counted as a
				// difference.
				if (tempValue == null || applyValue == null || tempValue.equalsIgnoreCase(applyValue)) {
					continue;
				}

				// Empty or null group and node names fall back to the group content and "Enabled",
				// which executeEnableStatePermission splits again at the last "##".
				String groupName = applyEnabledParameter.getGroupName();
				if (groupName == null || groupName.isEmpty()) {
					groupName = applyGroupNode.getContent();
				}
				String nodeName = applyEnabledParameter.getName();
				if (nodeName == null || nodeName.isEmpty()) {
					nodeName = "Enabled";
				}
				// key 为 组名##节点名，value 为 Apply 中该节点的值
				differentNodeInfo.put(groupName + "##" + nodeName,
						applyValue.toUpperCase());
			}
			if (differentNodeInfo.size() > 0) {
				differentCheckBoxGroupInfo.put(nvicType, differentNodeInfo);
			}
		}

		return differentCheckBoxGroupInfo;
	}

	/**********************************************************************************************
	 * 函 数 名: executeEnableStatePermission
	 * 
	 * 功能描述: 对差异节点执行冲突并更新 Apply 配置
	 *
	 * 输 入 : differentCheckBoxGroupInfo：getDifferentEnableStateMap()接口返回的差异数据
	 *
	 * 返 回 值:
	 *
	 ************************************************************************************************/
	public void executeEnableStatePermission(Map<String, Map<String, String>> differentCheckBoxGroupInfo) {
		// Expects the map from getDifferentEnableStateMap. Example: under a context,
		// "GroupA##Enabled" -> "TRUE" runs the conflict for group "GroupA", node "Enabled" with
		// value "TRUE".
		if (differentCheckBoxGroupInfo == null || differentCheckBoxGroupInfo.size() <= 0) {
			return;
		}
		for (Map.Entry<String, Map<String, String>> diffEntry : differentCheckBoxGroupInfo.entrySet()) {
			String nvicType = diffEntry.getKey();
			Map<String, String> differentNodeInfo = diffEntry.getValue();
			if (differentNodeInfo == null || differentNodeInfo.size() <= 0) {
				continue;
			}
			for (Map.Entry<String, String> nodeEntry : differentNodeInfo.entrySet()) {
				String nodePath = nodeEntry.getKey();
				String nodeValue = nodeEntry.getValue();
				int splitIndex = nodePath.lastIndexOf("##");
				// A path without "##" cannot be split and is skipped.
				if (splitIndex < 0) {
					continue;
				}
				String groupName = nodePath.substring(0, splitIndex);
				String nodeName = nodePath.substring(splitIndex + 2);
				NVICConflictExecute.ConflictExecuteByNVICandUpdateApply(nvicType, groupName, nodeName, nodeValue);
			}
		}
	}

}
