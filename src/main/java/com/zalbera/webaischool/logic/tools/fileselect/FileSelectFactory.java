/*
 * Returns the file selection manager as its interface type, fetched from SingletonFactory by the
 * FileSelectManagerImpl class, so callers depend only on IFileSelectManager.
 */
package com.zalbera.webaischool.logic.tools.fileselect;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IFileSelectManager;
import com.zalbera.webaischool.logic.tools.fileselect.manager.FileSelectManagerImpl;

public class FileSelectFactory {
	/**
	 * @description 获取文件选择管理器
	 */
	public static IFileSelectManager getFileSelectManager() {
		return SingletonFactory.getInstance(FileSelectManagerImpl.class);
	}

}
