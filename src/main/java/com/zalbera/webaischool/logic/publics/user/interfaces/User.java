/*
 * Local user record, mapped by its DbTables annotation to the t_user table. It holds the account,
 * login and device data plus the school and class ids and names. All fields are strings with plain
 * accessors, except className and gender, which have setters but no getters. Within this class
 * those two are read back only by toString.
 */
package com.zalbera.webaischool.logic.publics.user.interfaces;

import com.zalbera.service.db.annotations.DbTables;
import com.zalbera.service.entity.BaseEntity;

/**
 * 本地用户，对应 t_user 表的一行（见 UserDao）。表中没有的字段（如 gender）不写入数据库。
 */
@DbTables(tableName = "t_user")
public class User extends BaseEntity<User> {

	private static final long serialVersionUID = 1L;

	/** 用户帐号，主键 */
	private String userId;
	private String userName;
	private String userType;
	private String loginName;
	private String password;
	private String deviceId;
	private String classId;
	private String className;
	private String portraitUrl;
	private String schoolId;
	private String schoolName;
	/** 性别，只在内存中 */
	private String gender;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * This setter is the only way to fill className. There is no matching getter, so toString is
	 * the one place that reads it.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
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

	/**
	 * As with className, gender can be set but not read back except through toString.
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public String toString() {
		// Lists every field except password, so a logged User never prints it.
		return "User [userId=" + userId + ", userName=" + userName + ", userType=" + userType
				+ ", loginName=" + loginName + ", deviceId=" + deviceId + ", classId=" + classId
				+ ", className=" + className + ", portraitUrl=" + portraitUrl + ", schoolId=" + schoolId
				+ ", schoolName=" + schoolName + ", gender=" + gender + "]";
	}
}
