package com.zalbera.webaischool.logic.publics.update.request.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * Request model for /ClientApi/addUpgradeInfo, sent by AddUpgradeInfoRequest. Every field starts
 * null and the setters do no checks, so any field may still be null when the request is sent.
 */
public class AddUpgradInfoReq extends BaseEntity<AddUpgradInfoReq> {

	/**
	 * 默认序列化版本ID
	 */
	private static final long serialVersionUID = 1L;	
	

	private String versionNo = null;
	
	private String bureauCode = null;
	
	private String appSystem = null;
	
	private String   pcMac = null;
	
	private String  result = null;

	/**
	 * @return the versionNo
	 */
	public String getVersionNo() {
		return versionNo;
	}

	/**
	 * @param versionNo the versionNo to set
	 */
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	/**
	 * @return the bureauCode
	 */
	public String getBureauCode() {
		return bureauCode;
	}

	/**
	 * @param bureauCode the bureauCode to set
	 */
	public void setBureauCode(String bureauCode) {
		this.bureauCode = bureauCode;
	}

	/**
	 * @return the appSystem
	 */
	public String getAppSystem() {
		return appSystem;
	}

	/**
	 * @param appSystem the appSystem to set
	 */
	public void setAppSystem(String appSystem) {
		this.appSystem = appSystem;
	}


	/**
	 * @return the pcMac
	 */
	public String getPcMac() {
		return pcMac;
	}

	/**
	 * @param pcMac the pcMac to set
	 */
	public void setPcMac(String pcMac) {
		this.pcMac = pcMac;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}
	
}
