package com.zalbera.webaischool.logic.publics.user.interfaces;

import com.zalbera.webaischool.logic.common.interfaces.IBaseUIListener;
import com.zalbera.webaischool.logic.publics.user.response.ModifyUserPortraitRsp;

/**
 * 修改头像的监听者。
 *
 */
public interface IModifyUserPortraitRequestListener extends IBaseUIListener<ModifyUserPortraitRsp> {
	/**
	 * 请求成功。
	 * @param res
	 */
	void onSuccess(ModifyUserPortraitRsp res);
}
