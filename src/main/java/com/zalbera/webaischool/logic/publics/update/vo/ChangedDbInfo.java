/*
 * Groups the changes for one database file: its name plus a list of tables, each holding its own
 * field actions.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import java.util.List;

public class ChangedDbInfo {
	                        
	private String    dbName;         //数据库文件名称
	
    /**
     * Null until set; the setter keeps the caller's list itself.
     */
    private List<ChangedTableInfo> changedTables;
    
	public String getDbName() {
		return dbName;
	}

	public List<ChangedTableInfo> getChangedTables() {
		return changedTables;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setChangedTables(List<ChangedTableInfo> changedTables) {
		this.changedTables = changedTables;
	}
}
