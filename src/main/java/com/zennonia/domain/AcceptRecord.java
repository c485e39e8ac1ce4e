/*
 * Holds one record's seven values with no checks or derived state; it is filled either by the
 * seven-argument constructor or by the no-argument constructor followed by setters, and getters
 * return the fields unchanged.
 */
package com.zennonia.domain;

/*
 * 接单记录实体类
 */
public class AcceptRecord {

	//接单时间
	private String acceptCallDate;
	//接单时间段
	private String acceptCallTime;
	//接单人id
	private int acceptId;
	//接单收入
	private Double acceptMoney;
	//接单人名字
	private String acceptName;
	//接单人头像url
	private String acceptUrl;
	//标记
	private int sign;
	
	/**
	 * Leaves every field at its default: null for the strings and acceptMoney, 0 for acceptId and
	 * sign.
	 */
	public AcceptRecord(){
		
	}
	/**
	 * Arguments are assigned in declaration order; acceptCallDate and acceptCallTime share one
	 * type, so swapping them at a call site still compiles.
	 */
	public AcceptRecord(String acceptCallDate, String acceptCallTime,
			int acceptId, Double acceptMoney, String acceptName,
			String acceptUrl, int sign) {
		super();
		this.acceptCallDate = acceptCallDate;
		this.acceptCallTime = acceptCallTime;
		this.acceptId = acceptId;
		this.acceptMoney = acceptMoney;
		this.acceptName = acceptName;
		this.acceptUrl = acceptUrl;
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "AcceptRecord [acceptCallDate=" + acceptCallDate
				+ ", acceptCallTime=" + acceptCallTime + ", acceptId="
				+ acceptId + ", acceptMoney=" + acceptMoney + ", acceptName="
				+ acceptName + ", acceptUrl=" + acceptUrl + ", sign=" + sign
				+ "]";
	}
	
	public String getAcceptCallDate() {
		return acceptCallDate;
	}
	public void setAcceptCallDate(String acceptCallDate) {
		this.acceptCallDate = acceptCallDate;
	}
	public String getAcceptCallTime() {
		return acceptCallTime;
	}
	public void setAcceptCallTime(String acceptCallTime) {
		this.acceptCallTime = acceptCallTime;
	}
	public int getAcceptId() {
		return acceptId;
	}
	public void setAcceptId(int acceptId) {
		this.acceptId = acceptId;
	}
	/**
	 * acceptMoney is a boxed Double and may be null; assigning the result to a double unboxes it
	 * and throws NullPointerException when it is null.
	 */
	public Double getAcceptMoney() {
		return acceptMoney;
	}
	public void setAcceptMoney(Double acceptMoney) {
		this.acceptMoney = acceptMoney;
	}
	public String getAcceptName() {
		return acceptName;
	}
	public void setAcceptName(String acceptName) {
		this.acceptName = acceptName;
	}
	public String getAcceptUrl() {
		return acceptUrl;
	}
	public void setAcceptUrl(String acceptUrl) {
		this.acceptUrl = acceptUrl;
	}
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	
	
	
}
