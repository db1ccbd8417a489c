package com.cyralix.venustool.baseinfo.dma;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MDMA requests configured on one channel, keyed by their unique name, in the order they were
 * added, with the settings the channel shares among them (written into each request too, because
 * the requests are what the .gdc file keeps).
 */
public class MDMAConfigGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mdmaChannel = "";
	private Map<String, MDMAConfigInfo> mdmaInfoMap = new LinkedHashMap<String, MDMAConfigInfo>();
	private List<String> mdmaInfoSort = new ArrayList<String>();
	private Map<String, String> ContorlInfoMap = new LinkedHashMap<String, String>();

	public void addMDMAInfoMap(MDMAConfigInfo info, String key) {
		mdmaInfoMap.put(key, info);
		if (!mdmaInfoSort.contains(key)) {
			mdmaInfoSort.add(key);
		}
		String channel = info.getContorlValue("Channel");
		if (channel != null) {
			mdmaChannel = channel;
		}
	}

	public void deleteMDMAInfoMap(String key) {
		mdmaInfoMap.remove(key);
		mdmaInfoSort.remove(key);
	}

	public Map<String, MDMAConfigInfo> getMDMAInfoMap() {
		return mdmaInfoMap;
	}

	/** @return the unique names of the requests in the order they were added */
	public List<String> getMDMAInfoSort() {
		return mdmaInfoSort;
	}

	/** @return the request, null when the channel has none of that name */
	public MDMAConfigInfo getMDMAInfo(String key) {
		return mdmaInfoMap.get(key);
	}

	/** @return the shared value of the control, null when it has none */
	public String getContorlValue(String name) {
		return ContorlInfoMap.get(name);
	}

	/** Sets a shared value, on the channel and on each of its requests. */
	public void setContorlValue(String name, String value) {
		ContorlInfoMap.put(name, value);
		for (MDMAConfigInfo info : mdmaInfoMap.values()) {
			info.setContorlValue(name, value);
		}
	}

	/** Moves the group to another channel, its requests included. */
	public void updateChannelName(String channel) {
		mdmaChannel = channel;
		for (MDMAConfigInfo info : mdmaInfoMap.values()) {
			info.setChannelName(channel);
		}
	}

	public String getMDMAChannel() {
		return mdmaChannel;
	}
}
