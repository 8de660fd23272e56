/*
 * Single-method callback through which a caller is asked to take a photo.
 */
package com.zalbera.webaischool.logic.tools.fileselect.interfaces;

public interface ITakePhotoListener {
	/**
	 * 拍照
	 */
	void takePhoto();
}
