/*
 * Holds a reply whose result is the list of banks. Each Bank pairs a bankId with the bankName that
 * PopupWindowAdapter shows in its rows.
 */
package com.melvatia.jds.bean;

import java.util.List;

/**
 * Response of getBankList: the banks a card can belong to.
 */
public class GetBankListResult extends BaseResult {
	private List<Bank> result;

	public List<Bank> getResult() {
		return result;
	}

	public void setResult(List<Bank> result) {
		this.result = result;
	}

	public static class Bank {
		private String bankId;
		private String bankName;

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
	}
}
