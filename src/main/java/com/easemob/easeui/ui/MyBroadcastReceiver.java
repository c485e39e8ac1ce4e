package com.easemob.easeui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennonia.utils.SPUtil;

import java.util.HashSet;

public class MyBroadcastReceiver extends BroadcastReceiver {
	//收到的用户id
	HashSet<String> set = new HashSet<String>();
	SharedPreferences sp;

	/**
	 * Appends one user as id-nick-url plus a trailing comma to the stored list; a '-' or ',' inside
	 * nick or url makes the record ambiguous to split.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras come back as null.
		String url = intent.getStringExtra("huichuan_url");
		String nick = intent.getStringExtra("huichuan_nick");
		String id = intent.getStringExtra("huichuan_id");

        set.add(id);
        set.add(id);
        System.out.println("set=================="+set);

        //按 id-昵称-地址, 的格式保存
        SPUtil.writeString(context, "baocun_user", SPUtil.readString(context, "baocun_user", "")+id+"-"+nick+"-"+url+",");
		
	}

	
}
