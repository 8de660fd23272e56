/*
 * Holds the license part of a speech authorization reply, a result code and a licence serial
 * number. It is mapped to the tb_license_info table through @DbTables.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.vo;

import com.zalbera.service.db.annotations.DbTables;
import com.zalbera.service.entity.BaseEntity;

/*
 * 获取声纹特征授权响应中的LicenseInfo
 */

@DbTables(tableName="tb_license_info")
public class LicenseInfo extends BaseEntity<LicenseInfo> {

	private static final long serialVersionUID = 1L;
	/**
	 * These are string codes for result: "1" is allowed, "0" is not allowed, and "-1" is the
	 * registered but not allowed case. Compare them with equals rather than as numbers, since
	 * result is a String.
	 */
	public static final String IS_ALLOWED = "1";
	public static final String IS_NOT_ALLOWED = "0";
	public static final String RESISTERED_NOT_ALLOWED = "-1";

	private String result;
	private String licenceSeq; //流水号
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getLicenceSeq() {
		return licenceSeq;
	}
	public void setLicenceSeq(String licenceSeq) {
		this.licenceSeq = licenceSeq;
	}

	@Override
	public String toString() {
		return "LicenseInfo [result=" + result
				+ ", licenceSeq=" + licenceSeq + "]";
	}
}
