/*
 * Holds ten user setting fields, all fixed by the constructor. Only name, phone, sign, label and
 * url have getters; aliAccount, aliName, contract, count and id are stored but not exposed.
 */
package com.zennonia.domain;

/*
 * 登录返回的用户设置(set)
 */
public class LoginSet {

	private String aliAccount;
	private String aliName;
	private String contract;
	private int count;
	private int id;
	private String label;
	private String name;
	private String phone;
	private String sign;
	private String url;

	public LoginSet(String aliAccount, String aliName, String contract, int count, int id, String label, String name,
			String phone, String sign, String url) {
		this.aliAccount = aliAccount;
		this.aliName = aliName;
		this.contract = contract;
		this.count = count;
		this.id = id;
		this.label = label;
		this.name = name;
		this.phone = phone;
		this.sign = sign;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSign() {
		return sign;
	}

	/**
	 * Returns the label field; callers must use the method name getLable as spelled.
	 */
	public String getLable() {
		return label;
	}

	public String getUrl() {
		return url;
	}
}
