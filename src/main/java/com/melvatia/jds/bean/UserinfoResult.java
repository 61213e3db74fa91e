/*
 * Response wrapper on BaseResult whose result field carries a Userinfo.
 */
package com.melvatia.jds.bean;

public class UserinfoResult extends BaseResult {

	private Userinfo result;

	public Userinfo getResult() {
		return result;
	}

	public void setResult(Userinfo result) {
		this.result = result;
	}

}
