package com.cyralix.venustool.baseinfo.dma;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The applied DMA configuration (what Apply and the .gdc file keep): per peripheral and channel,
 * the request of the table screen or the requests of the tree screen.
 */
public class DMAInfoUtil {

	private static final DMAInfoUtil INSTANCE = new DMAInfoUtil();
	/** a run of digits or a run of other characters of a channel name */
	private static final Pattern PIECE = Pattern.compile("\\d+|\\D+");

	/** table screen: peripheral, channel, request */
	private final LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>> DMAConfigInfo = new LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>>();
	/** tree screen: peripheral, channel, requests of the channel */
	private final LinkedHashMap<String, LinkedHashMap<String, DMAConfigGroupInfo>> DMAConfigGroupInfo = new LinkedHashMap<String, LinkedHashMap<String, DMAConfigGroupInfo>>();

	public static DMAInfoUtil getInstance() {
		return INSTANCE;
	}

	public LinkedHashMap<String, LinkedHashMap<String, DMAConfigInfo>> getDMAConfigInfo() {
		return DMAConfigInfo;
	}

	public LinkedHashMap<String, LinkedHashMap<String, DMAConfigGroupInfo>> getDMAConfigGroupInfo() {
		return DMAConfigGroupInfo;
	}

	/** @return a copy of the map ordered by channel name, numbers in it compared as numbers (CH2 before CH10) */
	public static LinkedHashMap<String, DMAConfigGroupInfo> GetSortMap(LinkedHashMap<String, DMAConfigGroupInfo> channelMap) {
		LinkedHashMap<String, DMAConfigGroupInfo> sorted = new LinkedHashMap<String, DMAConfigGroupInfo>();
		channelMap.keySet().stream().sorted(DMAInfoUtil::compareChannel).forEach(ch -> sorted.put(ch, channelMap.get(ch)));
		return sorted;
	}

	/** Compares channel names piece by piece, a run of digits as a number: DMA0_CH2 before DMA0_CH10. */
	static int compareChannel(String a, String b) {
		Matcher ma = PIECE.matcher(a);
		Matcher mb = PIECE.matcher(b);
		while (ma.find() && mb.find()) {
			String pa = ma.group();
			String pb = mb.group();
			int cmp = Character.isDigit(pa.charAt(0)) && Character.isDigit(pb.charAt(0))
					? new BigInteger(pa).compareTo(new BigInteger(pb)) : pa.compareTo(pb);
			if (cmp != 0) {
				return cmp;
			}
		}
		return a.compareTo(b);
	}
}
