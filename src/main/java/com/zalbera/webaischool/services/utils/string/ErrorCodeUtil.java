/*
 * Turns a numeric network error code into a user-facing message. It resolves the code to a
 * ServiceExceptionCode and compares that constant against a fixed chain of cases. Codes that do
 * not resolve, and constants that no case covers, both give an empty string.
 */
package com.zalbera.webaischool.services.utils.string;

import com.zalbera.service.exception.ServiceExceptionCode;

public class ErrorCodeUtil {
	
	/**
	 * 获取网络错误信息
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsg(int errorCode){
		String errorMsg = "";
		ServiceExceptionCode exceptionCodeObj = ServiceExceptionCode
				.getExceptionCode(errorCode);
		// A null lookup result skips every comparison, so an unknown code returns the empty
		// string.
		if (exceptionCodeObj != null) {
			// Codes 17 and 18 share the same text.
			if (exceptionCodeObj == ServiceExceptionCode.urlIsNullCode) {
				errorMsg = "Url为空";
			} else if (exceptionCodeObj == ServiceExceptionCode.unsupportedEncodingCode) {
				errorMsg = "\u7f16\u7801\u683c\u5f0f\u4e0d\u652f\ufffd?";
			} else if (exceptionCodeObj == ServiceExceptionCode.httpObjectNullCode) {
				errorMsg = "http对象为空";
			} else if (exceptionCodeObj == ServiceExceptionCode.clientProtocolCode) {
				errorMsg = "协议错误";
			} else if (exceptionCodeObj == ServiceExceptionCode.ioExceptionCode) {
				errorMsg = "网络IO错误";
			} else if (exceptionCodeObj == ServiceExceptionCode.connectionPoolTimeoutCode) {
				errorMsg = "获取连接超时";
			} else if (exceptionCodeObj == ServiceExceptionCode.connectTimeoutCode) {
				errorMsg = "连接超时";
			} else if (exceptionCodeObj == ServiceExceptionCode.socketTimeoutCode) {
				errorMsg = "socket响应超时";
			} else if (exceptionCodeObj == ServiceExceptionCode.taskPausedCode) {
				errorMsg = "任务暂停";
			} else if (exceptionCodeObj == ServiceExceptionCode.connectionErrorCode) {
				errorMsg = "\u8fde\u63a5\ufffd?\ufffd?";
			} else if (exceptionCodeObj == ServiceExceptionCode.inputStreamErrorCode) {
				errorMsg = "\u83b7\u53d6\u8f93\u5165\u6d41\u5f02\ufffd?";
			} else if (exceptionCodeObj == ServiceExceptionCode.fileLengthErrorCode) {
				errorMsg = "文件长度异常";
			} else if (exceptionCodeObj == ServiceExceptionCode.paramsErrorCode) {
				errorMsg = "请求参数异常";
			} else if (exceptionCodeObj == ServiceExceptionCode.methodParameterIllegal) {
				// methodParameterIllegal deliberately gets the same text as paramsErrorCode.
				errorMsg = "请求参数异常";
			}
			return errorMsg;
		}
		return errorMsg;
	}
}
