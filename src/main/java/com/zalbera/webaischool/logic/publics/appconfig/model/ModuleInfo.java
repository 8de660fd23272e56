/*
 * Module entry with no fields of its own beyond serialVersionUID. Everything else comes from
 * BaseEntity.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 请求pad配置信息时的模块信息（GetAppConfigInfoReq.moduleList 的元素）。
 */
public class ModuleInfo extends BaseEntity<ModuleInfo> {

	private static final long serialVersionUID = 1L;
}
