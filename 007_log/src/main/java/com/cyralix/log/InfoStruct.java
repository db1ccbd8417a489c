/*
 * The key/value pair under which DataInfo records a piece of detect information. Equal pairs are
 * equal keys, so recording the same pair again replaces the earlier entry.
 */
package com.cyralix.log;

import java.util.Objects;

public class InfoStruct {
	private final String key;
	private final String value;

	public InfoStruct(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof InfoStruct)) return false;
		InfoStruct other = (InfoStruct) obj;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}
}
