/*
 * No-argument callback given to IFileSelectManager.uploadFile, called when the upload work ends.
 */
package com.zalbera.webaischool.logic.tools.fileselect.interfaces;

/**
 * 文件处理回调
 */
public interface IUiListener {
	void uploadFinish();
}
