/*
 * Holds a text content and an optional raw byte payload, which GetSpeechTestingRequest sends as
 * the body of the testing request.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.request;

import com.zalbera.service.entity.BaseEntity;

/*
 * 获取声纹库IP和口令请求
 */
public class SpeechTestingReq extends BaseEntity<SpeechTestingReq> {

	
	private static final long serialVersionUID = 1L;
   
	private String content;
	private byte[] fileItem;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public byte[] getFileItem() {
		return fileItem;
	}
	public void setFileItem(byte[] fileItem) {
		this.fileItem = fileItem;
	}
	@Override
	public String toString() {
		// Prints the payload length instead of its bytes, and null when it is absent. For example,
		// a 2048-byte array shows as fileItem=2048.
		return "SpeechLicenceReq [content=" + content + ", fileItem="
				+ (fileItem == null ? null : fileItem.length);
	}
	
	
}
