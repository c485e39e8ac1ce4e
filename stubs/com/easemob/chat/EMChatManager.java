// Stand-in for the chat SDK's chat service: logged-in chat id and text conversations per chat id, in memory.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private String user;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Unlike the SDK, login ignores the password, contacts no server and calls onSuccess at once
	 * on the calling thread.
	 */
	public void login(String user, String pwd, EMCallBack callback) {
		synchronized (this) {
			this.user = user;
		}
		callback.onSuccess();
	}

	/**
	 * This is empty in this stub, while the SDK loads stored conversations from its local
	 * database.
	 */
	public void loadAllConversations() {
	}

	public synchronized boolean isConnected() {
		return user != null;
	}

	public synchronized void logout() {
		user = null;
	}

	public synchronized String getCurrentUser() {
		return user;
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(user, username);
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations(user));
	}

	public EMMessage sendMessage(String to, String text) {
		return deliver(new EMMessage(getCurrentUser(), to, text));
	}

	public EMMessage receive(String from, String text) {
		return deliver(new EMMessage(from, getCurrentUser(), text));
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	private EMMessage deliver(EMMessage msg) {
		boolean toMe;
		synchronized (this) {
			messages.put(msg.getMsgId(), msg);
			conversation(msg.getFrom(), msg.getTo()).add(msg, false);
			conversation(msg.getTo(), msg.getFrom()).add(msg, true);
			toMe = msg.getTo() != null && msg.getTo().equals(user);
		}
		Context context = EMChat.getInstance().context;
		if (toMe && context != null)
			context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName())
					.putExtra("msgid", msg.getMsgId()).putExtra("from", msg.getFrom()).putExtra("type", 0));
		return msg;
	}

	private Map<String, EMConversation> conversations(String owner) {
		Map<String, EMConversation> map = store.get(owner);
		if (map == null)
			store.put(owner, map = new LinkedHashMap<String, EMConversation>());
		return map;
	}

	private EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> map = conversations(owner);
		EMConversation c = map.get(peer);
		if (c == null)
			map.put(peer, c = new EMConversation(peer));
		return c;
	}
}
