/*
 * Holds the latest client version as strings: its id, name, description, code, size, the
 * forced-upgrade flag, the client type and the creation time. It has no logic; each field has a
 * plain getter and setter.
 */
package com.melvatia.jds.bean;

/**
 * The latest client version as getLatestVersion returns it; size is in kilobytes.
 */
public class VersionInfo {
	private String id;
	private String versionName;
	private String versionDesc;
	/**
	 * Text; parse it to an int before comparing with AppUtils.getVersionCode, since string order
	 * puts "10" before "9".
	 */
	private String versionCode;
	/**
	 * Kilobytes as text: "2048" is 2 MB.
	 */
	private String size;
	/**
	 * A flag kept as text, so it is compared as a string and not read as a boolean.
	 */
	private String forcedUpgrade;
	private String clientType;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getForcedUpgrade() {
		return forcedUpgrade;
	}

	public void setForcedUpgrade(String forcedUpgrade) {
		this.forcedUpgrade = forcedUpgrade;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
