/*
 * Plain request body for a voiceprint licence call. It names the device by id and MAC address,
 * uses type to say which kind of call this is, and carries the module type, serial number, school
 * and class. Every field is a string with a bare getter and setter. Nothing is checked or
 * defaulted, so any field that is never set stays null.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.request;

import com.zalbera.service.entity.BaseEntity;

/*
 * 获取声纹特征授权请求
 */
public class SpeechLicenceReq extends BaseEntity<SpeechLicenceReq> {

	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String mac;
	/** "1" 验证授权，"2" 上报序列号 */
	private String type;
	private String moduleType;
	private String licenceSeq; //流水号
	private String schoolId;
	private String classId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getLicenceSeq() {
		return licenceSeq;
	}

	public void setLicenceSeq(String licenceSeq) {
		this.licenceSeq = licenceSeq;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
}
