package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

import android.content.Context;

import com.zalbera.aispeech.AIEngine;
import com.zalbera.webaischool.logic.publics.licensemanager.manager.AIRecorderManagerImpl;
import com.zalbera.webaischool.logic.publics.licensemanager.request.SpeechTestingReq;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUploadSpeechRecordListener;

import java.io.File;
import java.io.IOException;

/**
 * 语音测评管理接口：录音、上传录音和测评
 */
public interface IAssessManager {

	/**
	 * 上传录音文件
	 * 
	 * @param file 录音文件
	 * @param listener 上传结果监听
	 */
	void uploadFile(File file, IUploadSpeechRecordListener listener);

	/**
	 * 获取测评服务地址
	 * 
	 * @return 测评服务地址
	 */
	String getTestingAddressPort();

	/**
	 * 创建测评引擎
	 * 
	 * @param context
	 * @param listener 结果监听
	 */
	void obtainAiSpeechEngine(Context context, IGetAiSpeechEngineListener listener);

	/**
	 * 初始化测评引擎
	 * 
	 * @param context
	 * @param listener 结果监听
	 */
	void initEngine(Context context, IInitEngineListener listener);

	/**
	 * 获取测评引擎的序列号
	 * 
	 * @param context
	 * @param listener 结果监听
	 */
	void obtainAiSpeechLicense(Context context, IGetSerialNumberListener listener);

	/**
	 * 开始录音
	 * 
	 * @return 录音文件路径，路径为空时为 null
	 */
	String startRecord(Context context, AIEngine.aiengine_callback callbackOff, ISpeechTestingCallBack callbackOn, String wavPath,
			String content, IStartRecordListener iStartRecordListener, AIRecorderManagerImpl.RecorderCallback callback);

	/**
	 * 播放录音
	 * 
	 * @param playbackPath 录音文件路径
	 * @return 播放结果
	 */
	int startPlaybackRecord(String playbackPath);

	/**
	 * 停止录音
	 */
	void stopRecord();

	/**
	 * 释放测评引擎
	 */
	void release();

	/**
	 * 是否正在录音
	 * 
	 * @return 正在录音时为 true
	 */
	boolean isRunning();

	/**
	 * 请求语音测评
	 * 
	 * @param req 测评请求
	 * @param listener 结果监听
	 */
	void GetSpeechTesting(SpeechTestingReq req, ISpeechTestingListener listener);

	/**
	 * 读取文件内容
	 * 
	 * @param file 文件
	 * @return 文件内容
	 * @throws IOException 文件不存在或读取失败
	 */
	byte[] toByteArray(File file) throws IOException;
}
