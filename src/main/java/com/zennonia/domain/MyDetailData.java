/*
 * Bundles one user's money view: earn and money as Strings, an int code, a Double callTotal, and
 * four record lists typed PayRecord, AcceptRecord, SendRecord and WithDrawRecord. It is filled
 * either through the eight-argument constructor or field by field through setters. Every getter
 * returns the stored value unchanged.
 */
package com.zennonia.domain;

import java.util.List;

public class MyDetailData {
	/**
	 earn	String	收益
	 money	String	提现结余
	 code	int	状态码
	 payRecord	List<PayRecord>	打赏记录
	 acceptRecord	List<AcceptRecord>	收到打赏
	 sendRecord	List<SendRecord>	接收到打赏记录
	 moneyRecord	List<WithDrawRecord>	提现记录
	 */
	private String earn;
	private String money;
	private int code;

	/**
	 * callTotal is a boxed Double, so it stays null after the no-argument constructor, and
	 * unboxing it in arithmetic would then throw NullPointerException.
	 */
	private Double callTotal;
	private List<PayRecord> payRecord;
	private List<AcceptRecord> acceptRecord;
	private List<SendRecord> sendRecord;
	/**
	 * Accessors are getMoneyRecord and setMoneyRecord even though the elements are WithDrawRecord
	 * objects.
	 */
	private List<WithDrawRecord> moneyRecord;

	public MyDetailData() {
	}
	/**
	 * callTotal comes fourth, between code and the four lists, and the lists are kept exactly as
	 * passed, not copied.
	 */
	public MyDetailData(String earn, String money, int code, Double callTotal, List<PayRecord> payRecord, List<AcceptRecord> acceptRecord, List<SendRecord> sendRecord, List<WithDrawRecord> moneyRecord) {
		this.earn = earn;
		this.money = money;
		this.code = code;
		this.callTotal = callTotal;
		this.payRecord = payRecord;
		this.acceptRecord = acceptRecord;
		this.sendRecord = sendRecord;
		this.moneyRecord = moneyRecord;
	}

	public String getEarn() {
		return earn;
	}

	public void setEarn(String earn) {
		this.earn = earn;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Double getCallTotal() {
		return callTotal;
	}

	public void setCallTotal(Double callTotal) {
		this.callTotal = callTotal;
	}

	public List<PayRecord> getPayRecord() {
		return payRecord;
	}

	public void setPayRecord(List<PayRecord> payRecord) {
		this.payRecord = payRecord;
	}

	public List<AcceptRecord> getAcceptRecord() {
		return acceptRecord;
	}

	public void setAcceptRecord(List<AcceptRecord> acceptRecord) {
		this.acceptRecord = acceptRecord;
	}

	public List<SendRecord> getSendRecord() {
		return sendRecord;
	}

	public void setSendRecord(List<SendRecord> sendRecord) {
		this.sendRecord = sendRecord;
	}

	public List<WithDrawRecord> getMoneyRecord() {
		return moneyRecord;
	}

	public void setMoneyRecord(List<WithDrawRecord> moneyRecord) {
		this.moneyRecord = moneyRecord;
	}

	@Override
	public String toString() {
		return "MyDetailData [earn=" + earn + ", money=" + money + ", code=" + code + ", callTotal=" + callTotal + ", payRecord=" + payRecord + ", acceptRecord=" + acceptRecord + ", sendRecord=" + sendRecord + ", moneyRecord=" + moneyRecord + "]";
	}
}
