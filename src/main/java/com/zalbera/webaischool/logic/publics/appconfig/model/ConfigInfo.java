/*
 * Configuration item whose identity is its keyId alone.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 服务端下发的一个配置项。两个配置项 keyId 相同即相等。
 */
public class ConfigInfo extends BaseEntity<ConfigInfo> {

	private static final long serialVersionUID = 1L;

	/** 配置项的 key */
	public String keyId;

	/** 配置值 */
	public String keyValue;

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKeyValue() {
		return keyValue;
	}

	/**
	 * keyValue is ignored here. Two items with keyId "a" and values "1" and "2" are equal, so a
	 * list's contains or a HashSet treats them as the same item.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ConfigInfo)) {
			return false;
		}
		String otherKeyId = ((ConfigInfo) o).keyId;
		return keyId == null ? otherKeyId == null : keyId.equals(otherKeyId);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null keyId hashes to 0, and equal keyIds give equal hashes.
		return keyId == null ? 0 : keyId.hashCode();
	}

	@Override
	public String toString() {
		return "ConfigInfo [keyId=" + keyId + ", keyValue=" + keyValue + "]";
	}
}
