/*
 * Request for an upgrade check that names the app and the version it runs now. Both are strings
 * sent as set, with no format check on the version number.
 */
package com.zalbera.webaischool.logic.publics.update.request.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 版本检查请求：应用id和当前版本号。
 */
public class CheckUpgradeInfoReq extends BaseEntity<CheckUpgradeInfoReq> {

	private static final long serialVersionUID = 1L;

	private String appId;

	private String versionNo;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
}
