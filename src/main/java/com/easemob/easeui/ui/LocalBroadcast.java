/*
 * Takes the latest message text and its time from a broadcast's extras and stores both through
 * SPUtil under lastMessage and lastTime, replacing the previous pair.
 */
package com.easemob.easeui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennonia.utils.SPUtil;

public class LocalBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String messageLast = intent.getStringExtra("lastmessage");
		String time = intent.getStringExtra("lasttime");
		Log.i("tag", "系统消息:"+messageLast+"  时间:"+time);
		SPUtil.writeString(context, "lastMessage", messageLast);
		SPUtil.writeString(context, "lastTime", time);
	}

}
