/*
 * Records one send entry: date, time, money, name and url as Strings, plus int sendId and int
 * sign. It is created through the seven-argument constructor, or empty and then filled with
 * setters. MyDetailData keeps a list of these.
 */
package com.zennonia.domain;

public class SendRecord {

	private String sendCallDate	;//	主播打赏日期
	private String sendCallTime	;//	主播打赏时间
	/**
	 * sendId is a primitive int, so it cannot be absent and reads as 0 when unset.
	 */
	private int sendId;//			发音频的人的Id
	private String sendMoney;//		打赏金额
	private String sendName	;//	打赏来自
	private String sendUrl	;//	发音频的头像地址
	/**
	 * sign is a plain int and defaults to 0 when the no-argument constructor is used.
	 */
	private int sign;

	public SendRecord(String sendCallDate, String sendCallTime, int sendId, String sendMoney, String sendName, String sendUrl, int sign) {
		this.sendCallDate = sendCallDate;
		this.sendCallTime = sendCallTime;
		this.sendId = sendId;
		this.sendMoney = sendMoney;
		this.sendName = sendName;
		this.sendUrl = sendUrl;
		this.sign = sign;
	}
	public SendRecord() {
	}

	/**
	 * Output begins with the label CallRecord rather than SendRecord, so search logs for that text
	 * when tracing these objects.
	 */
	@Override
	public String toString() {
		return "CallRecord [sendCallDate=" + sendCallDate + ", sendCallTime=" + sendCallTime + ", sendId=" + sendId + ", sendMoney=" + sendMoney + ", sendName=" + sendName + ", sendUrl=" + sendUrl + ", sign=" + sign + "]";
	}


	public String getSendCallDate() {
		return sendCallDate;
	}


	public void setSendCallDate(String sendCallDate) {
		this.sendCallDate = sendCallDate;
	}


	public String getSendCallTime() {
		return sendCallTime;
	}


	public void setSendCallTime(String sendCallTime) {
		this.sendCallTime = sendCallTime;
	}


	public int getSendId() {
		return sendId;
	}


	public void setSendId(int sendId) {
		this.sendId = sendId;
	}


	public String getSendMoney() {
		return sendMoney;
	}


	public void setSendMoney(String sendMoney) {
		this.sendMoney = sendMoney;
	}


	public String getSendName() {
		return sendName;
	}


	public void setSendName(String sendName) {
		this.sendName = sendName;
	}


	public String getSendUrl() {
		return sendUrl;
	}


	public void setSendUrl(String sendUrl) {
		this.sendUrl = sendUrl;
	}


	public int getSign() {
		return sign;
	}


	public void setSign(int sign) {
		this.sign = sign;
	}


}
