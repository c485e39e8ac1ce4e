/*
 * Read-only message text and time string, both null until filled reflectively.
 */
package com.zennonia.domain;

/*
 * 系统消息
 */
public class Message {

	private String msg;
	private String time;

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}
}
