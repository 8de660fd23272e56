/*
 * Reply to the speech testing request, read by GetSpeechTestingRequest's callback. It adds the
 * server IP, the port and a testing result to BaseResponse, all stored as strings.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.response;

import com.zalbera.aischool.service.entity.BaseResponse;

/*
 * 获取声纹库IP和口令请求响应
 */
public class SpeechTestingRsp extends BaseResponse<SpeechTestingRsp> {

	private static final long serialVersionUID = 7021203763758543018L;
	private String testingIp;
	/**
	 * The port is stored as a string, so callers must parse it before using it as a number.
	 */
	private String port;
	private String testingResult;
	
	public String getTestingIp() {
		return testingIp;
	}
	public void setTestingIp(String testingIp) {
		this.testingIp = testingIp;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getTestingResult() {
		return testingResult;
	}
	public void setTestingResult(String testingResult) {
		this.testingResult = testingResult;
	}
	@Override
	public String toString() {
		// Includes null fields as "null", which keeps the output usable for logging partly filled
		// replies.
		return "SpeechTestingRsp [testingResult=" + testingResult
				+ ", testingIp=" + testingIp + ", port=" + port + "]";
	}
	
	
}
