/*
 * Response model holding a package-visible list of ConfigInfo items. It offers only a setter for
 * the list and a toString that prints it.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

import com.zalbera.aischool.service.entity.BaseResponse;

import java.util.List;

/**
 * 获取App配置信息的响应：配置项列表。
 */
public class AppConfigInfoRsp extends BaseResponse<AppConfigInfoRsp> {

	private static final long serialVersionUID = 1L;

	/** 配置项列表 */
	List<ConfigInfo> configList;

	public void setConfigList(List<ConfigInfo> configList) {
		this.configList = configList;
	}

	@Override
	public String toString() {
		return "AppConfigInfoRsp [configList=" + configList + "]";
	}
}
