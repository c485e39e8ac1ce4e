/*
 * A one-to-one chat screen over the Easemob SDK. The partner's chat id comes from the userId
 * extra. Otherwise it is looked up on a worker thread from the anchorID extra and arrives with a
 * display name through the handler. refresh() reloads the whole conversation into messages and
 * redraws the list: on resume, on each new-message broadcast while resumed, after a send, and once
 * the partner id arrives. Until toChatId is set, refresh, send and call do nothing.
 */
package com.zennonia.chat;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.reciever.HuanXinnReciever;
import com.zennonia.utils.CommonViewHolder;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** 单聊：extra userId（环信ID）或 anchorID（用户id） */
public class ChatActivity extends Activity implements View.OnClickListener {
	private String toChatId;
	private TextView tv_title;
	private EditText et_content;
	private ListView lv_chat;
	/**
	 * Cleared and refilled on every refresh; the adapter only reads it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CommonViewHolder vh = CommonViewHolder.getCommonViewHolder(convertView, ChatActivity.this,
					R.layout.item_chat);
			EMMessage message = messages.get(position);
			// A message counts as mine when it was not sent by the partner. With partner "u1", a
			// message from "u1" goes on the left with a white background.
			boolean mine = !toChatId.equals(message.getFrom());
			((LinearLayout) vh.convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			vh.getView(R.id.tv_time, TextView.class).setText(
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getMsgTime())));
			TextView tv_content = vh.getView(R.id.tv_content);
			tv_content.setText(message.getText());
			tv_content.setBackgroundColor(mine ? 0xFFF5D76E : 0xFFFFFFFF);
			return vh.convertView;
		}
	};
	/**
	 * Registered only between onResume and onPause, so messages that arrive while paused are
	 * picked up by the refresh on resume.
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A null obj means the partner lookup failed, so the screen closes.
			if (msg.obj == null) {
				Toast.makeText(ChatActivity.this, "获取聊天信息失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			String[] partner = (String[]) msg.obj;
			toChatId = partner[0];
			tv_title.setText(partner[1]);
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_content);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		lv_chat.setAdapter(adapter);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.tv_call).setOnClickListener(this);
		toChatId = getIntent().getStringExtra("userId");
		if (toChatId != null) {
			EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
			// If there is no provider, no user or no nick, the title falls back to the raw chat
			// id.
			EaseUser user = provider == null ? null : provider.getUser(toChatId, 0);
			tv_title.setText(user != null && user.getNick() != null ? user.getNick() : toChatId);
			// With a chat id already known, no server lookup is needed.
			return;
		}
		// A missing extra gives 0, which is still sent to the server.
		final int anchorID = getIntent().getIntExtra("anchorID", 0);
		new Thread(new Runnable() {
			public void run() {
				String[] partner = null;
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				params.add(new BasicNameValuePair("key", SPUtil.readString(ChatActivity.this, "key", "")));
				try {
					HttpPost postMethod = new HttpPost(URLConstants.getOtherHXID(
							SPUtil.readString(ChatActivity.this, "uid", ""), anchorID + ""));
					postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
							"ALLTALK_SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
					// Unlike the other preference reads, the cookie defaults to "-1" when none is
					// stored.
					postMethod.setHeader("Cookie", SPUtil.readString(ChatActivity.this, "Cookies", "-1"));
					postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse resp = new DefaultHttpClient().execute(postMethod);
					// Only the HTTP status is checked; a missing field throws inside the try and
					// leaves partner null.
					if (resp.getStatusLine().getStatusCode() == 200) {
						JSONObject obj = new JSONObject(EntityUtils.toString(resp.getEntity()));
						partner = new String[] { obj.getString("huanxinName"), obj.getString("name") };
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even on failure, with a null obj, so the handler can close the screen.
				handler.obtainMessage(0, partner).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMessageReceiver);
	}

	private void refresh() {
		if (toChatId == null)
			return;
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatId);
		// Marks everything read before copying the messages.
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		lv_chat.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_send:
			String text = et_content.getText().toString().trim();
			if (text.length() == 0) {
				// Input made only of whitespace trims to empty and is refused.
				Toast.makeText(this, "发送内容不能为空哦", Toast.LENGTH_SHORT).show();
			} else if (toChatId != null) {
				EMChatManager.getInstance().sendMessage(toChatId, text);
				// The input is cleared and the conversation reloaded so the sent message shows.
				et_content.setText("");
				refresh();
			}
			break;
		case R.id.tv_call:
			if (toChatId != null)
				sendBroadcast(new Intent(this, HuanXinnReciever.class).putExtra("data", toChatId).putExtra("hxid", toChatId));
			break;
		}
	}
}
