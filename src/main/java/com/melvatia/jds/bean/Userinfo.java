/*
 * Holds the teacher's profile as plain strings with getters and setters and no logic. Codes such
 * as status, courseStatus and level stay as text, so callers compare them with equals, and any
 * numeric field must be parsed before use.
 */
package com.melvatia.jds.bean;

/**
 * The teacher's profile as getUserInfo returns it; every field is a string, amounts in cents.
 */
public class Userinfo {
	private String uid;
	private String status;
	private String gender;
	private String loginName;
	private String userName;
	/**
	 * Cents as text: "9900" is 99.00 in whole units.
	 */
	private String unsettled;
	private String courseStatus;
	private String level;
	private String sign;
	/**
	 * A string like the rest; parse it before any arithmetic or comparison.
	 */
	private String star;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUnsettled() {
		return unsettled;
	}

	public void setUnsettled(String unsettled) {
		this.unsettled = unsettled;
	}

	public String getCourseStatus() {
		return courseStatus;
	}

	public void setCourseStatus(String courseStatus) {
		this.courseStatus = courseStatus;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
}
