/*
 * DAO for User entities keyed by Long, whose createTable supplies the SQL that creates the t_user
 * table.
 */
package com.zalbera.webaischool.logic.publics.user.dao;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;

public class UserDao extends BaseDao<User, Long> {
	@Override
	protected String createTable() {
		// The statement is guarded by "if not exists", so running it when the table already exists
		// leaves the table and its rows untouched.
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists t_user (");
		// Every column is declared TEXT, including userId and userAge, with userId as the primary
		// key.
		sb.append("userId               TEXT\tprimary key,");
		sb.append("userName             TEXT,");
		sb.append("userType             TEXT,");
		sb.append("loginName            TEXT,");
		sb.append("password             TEXT,");
		sb.append("userAge              TEXT,");
		sb.append("deviceId             TEXT,");
		sb.append("regCode              TEXT,");
		sb.append("isDefault            TEXT,");
		sb.append("hasLogined           TEXT,");
		sb.append("classId              TEXT,");
		sb.append("className            TEXT,");
		sb.append("portraitUrl          TEXT,");
		sb.append("schoolId             TEXT,");
		sb.append("encryptedUserId      TEXT,");
		sb.append("schoolName           TEXT);");

		return sb.toString();
	}
}
