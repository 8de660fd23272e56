/*
 * Response body of the server time request; systemTime holds the time text that UpdateTimeManager
 * parses and applies.
 */
package com.zalbera.webaischool.logic.tools.updatetime.model;

import com.zalbera.aischool.service.entity.BaseResponse;

public class GetSystemTimeRsp extends BaseResponse<GetSystemTimeRsp> {

	private static final long serialVersionUID = 1L;
	
	private String systemTime;
	
	public String getSystemTime() {
		return systemTime;
	}
	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}
	
}
