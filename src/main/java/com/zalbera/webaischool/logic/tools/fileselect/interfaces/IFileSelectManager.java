package com.zalbera.webaischool.logic.tools.fileselect.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileLimitInfo;

import java.io.File;
import java.util.List;

/**
 * Handles local file picking: scanning media folders, a selection kept through selectFile and
 * selectCancleFile and read with getSelectFile, limits set with setFileLimit, and uploads whose
 * results go to listeners added with adduploadSuccessListener.
 */
public interface IFileSelectManager {
	/**
	 * @description 扫描视频or图片文件
	 * @param context
	 *            上下文对象
	 * @param listener
	 *            扫描结果
	 */
	void scanFile(Context context, IScanFileListener listener);

	/**
	 * @description 文件选中
	 * @param file
	 *            选中文件路径
	 */
	void selectFile(File file);

	/**
	 * @description 文件选中取消
	 * @param file
	 *            选中文件路径
	 */
	void selectCancleFile(File file);

	/**
	 * @description 上传文件
	 * @param listener
	 *            任务执行结果
	 */
	List<UploadInfo> uploadFile(IUiListener listener);

	/**
	 * @description 文件格式限制 文件大小限制
	 * @param limit
	 *            文件限制条件
	 */
	void setFileLimit(FileLimitInfo limit);

	/**
	 * @description 获取文件格式限制 文件大小限制
	 */
	FileLimitInfo getFileLimit();

	/**
	 * @description 文件上传成功监听
	 * @param listener
	 *            资源回调函数
	 */
	void adduploadSuccessListener(IUploadFileSuccessListner listener);

	/**
	 * @description 检查文件大小
	 * @param fileLimit
	 *            文件
	 * @return 检查结果
	 */
	boolean CheckFileMaxSize(File fileLimit);

	/**
	 * @description 获取选中列表
	 */
	List<File> getSelectFile();
	
	/** 
	* @Description 获取视频的第一帧图片  
	* @param videoPath
	*/ 
	Bitmap getVideoThumbnail(String videoPath);
}
