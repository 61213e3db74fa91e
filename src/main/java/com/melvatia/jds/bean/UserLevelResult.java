/*
 * Response wrapper on BaseResult whose result carries a UserLevel holding level, teach count and
 * star as strings.
 */
package com.melvatia.jds.bean;

public class UserLevelResult extends BaseResult {

	private UserLevel result;

	public UserLevel getResult() {
		return result;
	}

	public void setResult(UserLevel result) {
		this.result = result;
	}

	/**
	 * UserLevel is a non-static inner class, so creating one in code needs an enclosing
	 * UserLevelResult instance.
	 */
	public class UserLevel {
		private String level;
		private String teachNum;
		private String star;

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getTeachNum() {
			return teachNum;
		}

		public void setTeachNum(String teachNum) {
			this.teachNum = teachNum;
		}

		public String getStar() {
			return star;
		}

		public void setStar(String star) {
			this.star = star;
		}
	}
}
