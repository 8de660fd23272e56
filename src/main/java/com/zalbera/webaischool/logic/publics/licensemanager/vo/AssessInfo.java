/*
 * Holds the assessInfo part of a speech authorization reply: volume, clip, signal-to-noise ratio
 * and a tip id, each stored as a string as received.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.vo;

import com.zalbera.service.entity.BaseEntity;

/*
 * 获取声纹特征授权响应中的   assessInfo
 */
public class AssessInfo extends BaseEntity<AssessInfo> {
	private static final long serialVersionUID = 1L;
	private String volume;  // 音量大小
	/**
	 * Stored as a string rather than a boolean, so callers compare it as text.
	 */
	private String clip;    //是否断句
	private String snr;     //信噪比
	private String tipId;
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getClip() {
		return clip;
	}
	public void setClip(String clip) {
		this.clip = clip;
	}
	public String getSnr() {
		return snr;
	}
	public void setSnr(String snr) {
		this.snr = snr;
	}
	public String getTipId() {
		return tipId;
	}
	public void setTipId(String tipId) {
		this.tipId = tipId;
	}
	
	@Override
	public String toString() {
		// Lists all four fields, nulls included, for logging.
		return "AssessInfo [volume=" + volume + ", clip=" + clip + ", snr="
				+ snr + ", tipId=" + tipId + "]";
	}
	
	
}
