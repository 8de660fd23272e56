/*
 * Three media kinds with integer codes 1 to 3.
 */
package com.zalbera.webaischool.logic.tools.fileselect.bean;

public enum FileType {
	image(1), video(2), music(3);
	Integer	value;

	private FileType(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	/**
	 * Linear search by code, for example getInstance(2) returns video; any code outside 1 to 3
	 * returns null.
	 */
	public static FileType getInstance(int type) {
		FileType[] ms = FileType.values();
		for (FileType m : ms) {
			if (type == m.getValue()) {
				return m;
			}
		}
		return null;
	}

}
