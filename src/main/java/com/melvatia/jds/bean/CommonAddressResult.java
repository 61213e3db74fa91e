/*
 * Holds a reply whose result field carries a list of class addresses, beside the status fields
 * from BaseResult. Each CommonAddress pairs an aid with the address text that CommonAddressAdapter
 * shows.
 */
package com.melvatia.jds.bean;

import java.util.List;

/**
 * Response of getUserAddressList: the teacher's class addresses.
 */
public class CommonAddressResult extends BaseResult {
	private List<CommonAddress> result;

	public List<CommonAddress> getResult() {
		return result;
	}

	public void setResult(List<CommonAddress> result) {
		this.result = result;
	}

	public static class CommonAddress {
		private String aid;
		private String address;

		public String getAid() {
			return aid;
		}

		public void setAid(String aid) {
			this.aid = aid;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
