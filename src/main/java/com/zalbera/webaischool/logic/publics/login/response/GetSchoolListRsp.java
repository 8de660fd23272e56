/*
 * Response entity for the bureau list query, holding the BureauInfo list that is passed on to the
 * listener.
 */
package com.zalbera.webaischool.logic.publics.login.response;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.webaischool.logic.publics.login.model.BureauInfo;

import java.util.List;

public class GetSchoolListRsp extends BaseResponse<GetSchoolListRsp> {	
	
	private static final long serialVersionUID = 1L;
	private List<BureauInfo> bureauList;
	
	
	/**
	 * Prints only the bureau list, leaving out the BaseResponse fields.
	 */
	@Override
	public String toString() {
		return "GetSchoolListRsp [schoolList=" + bureauList + "]";
	}

	public List<BureauInfo> getBureauList() {
		return bureauList;
	}

	public void setBureauList(List<BureauInfo> bureauList) {
		this.bureauList = bureauList;
	}

    
}
