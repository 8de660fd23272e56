/*
 * Error codes with numeric values for request, network, unzip, server and other failures, plus a
 * lookup from a number back to its constant.
 */
package com.zalbera.webaischool.logic.publics.user.interfaces;

public enum ErrorCode {
	/**
	 * 请求语义错误
	 */
	requestSyntaxError(400),
	/**
	 * url请求地址错误
	 */
	requestURLError(404),
	/**
	 * 设备未认证
	 */
	deviceAuthorizedError(420),
	/**
	 * 用户未认证
	 */
	userAuthorizedError(421),
	/**
	 * 请求参数缺失错误
	 */
	requestParamsError(422),
	/**
	 * 服务器无法成功解析请求的数据
	 */
	requestAnalysisError(490),
	/**
	 * 服务器异常错误
	 */
	serverError(500),
	/**
	 * 网络连接错误
	 */
	requestConnectionError(430),
	/**
	 * 请求超时错误
	 */
	requestTimeOutError(431),
	/**
	 * 网络错误
	 */
	netError(432),
	/**
	 * 解压zip文件错误
	 */
	unZipFileError(600),
	/**
	 * 其他异常。如服务调用，数据库操作等异常。
	 */
	otherError(800),
	/**
	 * 找不到用户信息
	 */
	noUserError(90001);

	/**
	 * This value can be changed through setValue, and getInstance compares against the current
	 * value, so such a change also changes lookups.
	 */
	private int value;

	private ErrorCode(int _value) {
		this.value = _value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * 获取错误代码。
	 * 
	 * @param value
	 * @return 对应的错误代码，找不到时返回otherError
	 */
	public static ErrorCode getInstance(int value) {
		// Scans the constants in declaration order: getInstance(421) gives userAuthorizedError,
		// while an unlisted number such as 999 falls back to otherError.
		ErrorCode[] errorCodes = ErrorCode.values();
		for (ErrorCode errorCode : errorCodes) {
			if (value == errorCode.getValue()) {
				return errorCode;
			}
		}

		return otherError;
	}
}
