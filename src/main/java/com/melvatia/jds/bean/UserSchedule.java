package com.melvatia.jds.bean;

/**
 * Response of getUserScheduleInfo. The schedule is 21 marks, morning, afternoon and evening from
 * Monday to Sunday, '0' free and '1' busy, each day's three after the first set off by '-'.
 */
public class UserSchedule extends BaseResult {
	private Schedule result;

	public Schedule getResult() {
		return result;
	}

	public void setResult(Schedule result) {
		this.result = result;
	}

	public static class Schedule {
		private String schedule;

		public String getSchedule() {
			return schedule;
		}

		public void setSchedule(String schedule) {
			this.schedule = schedule;
		}
	}
}
