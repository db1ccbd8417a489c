package com.cyralix.venustool.baseinfo.dma;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The DMA requests configured on one channel (tree screen), keyed by their unique name (ADC0%1,
 * ADC0%11, ...), in the order they were added, with the settings the channel shares among them
 * and the core the channel is assigned to. A shared setting is also written into every request,
 * because the requests are what the .gdc file keeps.
 */
public class DMAConfigGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coreId;
	private Map<String, DMAConfigInfo> dmaInfoMap = new LinkedHashMap<String, DMAConfigInfo>();
	private List<String> dmaInfoSort = new ArrayList<String>();
	private Map<String, String> ContorlInfoMap = new LinkedHashMap<String, String>();

	public void addDmaInfoMap(DMAConfigInfo info, String uniqueRequestName) {
		dmaInfoMap.put(uniqueRequestName, info);
		if (!dmaInfoSort.contains(uniqueRequestName)) {
			dmaInfoSort.add(uniqueRequestName);
		}
	}

	public void deleteDmaInfoMap(String uniqueRequestName) {
		dmaInfoMap.remove(uniqueRequestName);
		dmaInfoSort.remove(uniqueRequestName);
	}

	public Map<String, DMAConfigInfo> getDmaInfoMap() {
		return dmaInfoMap;
	}

	/** @return the request, null when the channel has none of that name */
	public DMAConfigInfo getDmaInfo(String uniqueRequestName) {
		return dmaInfoMap.get(uniqueRequestName);
	}

	/** @return the unique names of the requests in the order they were added */
	public List<String> getDmaInfoSort() {
		return dmaInfoSort;
	}

	public Map<String, String> getContorlInfoMap() {
		return ContorlInfoMap;
	}

	/** @return the shared value of the control, null when it has none */
	public String getContorlValue(String name) {
		return ContorlInfoMap.get(name);
	}

	/** Sets a shared value, on the channel and on each of its requests. */
	public void setContorlValue(String name, String value) {
		ContorlInfoMap.put(name, value);
		for (DMAConfigInfo info : dmaInfoMap.values()) {
			info.setContorlValue(name, value);
		}
	}

	/** Moves the group to another channel, its requests included. */
	public void setDmaChannel(String channel) {
		for (DMAConfigInfo info : dmaInfoMap.values()) {
			info.setChannelName(channel);
		}
	}

	public String getCoreId() {
		return coreId;
	}

	public void setCoreId(String coreId) {
		this.coreId = coreId;
	}
}
