/*
 * Serializable holder for upload limits: one Integer each for images, audio and video, plus a
 * limitType string. It is set through IFileSelectManager.setFileLimit and read back by
 * getFileLimit. The limits are boxed Integers, so each may be null when unset, and callers must
 * check before unboxing.
 */
package com.zalbera.webaischool.logic.tools.fileselect.bean;

import com.zalbera.service.entity.BaseEntity;

public class FileLimitInfo extends BaseEntity<FileLimitInfo> {
	private static final long serialVersionUID = 1L;
	private Integer imgLimit;
	private Integer audioLimit;
	private Integer videoLimit;
	private String limitType;

	public Integer getImgLimit() {
		return imgLimit;
	}

	public void setImgLimit(Integer imgLimit) {
		this.imgLimit = imgLimit;
	}

	public Integer getAudioLimit() {
		return audioLimit;
	}

	public void setAudioLimit(Integer audioLimit) {
		this.audioLimit = audioLimit;
	}

	public Integer getVideoLimit() {
		return videoLimit;
	}

	public void setVideoLimit(Integer videoLimit) {
		this.videoLimit = videoLimit;
	}

	public String getLimitType() {
		return limitType;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}

}
