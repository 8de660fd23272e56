/*
 * Root of the change tree: a list of per-database changes, each with tables and field actions.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import java.util.List;

public class ChangedInfo {
          
	private List<ChangedDbInfo> changedDbInfos;

	public List<ChangedDbInfo> getChangedDbInfos() {
		return changedDbInfos;
	}

	public void setChangedDbInfos(List<ChangedDbInfo> changedDbInfos) {
		this.changedDbInfos = changedDbInfos;
	}
}
