/*
 * Holds a number string and an int type, both fixed by the constructor and read back only through
 * the getters.
 */
package com.easemob.easeui.db;

public class CallNumberInfo {

	private String number;
	private int type;

	public CallNumberInfo(String number, int type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}
}
