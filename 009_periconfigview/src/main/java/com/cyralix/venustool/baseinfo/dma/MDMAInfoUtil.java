package com.cyralix.venustool.baseinfo.dma;

import java.util.LinkedHashMap;

/**
 * The applied MDMA configuration (what Apply and the .gdc file keep): per peripheral (always
 * "MDMA") and channel, the requests of the channel.
 */
public class MDMAInfoUtil {

	private static final MDMAInfoUtil INSTANCE = new MDMAInfoUtil();

	private final LinkedHashMap<String, LinkedHashMap<String, MDMAConfigGroupInfo>> mDMAConfigInfo = new LinkedHashMap<String, LinkedHashMap<String, MDMAConfigGroupInfo>>();

	public static MDMAInfoUtil getInstance() {
		return INSTANCE;
	}

	public LinkedHashMap<String, LinkedHashMap<String, MDMAConfigGroupInfo>> getmDMAConfigInfo() {
		return mDMAConfigInfo;
	}

	/** @return a copy of the map ordered by channel name, as DMAInfoUtil.GetSortMap */
	public static LinkedHashMap<String, MDMAConfigGroupInfo> GetSortMap(LinkedHashMap<String, MDMAConfigGroupInfo> channelMap) {
		LinkedHashMap<String, MDMAConfigGroupInfo> sorted = new LinkedHashMap<String, MDMAConfigGroupInfo>();
		channelMap.keySet().stream().sorted(DMAInfoUtil::compareChannel).forEach(ch -> sorted.put(ch, channelMap.get(ch)));
		return sorted;
	}
}
