package com.melvatia.jds.bean;

/**
 * The fields every server reply carries. Status "1" is success; any other status comes with the
 * message to show, and errorCode tells some failures apart (see ApplySettleModel).
 */
public class BaseResult {
	private String status;
	private String message;
	private String errorCode;

	/**
	 * What the models hand on when no reply could be read.
	 */
	public static BaseResult getNoDataResult() {
		BaseResult result = new BaseResult();
		result.setStatus("-1");
		result.setMessage("网络连接失败，请稍后重试");
		result.setErrorCode("");
		return result;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
