/*
 * Holds one WithDrawRecord entry as account, time and count Strings plus an int sign. MyDetailData
 * keeps a list of these under moneyRecord.
 */
package com.zennonia.domain;

public class WithDrawRecord {

	/**
	 * The account and time fields are spelled withDarw while the count is withDraw, and each
	 * getter and setter repeats its field's spelling, so the property names differ in the same
	 * way.
	 */
	private String withDarwAccount;
	private String withDarwTime;
	private String withDrawCount;
	private int sign;

	public WithDrawRecord() {
	}
	public WithDrawRecord(String withDarwAccount, String withDarwTime, String withDrawCount, int sign) {
		this.withDarwAccount = withDarwAccount;
		this.withDarwTime = withDarwTime;
		this.withDrawCount = withDrawCount;
		this.sign = sign;
	}
	public String getWithDarwAccount() {
		return withDarwAccount;
	}
	public void setWithDarwAccount(String withDarwAccount) {
		this.withDarwAccount = withDarwAccount;
	}
	public String getWithDarwTime() {
		return withDarwTime;
	}
	public void setWithDarwTime(String withDarwTime) {
		this.withDarwTime = withDarwTime;
	}
	public String getWithDrawCount() {
		return withDrawCount;
	}
	public void setWithDrawCount(String withDrawCount) {
		this.withDrawCount = withDrawCount;
	}
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	/**
	 * Output is labelled MoneyRecord.
	 */
	@Override
	public String toString() {
		return "MoneyRecord [withDarwAccount=" + withDarwAccount + ", withDarwTime=" + withDarwTime + ", withDrawCount=" + withDrawCount + ", sign=" + sign + "]";
	}

}
