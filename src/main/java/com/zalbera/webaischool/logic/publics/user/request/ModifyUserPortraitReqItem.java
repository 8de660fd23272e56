/*
 * Declares no fields of its own and carries only what BaseEntity provides.
 */
package com.zalbera.webaischool.logic.publics.user.request;

import com.zalbera.service.entity.BaseEntity;

/**
 * 修改用户头像请求中的 userInfo 项。
 */
public class ModifyUserPortraitReqItem extends BaseEntity<ModifyUserPortraitReqItem> {

	private static final long serialVersionUID = 1L;
}
