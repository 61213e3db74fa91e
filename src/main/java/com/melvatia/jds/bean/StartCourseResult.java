/*
 * Response wrapper on BaseResult whose result field carries an EnrolledCourse.
 */
package com.melvatia.jds.bean;

public class StartCourseResult extends BaseResult {

	private EnrolledCourse result;

	public EnrolledCourse getResult() {
		return result;
	}

	public void setResult(EnrolledCourse result) {
		this.result = result;
	}

}
