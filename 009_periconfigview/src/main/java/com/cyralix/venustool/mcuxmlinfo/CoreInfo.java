/*
 * Holds one CPU core as McuFactory.selectMcu reads it from a Core element: its ID, its short label
 * ("" when absent) and its TrustZone flag.
 */
package com.cyralix.venustool.mcuxmlinfo;

import java.io.Serializable;

/** One CPU core of an MCU. */
public class CoreInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String coreID;
	private final String shortLabel;
	/**
	 * true only for TrustZone="true".
	 */
	private final boolean trustZone;

	public CoreInfo(String coreID, String shortLabel, boolean trustZone) {
		this.coreID = coreID;
		this.shortLabel = shortLabel;
		this.trustZone = trustZone;
	}

	public String getCoreID() {
		return coreID;
	}

	public String getShortLabel() {
		return shortLabel;
	}

	public boolean isTrustZone() {
		return trustZone;
	}
}
