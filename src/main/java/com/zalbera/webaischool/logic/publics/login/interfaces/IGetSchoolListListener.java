/*
 * Callback for a school list lookup: success delivers the GetSchoolListRsp, while failure carries
 * no error detail.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

import com.zalbera.webaischool.logic.publics.login.response.GetSchoolListRsp;

public interface IGetSchoolListListener {
	/**
	 * 获取学校名称并成功
	 * @param getSchoolListRsp
	 */
	void onScuess(GetSchoolListRsp getSchoolListRsp);
	
	/**
	 * 获取学校名称失败
	 */
	void onFailed();
}
