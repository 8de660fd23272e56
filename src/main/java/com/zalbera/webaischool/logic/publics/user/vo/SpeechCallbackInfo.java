/*
 * Serializable value object holding two strings from a speech result, the test result text and the
 * file URL, with plain getters and setters and no checks on either value.
 */
package com.zalbera.webaischool.logic.publics.user.vo;

import com.zalbera.service.entity.BaseEntity;

/**
 * 语音回调信息
 */
public class SpeechCallbackInfo extends BaseEntity<SpeechCallbackInfo> {

	private static final long serialVersionUID = 1L;
	private String speechTestResult;
	private String speechFileUrl;

	public String getSpeechTestResult() {
		return speechTestResult;
	}

	public void setSpeechTestResult(String speechTestResult) {
		this.speechTestResult = speechTestResult;
	}

	public String getSpeechFileUrl() {
		return speechFileUrl;
	}

	public void setSpeechFileUrl(String speechFileUrl) {
		this.speechFileUrl = speechFileUrl;
	}

}
