package com.cyralix.venustool.baseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.cyralix.venustool.mcuxmlinfo.CoreInfo;

/** The selected MCU as the project sees it: its name, series, code group and cores. */
public class MCUSeletorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mcuName;
	private final String series;
	private final String codeGroup;
	/** core id -> core */
	private final LinkedHashMap<String, CoreInfo> coreInfoMap = new LinkedHashMap<String, CoreInfo>();
	/** core group (application processor) -> its cores */
	private final LinkedHashMap<String, List<CoreInfo>> coreGroups = new LinkedHashMap<String, List<CoreInfo>>();

	public MCUSeletorInfo(String mcuName, String series, String codeGroup) {
		this.mcuName = mcuName;
		this.series = series;
		this.codeGroup = codeGroup;
	}

	public void addCore(String group, CoreInfo core) {
		coreInfoMap.put(core.getCoreID(), core);
		coreGroups.computeIfAbsent(group, g -> new ArrayList<CoreInfo>()).add(core);
	}

	public String getMcuName() {
		return mcuName;
	}

	/** @return the code group the generator writes for */
	public String getCodeGroup() {
		return codeGroup;
	}

	/** @return the series, the key of this MCU's templates in CodeTemplate.xml */
	public String getPeriConfigAndCodePath() {
		return series;
	}

	public int getCoreNum() {
		return coreInfoMap.size();
	}

	public LinkedHashMap<String, CoreInfo> getCoreInfoMap() {
		return coreInfoMap;
	}

	/** @return the cores by id; these MCUs have no subgroups */
	public LinkedHashMap<String, CoreInfo> getMCUSubGroupCoreInfoMap() {
		return coreInfoMap;
	}

	public LinkedHashMap<String, List<CoreInfo>> getTrustZoneCoreGroups() {
		return coreGroups;
	}

	public boolean isCoreTrustZoneEnabled(String group) {
		List<CoreInfo> cores = coreGroups.get(group);
		return cores != null && cores.stream().anyMatch(CoreInfo::isTrustZone);
	}
}
