/*
 * Response to a voiceprint licence request. It adds a string result code and a licence serial
 * number to what BaseResponse carries. Both are plain strings; nothing here checks or converts
 * them.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.response;

import com.zalbera.aischool.service.entity.BaseResponse;

/*
 * 获取声纹特征授权响应
 */
public class SpeechLicenceManagerRsp extends BaseResponse<SpeechLicenceManagerRsp> {

	private static final long serialVersionUID = 1L;

	/** "1" 授权成功，"-1" 不允许注册，其他值需要注册设备 */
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
}
