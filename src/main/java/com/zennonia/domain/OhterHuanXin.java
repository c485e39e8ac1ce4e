/*
 * Pairs two user identities: an HXname, head url and name for one side, and sendHXName,
 * sendHeadUrl and sendName for the other, together with an int code. It is filled through the
 * seven-argument constructor or the setters and read back through getters. toString prints all
 * seven fields.
 */
package com.zennonia.domain;

/***
 * 对方的 环信 账号 和 自己的 环信 账号 
 */
public class OhterHuanXin {


	private  String  HXname;
	private  String HeadUrl;
	private  String name;
	
	private String sendHXName;
	private String sendHeadUrl;
	private String sendName;
	
	private int code;

	/**
	 * Parameters hXname and headUrl differ in letter case from the fields HXname and HeadUrl, so
	 * the bare assignments below reach those fields without needing this.
	 */
	public OhterHuanXin(String hXname, String headUrl, String name, String sendHXName, String sendHeadUrl,
			String sendName, int code) {
		super();
		HXname = hXname;
		HeadUrl = headUrl;
		this.name = name;
		this.sendHXName = sendHXName;
		this.sendHeadUrl = sendHeadUrl;
		this.sendName = sendName;
		this.code = code;
	}

	/**
	 * Leaves all six Strings null and code at 0.
	 */
	public OhterHuanXin() {
		super();
	}

	public String getHXname() {
		return HXname;
	}

	public void setHXname(String hXname) {
		HXname = hXname;
	}

	public String getHeadUrl() {
		return HeadUrl;
	}

	public void setHeadUrl(String headUrl) {
		HeadUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSendHXName() {
		return sendHXName;
	}

	public void setSendHXName(String sendHXName) {
		this.sendHXName = sendHXName;
	}

	public String getSendHeadUrl() {
		return sendHeadUrl;
	}

	public void setSendHeadUrl(String sendHeadUrl) {
		this.sendHeadUrl = sendHeadUrl;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "OhterHuanXin [HXname=" + HXname + ", HeadUrl=" + HeadUrl + ", name=" + name + ", sendHXName="
				+ sendHXName + ", sendHeadUrl=" + sendHeadUrl + ", sendName=" + sendName + ", code=" + code + "]";
	}
	
	
	
	
	
}
