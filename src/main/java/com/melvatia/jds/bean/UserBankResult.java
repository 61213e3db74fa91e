/*
 * Holds a reply whose result is the bound bank card: the card number, bank name and bank address,
 * all as strings. SettleResult reuses BankInfo for the card a cash-out goes to.
 */
package com.melvatia.jds.bean;

/**
 * Response of getUserBankCard: the bound card.
 */
public class UserBankResult extends BaseResult {
	private BankInfo result;

	public BankInfo getResult() {
		return result;
	}

	public void setResult(BankInfo result) {
		this.result = result;
	}

	public static class BankInfo {
		private String cardNum;
		private String bankName;
		private String bankAddress;

		public String getCardNum() {
			return cardNum;
		}

		public void setCardNum(String cardNum) {
			this.cardNum = cardNum;
		}

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getBankAddress() {
			return bankAddress;
		}

		public void setBankAddress(String bankAddress) {
			this.bankAddress = bankAddress;
		}
	}
}
