/*
 * Declares no fields, so it carries only what BaseResponse holds.
 */
package com.zalbera.webaischool.logic.publics.user.response;

import com.zalbera.aischool.service.entity.BaseResponse;

/**
 * 修改用户头像的响应，只有服务端结果。
 */
public class ModifyUserPortraitRsp extends BaseResponse<ModifyUserPortraitRsp> {

	private static final long serialVersionUID = 1L;
}
