/*
 * At start-up, the application context is kept in a static field and the chat, UI-kit and push
 * SDKs are initialised. A receiver for the chat SDK's new-message broadcast is then registered on
 * the application, so it lives as long as the process.
 */
package com.zennonia.base;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.igexin.sdk.PushManager;
import com.zennonia.reciever.NewMessageBroadcastReceiver;

public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run.
		context = getApplicationContext();
		EMChat.getInstance().init(this);
		EaseUI.getInstance().init(this);
		PushManager.getInstance().initialize(this);
		registerReceiver(new NewMessageBroadcastReceiver(),
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	public static Context getContext() {
		return context;
	}
}
