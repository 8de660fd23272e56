/*
 * School entry holding an id and a name. It has getters only, so nothing in this class ever
 * assigns its fields.
 */
package com.zalbera.webaischool.logic.publics.login.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 学校信息：学校id和学校名称。
 */
public class SchoolInfo extends BaseEntity<SchoolInfo> {

	private static final long serialVersionUID = 1L;

	private String schoolId;

	private String schoolName;

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}
}
