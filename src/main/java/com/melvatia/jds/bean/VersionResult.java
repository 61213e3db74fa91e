package com.melvatia.jds.bean;

/**
 * Response whose result field holds the latest VersionInfo.
 */
public class VersionResult extends BaseResult {
	private VersionInfo result;

	public VersionInfo getResult() {
		return result;
	}

	public void setResult(VersionInfo result) {
		this.result = result;
	}
}
