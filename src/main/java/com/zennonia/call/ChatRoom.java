/*
 * A voice-call screen run by one Handler on the main thread. POLL schedules the poll runnable,
 * RUNNING starts the call, TICK advances the timer once a second, and END tears everything down
 * and finishes. Each server request runs on a short-lived thread and reports back through next().
 * As caller, callId and roomKey come from a first request; as callee they come from the intent.
 * While the call runs, its row in the call_one table holds the elapsed time, and the row is
 * deleted at END.
 */
package com.zennonia.call;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.db.SQLiteHelper;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** 语音通话：拨打（call）或接听（jieting） */
public class ChatRoom extends Activity implements View.OnClickListener {
	/**
	 * Handler message codes; the obj, when present, is a toast text shown at END.
	 */
	private static final int POLL = 0, RUNNING = 1, END = 2, TICK = 3;
	private boolean call;
	/**
	 * These flags are volatile because the main thread writes them and worker threads read them.
	 */
	private volatile boolean running, ended, answering;
	private String uid, cookie, key, peerId, callId, roomKey;
	private int seconds;
	private TextView tv_state;
	private View btn_answer;
	private SQLiteDatabase db;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After END, late results from worker threads are dropped, so nothing restarts the
			// timer or polling.
			if (ended)
				return;
			switch (msg.what) {
			case POLL:
				// Polls every 3s during a call and every 2s while ringing. Each poll result sends
				// the next POLL, so polling continues as a chain until another state is sent.
				handler.postDelayed(poll, running ? 3000 : 2000);
				break;
			case RUNNING:
				running = true;
				btn_answer.setVisibility(View.GONE);
				// The database is opened only when a call starts; END closes it only if it was
				// opened.
				db = new SQLiteHelper(ChatRoom.this).getWritableDatabase();
				db.execSQL("insert into call_one(room_key,jt_time,call_time) values(?,?,?)",
						new Object[] { roomKey, System.currentTimeMillis() + "", "00:00" });
				tv_state.setText("通话中 00:00");
				handler.sendEmptyMessageDelayed(TICK, 1000);
				handler.sendEmptyMessage(POLL);
				break;
			case TICK:
				seconds++;
				// Formats elapsed seconds as minutes and seconds; 75 seconds gives "01:15".
				String time = String.format("%02d:%02d", seconds / 60, seconds % 60);
				tv_state.setText("通话中 " + time);
				db.execSQL("update call_one set call_time=? where room_key=?", new Object[] { time, roomKey });
				handler.sendEmptyMessageDelayed(TICK, 1000);
				break;
			case END:
				ended = true;
				// Drops the pending TICK, POLL and poll runnables so nothing fires after teardown.
				handler.removeCallbacksAndMessages(null);
				if (db != null) {
					db.execSQL("delete from call_one where room_key=?", new Object[] { roomKey });
					db.close();
				}
				// The toast appears only when a reason was passed; a local hang-up passes null.
				if (msg.obj != null)
					Toast.makeText(ChatRoom.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/** 呼叫中查询是否接听，通话中查询对方是否挂断 */
	private Runnable poll = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					// During a call, a successful check means the call is still live; a failed one
					// ends it as hung up by the peer.
					if (running) {
						next(post(URLConstants.runningCall(uid, callId)) != null ? POLL : END, "对方已挂断");
						return;
					}
					// The caller queries with the peer's id, the callee with its own "id"
					// preference. A non-null response means the call is still ringing.
					boolean ringing = post(URLConstants.queryCall(uid, callId,
							call ? peerId : SPUtil.readString(ChatRoom.this, "id", ""))) != null;
					// Checked after the request, so a poll already in flight when answer is tapped
					// sends nothing that could race the answer thread.
					if (answering)
						return;
					if (ringing) {
						next(POLL, null);
					} else if (call && post(URLConstants.runningCall(uid, callId)) != null) {
						next(RUNNING, null);
					} else {
						next(END, call ? "对方未接听" : "对方已挂断");
					}
				}
			}).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatroom);
		Intent intent = getIntent();
		call = intent.getBooleanExtra("call", false);
		uid = extra("UID", "uid");
		// Each value comes from the intent extra of that name, then from the preference.
		cookie = extra("COOLIE", "Cookies");
		key = extra("KEY", "key");
		tv_state = (TextView) findViewById(R.id.tv_state);
		btn_answer = findViewById(R.id.btn_answer);
		btn_answer.setOnClickListener(this);
		findViewById(R.id.btn_hangup).setOnClickListener(this);
		String url;
		if (call) {
			peerId = intent.getStringExtra("anchorId");
			url = intent.getStringExtra("url");
			((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("name"));
			((TextView) findViewById(R.id.tv_author)).setText(intent.getStringExtra("author"));
			tv_state.setText("正在呼叫...");
			btn_answer.setVisibility(View.GONE);
			new Thread(new Runnable() {
				public void run() {
					String body = post(URLConstants.callAnchor(uid, peerId));
					try {
						JSONObject obj = new JSONObject(body);
						// If post returned null, building the JSONObject throws and the catch ends
						// the call with "呼叫失败"; a response missing either field does the same.
						callId = obj.getInt("callId") + "";
						roomKey = obj.getInt("roomKey") + "";
						next(POLL, null);
					} catch (Exception e) {
						next(END, "呼叫失败");
					}
				}
			}).start();
		} else {
			peerId = intent.getStringExtra("ID");
			// A missing extra gives "0".
			callId = intent.getIntExtra("acceptPhoneId", 0) + "";
			roomKey = intent.getIntExtra("Roomkey", 0) + "";
			url = intent.getStringExtra("acceptUrl");
			((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("Name"));
			((TextView) findViewById(R.id.tv_author)).setText(intent.getStringExtra("acceptAuthor"));
			tv_state.setText("邀请你语音通话");
			// The callee starts polling at once to notice if the caller hangs up before an answer.
			handler.sendEmptyMessage(POLL);
		}
		Picasso.with(this).load(url).into((ImageView) findViewById(R.id.iv_head));
	}

	private String extra(String name, String pref) {
		String value = getIntent().getStringExtra(name);
		return value != null ? value : SPUtil.readString(this, pref, "");
	}

	private void next(int what, String text) {
		handler.obtainMessage(what, text).sendToTarget();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_answer) {
			// Disabling the button blocks a second tap. The answering flag makes any poll already
			// in flight give up, and removeCallbacks drops the one that is scheduled.
			v.setEnabled(false);
			answering = true;
			handler.removeCallbacks(poll);
			new Thread(new Runnable() {
				public void run() {
					next(post(URLConstants.runningCall(uid, callId)) != null ? RUNNING : END, "通话已结束");
				}
			}).start();
			return;
		}
		// A hang-up before the caller has a callId just ends locally, with no server request.
		if (callId == null) {
			next(END, null);
			return;
		}
		handler.removeCallbacks(poll);
		new Thread(new Runnable() {
			public void run() {
				// During a call, the end time and elapsed seconds are reported. Before that the
				// call is declined, with "0" for the caller and "1" for the callee.
				if (running)
					post(URLConstants.closeRoom(uid, roomKey), "endTime", System.currentTimeMillis() + "",
							"callInterval", seconds + "", "acceptId", roomKey);
				else
					post(URLConstants.guaDuan(uid, peerId, call ? "0" : "1"));
				// The screen ends whatever the server answered.
				next(END, null);
			}
		}).start();
	}

	/** 返回键即挂断 */
	@Override
	public void onBackPressed() {
		// Back goes through the same path as the hang-up button.
		onClick(findViewById(R.id.btn_hangup));
	}

	/** 带key、allTalk和Cookie的POST，code为200时返回响应体，否则null */
	private String post(String url, String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", key));
		// Fields are read as name and value pairs; ("endTime", t, "callInterval", s) adds two
		// parameters after key.
		for (int i = 0; i < fields.length; i += 2)
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		try {
			HttpPost postMethod = new HttpPost(url);
			// The header is the Base64 of an MD5 over a fixed prefix joined with the current day
			// of the year, so it changes from day to day.
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"ALLTALK_SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse resp = new DefaultHttpClient().execute(postMethod);
			// Success needs both HTTP 200 and a JSON code of 200. Any exception, including a body
			// that is not JSON, gives null.
			if (resp.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(resp.getEntity());
				if (new JSONObject(body).getInt("code") == 200)
					return body;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
