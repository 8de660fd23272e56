/*
 * User types with Integer codes 1 to 4, where 4 is pc, plus a lookup from an int code.
 */
package com.zalbera.webaischool.logic.publics.user.interfaces;

public enum UserType {
	/**
	 * 学生
	 */
	student(1),
	/**
	 * 老师
	 */
	teacher(2),
	/**
	 * 家长
	 */
	parent(3),
	/**
	 * pc端
	 */
	pc(4);

	Integer value;

	private UserType(Integer _value) {
		this.value = _value;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public static UserType getInstance(int value) {
		UserType[] userTypes = UserType.values();
		for (UserType userType : userTypes) {
			// getValue is unboxed for the comparison: getInstance(4) gives pc, and any code
			// outside 1 to 4 returns null.
			if (value == userType.getValue()) {
				return userType;
			}
		}
		return null;
	}
}
