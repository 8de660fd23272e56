/*
 * One table in a change set: its name plus the list of field add or remove actions for it.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import java.util.List;

public class ChangedTableInfo {
	                       
	private String tableName;     //数据表名称
	
	/**
	 * Null until set; getter and setter share the caller's list.
	 */
	private List<ChangedActionInfo> changeActions; 
	
	
	public String getTableName() {
		return tableName;
	}
	public List<ChangedActionInfo> getChangeActions() {
		return changeActions;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setChangeActions(List<ChangedActionInfo> changeActions) {
		this.changeActions = changeActions;
	}
}
