/*
 * Contract a host implements so callers can ask it to close, go back, log out, dial, upload
 * attachments or speech, check for updates, or return shared data as a string.
 */
package com.zalbera.webaischool.logic.common.interfaces;

public interface IOdpUICallback {
	/**
	 * 关闭当前Activity
	 */
	public void onCloseOdp();

	/**
	 * 获取公共数据
	 */
	public String getPublicData();

	/**
	 * 调用手机程序打电话
	 * 
	 * @param phoneCode
	 */
	public void phone(String phoneCode);

	/**
	 * 退出登录函数
	 */
	public void loginOut();

	/**
	 * 返回的时候调用
	 */
	public void goBack();

	/**
	 * 上传附件
	 */
	public void uploadAttachmentFile(String remoteId, String filePath);

	/**
	 * 检查是否升级
	 */
	public void checkUpdata();
	/**
	 * 语音信息
	 */
	public void speechRecord(String studentId, String fileName);
}
