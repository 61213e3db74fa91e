/*
 * Holds a reply whose result has two parts: unsettled, the amount not yet settled, and data, one
 * page of settlement records. Each SettleItem carries a bid, the course title, the creation time,
 * the cashed amount and a status code, all as strings.
 */
package com.melvatia.jds.bean;

import java.util.List;

/**
 * Response of getUserSettleRecordList: the unsettled amount and one page of records, in cents.
 */
public class SettleRecordResult extends BaseResult {
	private SettleRecord result;

	public SettleRecord getResult() {
		return result;
	}

	public void setResult(SettleRecord result) {
		this.result = result;
	}

	public static class SettleRecord {
		/**
		 * Cents as text: "12050" is 120.50 in whole units.
		 */
		private String unsettled;
		private List<SettleItem> data;

		public String getUnsettled() {
			return unsettled;
		}

		public void setUnsettled(String unsettled) {
			this.unsettled = unsettled;
		}

		public List<SettleItem> getData() {
			return data;
		}

		public void setData(List<SettleItem> data) {
			this.data = data;
		}

		/**
		 * Status as GetSettleRecordModel names it: "0", "1" in progress, "2" cashed, "-1" refused.
		 */
		public static class SettleItem {
			private String bid;
			private String courseTitle;
			private String createTime;
			/**
			 * Also cents as text; divide by 100 after parsing to show whole units.
			 */
			private String cashedValue;
			/**
			 * Matched as text against the codes in the comment above, never parsed.
			 */
			private String status;

			public String getBid() {
				return bid;
			}

			public void setBid(String bid) {
				this.bid = bid;
			}

			public String getCourseTitle() {
				return courseTitle;
			}

			public void setCourseTitle(String courseTitle) {
				this.courseTitle = courseTitle;
			}

			public String getCreateTime() {
				return createTime;
			}

			public void setCreateTime(String createTime) {
				this.createTime = createTime;
			}

			public String getCashedValue() {
				return cashedValue;
			}

			public void setCashedValue(String cashedValue) {
				this.cashedValue = cashedValue;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}
		}
	}
}
