package com.cyralix.venustool.baseinfo.dma;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one DMA request: its name, its channel, the channels that can serve it and the
 * value of each of its controls (in the order they were set, which is the order of the .gdc lines).
 * The request and the channel are also kept as the controls "DMA Request" and "Channel", which is
 * where the DMA utilities and the .gdc file read them.
 */
public class DMAConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String DMARequest = "";
	private List<String> ChannelList = new ArrayList<String>();
	private Map<String, String> ContorlInfoMap = new LinkedHashMap<String, String>();

	public String getDMARequest() {
		return DMARequest;
	}

	public void setDMARequest(String DMARequest) {
		this.DMARequest = DMARequest;
		ContorlInfoMap.put("DMA Request", DMARequest);
	}

	public void setChannelName(String ChannelName) {
		ContorlInfoMap.put("Channel", ChannelName);
	}

	/** Replaces the channels that can serve the request. */
	public void setChannelList(List<String> ChannelList) {
		this.ChannelList.clear();
		this.ChannelList.addAll(ChannelList);
	}

	/** Adds one channel that can serve the request. */
	public void setChannelList(String Channel) {
		ChannelList.add(Channel);
	}

	public Map<String, String> getContorlInfoMap() {
		return ContorlInfoMap;
	}

	public void setContorlValue(String name, String value) {
		ContorlInfoMap.put(name, value);
	}

	/** @return the value of the control, null when it has none */
	public String getContorlValue(String name) {
		return ContorlInfoMap.get(name);
	}
}
