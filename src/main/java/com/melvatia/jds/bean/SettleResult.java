package com.melvatia.jds.bean;

/**
 * Response of applyToCash: the amount to cash, in cents, and the card it goes to.
 */
public class SettleResult extends BaseResult {
	private SettleInfo result;

	public SettleInfo getResult() {
		return result;
	}

	public void setResult(SettleInfo result) {
		this.result = result;
	}

	public static class SettleInfo {
		private String unsettled;
		private UserBankResult.BankInfo bankcard;

		public String getUnsettled() {
			return unsettled;
		}

		public void setUnsettled(String unsettled) {
			this.unsettled = unsettled;
		}

		public UserBankResult.BankInfo getBankcard() {
			return bankcard;
		}

		public void setBankcard(UserBankResult.BankInfo bankcard) {
			this.bankcard = bankcard;
		}
	}
}
