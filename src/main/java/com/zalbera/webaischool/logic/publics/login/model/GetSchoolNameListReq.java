/*
 * Request entity carrying one bureau name, which GetSchoolListRequest passes to
 * HttpUtil.sendRequest for the school list query.
 */
package com.zalbera.webaischool.logic.publics.login.model;

import com.zalbera.service.entity.BaseEntity;

public class GetSchoolNameListReq  extends BaseEntity<GetSchoolNameListReq> {
	private static final long serialVersionUID = 1L;
	private String bureauName;

	public String getBureauName() {
		return bureauName;
	}

	public void setBureauName(String bureauName) {
		this.bureauName = bureauName;
	}

}
