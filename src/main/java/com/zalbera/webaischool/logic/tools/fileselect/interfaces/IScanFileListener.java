/*
 * Callback that receives the folders found once a file scan finishes, as passed to
 * IFileSelectManager.scanFile.
 */
package com.zalbera.webaischool.logic.tools.fileselect.interfaces;

import com.zalbera.webaischool.logic.tools.fileselect.bean.ImageFolder;

import java.util.List;

public interface IScanFileListener {
	/**
	 * 扫图完成
	 * @param imageFolderList 文件列表
	 */
	public void onScanFinish(List<ImageFolder> imageFolderList);
}
