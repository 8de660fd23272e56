/*
 * Holds one area or school entry: its id, its display name and its platform address. It is a bare
 * data holder, so no field is checked, derived or defaulted, and any unset field stays null.
 */
package com.zalbera.webaischool.logic.publics.login.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 区域（学校）信息：id、名称和该学校平台的地址。
 */
public class BureauInfo extends BaseEntity<BureauInfo> {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	/** 平台地址，登录时作为 platformIP */
	private String serverUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
