package com.melvatia.jds.bean;

/**
 * A push alert kept in the database for one user: id is the push message id, time the moment of
 * receipt in milliseconds.
 */
public class PushMessage {
	private String id;
	private String uid;
	private String message;
	private long time;

	public PushMessage() {
	}

	public PushMessage(String id, String uid, String message, long time) {
		this.id = id;
		this.uid = uid;
		this.message = message;
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}
}
