/*
 * Reacts to a broadcast carrying a data extra and an hxid extra by looking up, on a background
 * thread, the user tied to that hxid and opening ChatRoom with its call extra set to true.
 * onReceive stores both extras in fields. getMessage then posts the saved key with the daily
 * allTalk header and the saved cookie, and on HTTP 200 parses the JSON with Gson into byHXIDToMsg.
 * The parsed object reaches the main-thread handler through message 1, whose obj is the receiving
 * Context.
 */
package com.zennonia.reciever;

import Decoder.BASE64Encoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zennonia.call.ChatRoom;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.ByHXIDToMsg;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HuanXinnReciever extends BroadcastReceiver {
	private String id_name;
	private String id_call;
	private String url;
	private String name;
	private String cookie;
	private String key;
	private ByHXIDToMsg byHXIDToMsg;
	private int uid;
	protected static final int TOCALL = 0;
	/**
	 * Message 1 opens ChatRoom from byHXIDToMsg, and message 2 rebroadcasts id_name, url and name
	 * under the xiaoxi action. Both take their Context from msg.obj; FLAG_ACTIVITY_NEW_TASK is
	 * needed because a receiver's Context is not an Activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				Context context = (Context) msg.obj;
				Intent intent = new Intent();
				intent.setClass(context, ChatRoom.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("anchorId", String.valueOf(byHXIDToMsg.getId()));
				intent.putExtra("call", true);
				intent.putExtra("name", byHXIDToMsg.getName());
				intent.putExtra("author", byHXIDToMsg.getAuthor());
				intent.putExtra("url", byHXIDToMsg.getUrl());
				context.startActivity(intent);

				break;
			case 2:
				Context hcContext = (Context) msg.obj;
				Intent hcIntent = new Intent();
				hcIntent.putExtra("huichuan_id", id_name);
				hcIntent.putExtra("huichuan_url", url);
				hcIntent.putExtra("huichuan_nick", name);
				hcIntent.setAction("xiaoxi");
				hcContext.sendBroadcast(hcIntent);
				System.out.println("name----->>>" + name);
				break;

			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// These fields carry the extras to the worker thread, so a second broadcast arriving
		// before the first lookup reads them overwrites them.
		id_name = intent.getStringExtra("data");
		id_call = intent.getStringExtra("hxid");
		System.out.println("接受到了广播");
		System.out.println("id_name==" + id_name + "==id_call==" + id_call);
		getMessage(context);
	}

	private void getMessage(final Context context) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlStr = URLConstants.getHXMSG(id_call);
				cookie = SPUtil.readString(context, "Cookies", "-1");
				key = SPUtil.readString(context, "key", "");
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new LinkedList<NameValuePair>();

				NameValuePair attr_key = new BasicNameValuePair("key", key);
				params.add(attr_key);
				try {
					HttpEntity keyEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					HttpPost postMethod = new HttpPost(urlStr);
					postMethod
							.setHeader(
									"allTalk",
									new BASE64Encoder()
											.encode(Md5.MD5(
													"ALLTALK_SALT_PLACEHOLDER"
															+ Calendar
																	.getInstance()
																	.get(Calendar.DAY_OF_YEAR))
													.getBytes()));
					postMethod.setHeader("Cookie", cookie);
					postMethod.setEntity(keyEntity);
					HttpResponse resp = client.execute(postMethod);
					System.out.println("电话===" + resp.getStatusLine()
							.getStatusCode());
					if (resp.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = resp.getEntity();
						String json = EntityUtils.toString(entity);
						System.out.println("josn=====" + json);
						// byHXIDToMsg is assigned before the message is sent, so handleMessage
						// sees the parsed object. A non-200 status or an I/O error sends no
						// message and opens nothing.
						byHXIDToMsg = new Gson().fromJson(json,
								ByHXIDToMsg.class);
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = context;

						handler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
