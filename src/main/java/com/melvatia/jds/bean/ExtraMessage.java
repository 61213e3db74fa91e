package com.melvatia.jds.bean;

/**
 * The JSON of a custom push message; messageCode says what changed.
 */
public class ExtraMessage {
	private String messageCode;

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}
}
