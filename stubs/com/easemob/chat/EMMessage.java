// Stand-in for the chat SDK's message: a text message only.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	private final String msgId = UUID.randomUUID().toString();
	private final String from;
	private final String to;
	private final String text;
	private final long msgTime = System.currentTimeMillis();

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * The SDK's message keeps its text in a body object; this stub returns it directly.
	 */
	public String getText() {
		return text;
	}
}
