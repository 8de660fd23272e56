/*
 * Describes one field change in a table update: whether the field is added or removed, its name,
 * its type and its default value, all as plain strings.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

public class ChangedActionInfo{
	public static final String ACTION_ADD    = "add";     //修改数据库添加
	
	public static final String ACTION_REMOVE = "remove";  //修改数据库删除
	
	/**
	 * Nothing restricts this to the two constants above; any string can be set.
	 */
	private String actionType;  //修改动作类型，查看本类中所定义的常量
	
	private String      fieldName;  //字段名称
	
	private String    defaultValue; //字段默认值
	
	/**
	 * Exposed through getFieldType and setFieldType.
	 */
	private String           type;  //字段类型
	
	public String getActionType() {
		return actionType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getFieldType() {
		return type;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setFieldType(String type) {
		this.type = type;
	}
}
