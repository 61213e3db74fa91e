/*
 * Response wrapper on BaseResult whose result field carries a RealUserinfo.
 */
package com.melvatia.jds.bean;

public class RealUserinfoResult extends BaseResult {

	private RealUserinfo result;

	public RealUserinfo getResult() {
		return result;
	}

	public void setResult(RealUserinfo result) {
		this.result = result;
	}

}
