/*
 * User roles carried as the string codes "1" to "3", plus a lookup from a code to its constant.
 */
package com.zalbera.webaischool.logic.publics.user.interfaces;

public enum UserRole {
	/**
	 * 学生
	 */
	student("1"),
	/**
	 * 老师
	 */
	teacher("2"),
	/**
	 * 家长
	 */
	parent("3");

	private String value;

	private UserRole(String _value) {
		this.value = _value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static UserRole getInstance(String value) {
		UserRole[] userRoles = UserRole.values();
		for (UserRole user : userRoles) {
			// equals is called on the constant's own value, so a null or unknown code returns null
			// rather than throwing.
			if (user.getValue().equals(value)) {
				return user;
			}
		}
		return null;
	}
}
