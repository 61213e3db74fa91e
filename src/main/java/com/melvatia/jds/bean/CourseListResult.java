/*
 * Holds a reply whose result field is a list of the teacher's courses, beside BaseResult's status
 * fields. Each Course keeps every value as a string, including duration and status, so callers
 * compare status with equals and parse duration before any arithmetic.
 */
package com.melvatia.jds.bean;

import java.util.List;

/**
 * Response of getUserCourseList: the teacher's courses.
 */
public class CourseListResult extends BaseResult {
	private List<Course> result;

	public List<Course> getResult() {
		return result;
	}

	public void setResult(List<Course> result) {
		this.result = result;
	}

	/**
	 * Status: "-1" editing, "0" to review, "1" reviewed, "2" published, "-2" off; duration in minutes.
	 */
	public static class Course {
		private String cid;
		private String title;
		private String summary;
		/**
		 * Minutes as text; "90" must be parsed to 90 before it can be added or compared as a
		 * number.
		 */
		private String duration;
		/**
		 * Text, matched with equals against the codes in the class comment.
		 */
		private String status;
		private List<String> ptags;

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public List<String> getPtags() {
			return ptags;
		}

		public void setPtags(List<String> ptags) {
			this.ptags = ptags;
		}
	}
}
