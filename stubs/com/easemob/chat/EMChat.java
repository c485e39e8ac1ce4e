// Stand-in for the chat SDK's entry point: keeps the app context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setDebugMode(boolean debug) {
	}
}
