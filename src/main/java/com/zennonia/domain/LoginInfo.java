/*
 * Holds the login reply fields, including a nested LoginSet. It declares no getters, so outside
 * code can read these private fields only through reflection.
 */
package com.zennonia.domain;

/*
 * 登录返回
 */
public class LoginInfo {

	private int code;
	private String contract;
	private String huanxinName;
	private int id;
	private boolean isAccount;
	private String key;
	private LoginSet set;
	private String uid;

	public LoginInfo(int code, String contract, String huanxinName, int id, boolean isAccount, String key,
			LoginSet set, String uid) {
		this.code = code;
		this.contract = contract;
		this.huanxinName = huanxinName;
		this.id = id;
		this.isAccount = isAccount;
		this.key = key;
		this.set = set;
		this.uid = uid;
	}
}
