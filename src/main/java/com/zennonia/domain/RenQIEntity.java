/*
 * Five fields set once by the constructor: contract as a String, an int id, name, sign and url.
 * Every field has a getter and none has a setter.
 */
package com.zennonia.domain;

/*
 * 人气/关注列表中的用户
 */
public class RenQIEntity {

	private String contract;
	private int id;
	private String name;
	private String sign;
	private String url;

	public RenQIEntity(String contract, int id, String name, String sign, String url) {
		this.contract = contract;
		this.id = id;
		this.name = name;
		this.sign = sign;
		this.url = url;
	}

	public String getContract() {
		return contract;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSign() {
		return sign;
	}

	public String getUrl() {
		return url;
	}
}
