/*
 * Holds a user's real-name record as four strings: the uid it belongs to, the ID number, the
 * gender and the name. It has no logic of its own, and each field is read and written through its
 * getter and setter.
 */
package com.melvatia.jds.bean;

/**
 * The real-name record: uid, ID number, gender and name.
 */
public class RealUserinfo {
	private String uid;
	private String idNum;
	private String gender;
	private String userName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
