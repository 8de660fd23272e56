/*
 * Request body for the app config fetch, holding an application id and a module list.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

import com.zalbera.service.entity.BaseEntity;

import java.util.List;

/**
 * 请求pad配置信息的参数
 */

public class GetAppConfigInfoReq extends BaseEntity<GetAppConfigInfoReq> {
	
	private static final long serialVersionUID = 1L;
	private String applicationId;
	/**
	 * GetAppConfigInfoRequest.send sets only applicationId, so this list stays null in that
	 * request.
	 */
	private List<ModuleInfo> moduleList;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public List<ModuleInfo> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<ModuleInfo> moduleList) {
		this.moduleList = moduleList;
	}

	@Override
	public String toString() {
		return "GetAppConfigInfoReq [applicationId=" + applicationId
				+ ", moduleList=" + moduleList + "]";
	}
}
