package com.zalbera.webaischool.logic.publics.licensemanager.dao;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.webaischool.logic.publics.licensemanager.vo.LicenseInfo;

/**
 * tb_license_info 表的数据访问类，表由 LicenseInfo 的字段生成（result、licenceSeq）。
 */
public class LicenseInfoDao extends BaseDao<LicenseInfo, Long> {
}
