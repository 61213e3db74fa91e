/*
 * Response wrapper on BaseResult whose result field carries an AccessToken.
 */
package com.melvatia.jds.bean;

public class AuthResult extends BaseResult {
	private AccessToken result;

	public AccessToken getResult() {
		return result;
	}

	public void setResult(AccessToken result) {
		this.result = result;
	}
}
