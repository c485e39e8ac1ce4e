// Stand-in for the push SDK: gives the device a client id and delivers it (and test payloads) to GeTuiCIDReciever.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		send(context, new Intent().putExtra("action", 10002).putExtra("clientid", getClientid(context)));
	}

	public String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			// The client id is made on the device as a dashless random UUID, while the real SDK
			// gets it from its push service.
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		return cid;
	}

	public static void sendPayload(Context context, byte[] payload) {
		send(context, new Intent().putExtra("action", 10001).putExtra("payload", payload));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setClassName(context, "com.zennonia.reciever.GeTuiCIDReciever"));
	}
}
