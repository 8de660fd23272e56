/*
 * Login request with the login name, the password, the school id and the application package name,
 * all as plain strings with no checks.
 */
package com.zalbera.webaischool.logic.publics.login.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 登录请求：登录名、密码、学校id和应用包名。
 */
public class LoginReq extends BaseEntity<LoginReq> {

	private static final long serialVersionUID = 1L;

	private String loginName;

	/** 手工登录时为 MD5 后的密码，扫码登录时为二维码中的密码字段 */
	private String password;

	private String schoolId;

	private String packageName;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		// The password is left out of the output, so logging a request does not print it. A new
		// field added here must be added to this string by hand.
		return "LoginReq [loginName=" + loginName + ", schoolId=" + schoolId
				+ ", packageName=" + packageName + "]";
	}
}
