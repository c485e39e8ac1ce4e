/*
 * Holds a profile: auth text, two int counts named concern and concerned, an id, contract status
 * as a String, a nickname, a sign and a url. id and nickNmae have no getter.
 */
package com.zennonia.domain;

/*
 * 个人主页的用户信息
 */
public class Person {

	private String auth;
	private int concern;
	private int concerned;
	private int id;
	private String isContract;
	private String nickNmae;
	private String sign;
	/**
	 * Public, unlike the other fields, so other code can read or reassign it directly as well as
	 * through getUrl.
	 */
	public String url;

	public Person(String auth, int concern, int concerned, int id, String isContract, String nickNmae, String sign,
			String url) {
		this.auth = auth;
		this.concern = concern;
		this.concerned = concerned;
		this.id = id;
		this.isContract = isContract;
		this.nickNmae = nickNmae;
		this.sign = sign;
		this.url = url;
	}

	public String getAuth() {
		return auth;
	}

	public int getConcern() {
		return concern;
	}

	public int getConcerned() {
		return concerned;
	}

	public String getIsContract() {
		return isContract;
	}

	public String getSign() {
		return sign;
	}

	public String getUrl() {
		return url;
	}
}
