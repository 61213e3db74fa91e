/*
 * Holds one booking of a course: the course title and its teaching status, the payment time and
 * amount, the student's id, name and phone number, and when teaching begins and how long it lasts.
 * Every value is a string as the server sends it, so amounts and times must be parsed before use.
 */
package com.melvatia.jds.bean;

/**
 * One booking of the teacher's course by a student; payValue is in cents.
 */
public class EnrolledCourse {
	private String courseTitle;
	/**
	 * A status code kept as text, so it is compared with equals.
	 */
	private String teachStatus;
	private String payTime;
	/**
	 * Cents as text: "4500" is 45.00 in whole units, so divide by 100 after parsing for display.
	 */
	private String payValue;
	private String studentId;
	private String studentName;
	private String studentPhoneNum;
	/**
	 * Text as received; it needs parsing before any time arithmetic.
	 */
	private String teachBeginTime;
	private String courseDuration;


	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getTeachStatus() {
		return teachStatus;
	}

	public void setTeachStatus(String teachStatus) {
		this.teachStatus = teachStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayValue() {
		return payValue;
	}

	public void setPayValue(String payValue) {
		this.payValue = payValue;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentPhoneNum() {
		return studentPhoneNum;
	}

	public void setStudentPhoneNum(String studentPhoneNum) {
		this.studentPhoneNum = studentPhoneNum;
	}

	public String getTeachBeginTime() {
		return teachBeginTime;
	}

	public void setTeachBeginTime(String teachBeginTime) {
		this.teachBeginTime = teachBeginTime;
	}

	public String getCourseDuration() {
		return courseDuration;
	}

	public void setCourseDuration(String courseDuration) {
		this.courseDuration = courseDuration;
	}
}
