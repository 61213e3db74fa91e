package com.melvatia.jds.bean;

/**
 * The uid and token that the server issues at login or register; the other calls send both.
 */
public class AccessToken {
	private String uid;
	private String token;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
