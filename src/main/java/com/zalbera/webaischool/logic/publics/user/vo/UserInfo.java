/*
 * User details as the server sends them, used as the userInfo of both LoginRsp and UserInfoRsp.
 * Every field is a string with a plain getter and setter and no checks. The fields mostly mirror
 * User. The differences are that the account is userAccount here but userId there, the password is
 * held encrypted as staticPassword, and there is no deviceId.
 */
package com.zalbera.webaischool.logic.publics.user.vo;

import com.zalbera.service.entity.BaseEntity;

/**
 * 服务端返回的用户信息（登录响应和获取用户信息响应中的 userInfo）。
 */
public class UserInfo extends BaseEntity<UserInfo> {

	private static final long serialVersionUID = 1L;

	/** 用户帐号，即本地用户的 userId */
	private String userAccount;
	private String loginName;
	/** 3DES 加密后的密码 */
	private String staticPassword;
	private String userName;
	private String userType;
	private String schoolId;
	private String schoolName;
	private String classId;
	private String className;
	private String portraitUrl;
	/**
	 * User also holds gender, but there it has a setter and no getter.
	 */
	private String gender;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getStaticPassword() {
		return staticPassword;
	}

	public void setStaticPassword(String staticPassword) {
		this.staticPassword = staticPassword;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public String toString() {
		// staticPassword is left out. LoginRsp and UserInfoRsp print their userInfo through this
		// method, so printing either response does not show it.
		return "UserInfo [userAccount=" + userAccount + ", loginName=" + loginName
				+ ", userName=" + userName + ", userType=" + userType + ", schoolId=" + schoolId
				+ ", schoolName=" + schoolName + ", classId=" + classId + ", className=" + className
				+ ", portraitUrl=" + portraitUrl + ", gender=" + gender + "]";
	}
}
