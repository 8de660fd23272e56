/*
 * Upload filters keyed by the string codes "0" to "5".
 */
package com.zalbera.webaischool.logic.tools.fileselect.bean;

public enum UploadFileLimit {
	all("0"),
	image("1"),
	video("2"),
	audio("3"),
	imageAndVideo("4"),
	imageAndAudio("5");
	String	value;

	private UploadFileLimit(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Matches by String.equals, so getInstance("4") yields imageAndVideo, while null or an unknown
	 * code such as "6" returns null.
	 */
	public static UploadFileLimit getInstance(String type) {
		UploadFileLimit[] ms = UploadFileLimit.values();
		for (UploadFileLimit m : ms) {
			if (m.getValue().equals(type)) {
				return m;
			}
		}
		return null;
	}
}
