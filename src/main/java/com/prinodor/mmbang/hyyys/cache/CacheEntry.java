/*
 * Holder for one cache row: a key with a string value or a byte array, plus name, tag and extra
 * fields. Only value and data have getters, so the other fields are write-only here.
 */
package com.prinodor.mmbang.hyyys.cache;

public final class CacheEntry {
	private String key;
	private String value;
	private String name;
	private String tag;
	private String extra;
	private byte[] data;

	public final String getValue() {
		return this.value;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}
}
