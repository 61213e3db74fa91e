/*
 * Holds a reply whose result is one page of bookings. The page carries the data list for this page
 * and unTeachRecordNum, the count still waiting.
 */
package com.melvatia.jds.bean;

import java.util.List;

/**
 * Response of getUserTeachRecordList: one page of bookings and the number still waiting.
 */
public class EnrolledCourseResult extends BaseResult {
	private EnrolledCoursePage result;

	public EnrolledCoursePage getResult() {
		return result;
	}

	public void setResult(EnrolledCoursePage result) {
		this.result = result;
	}

	public static class EnrolledCoursePage {
		/**
		 * A count sent as a string; parse it before showing or comparing it as a number.
		 */
		private String unTeachRecordNum;
		private List<EnrolledCourse> data;

		public String getUnTeachRecordNum() {
			return unTeachRecordNum;
		}

		public void setUnTeachRecordNum(String unTeachRecordNum) {
			this.unTeachRecordNum = unTeachRecordNum;
		}

		public List<EnrolledCourse> getData() {
			return data;
		}

		public void setData(List<EnrolledCourse> data) {
			this.data = data;
		}
	}
}
