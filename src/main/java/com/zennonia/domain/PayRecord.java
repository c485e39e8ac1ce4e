/*
 * Holds one pay record: payAccount, payCount and payTime as Strings plus an int sign, created
 * empty or through the four-argument constructor.
 */
package com.zennonia.domain;

public class PayRecord {

	public PayRecord() {
	}
	/**
	 * Defined before the fields it assigns; that is legal because the fields have no initialisers,
	 * and declaration order does not limit their use in constructors.
	 */
	public PayRecord(String payAccount, String payCount, String payTime, int sign) {
		this.payAccount = payAccount;
		this.payCount = payCount;
		this.payTime = payTime;
		this.sign = sign;
	}
	private String payAccount;
	private String payCount;
	private String payTime;
	private int sign;
	public String getPayAccount() {
		return payAccount;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}
	public String getPayCount() {
		return payCount;
	}
	public void setPayCount(String payCount) {
		this.payCount = payCount;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	@Override
	public String toString() {
		return "PayRecord [payAccount=" + payAccount + ", payCount=" + payCount + ", payTime=" + payTime + ", sign=" + sign + "]";
	}

}
