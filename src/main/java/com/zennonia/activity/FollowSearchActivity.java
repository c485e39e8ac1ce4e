/*
 * Lets the user search the anchors they follow and open a call dialog for one of them. The search
 * box's editor action calls search, which starts a worker thread for loadDatas. That thread posts
 * the key and word, stores the reply in msearchStr and sends message 0 to mHandler. On the main
 * thread, mHandler parses that reply into searchList and binds a new FollowSearchAdapter, which is
 * also handed mHandler. Message 2 carries an anchor id and starts another worker, which fetches
 * details through showAnchorData and then sends message 3; message 3 parses them, fills and shows
 * callDialog. The dialog's call icon opens ChatRoom with the anchor fields set during that parse.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.adapter.FollowSearchAdapter;
import com.zennonia.call.ChatRoom;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.AnchorDialogEntity;
import com.zennonia.domain.FollowAnchorData;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新关注搜索列表
 */
public class FollowSearchActivity extends Activity implements View.OnClickListener {
	private EditText edt_search; // 搜索框
	private TextView tv_search; // 取消
	private RelativeLayout rl_back; // 取消
	private ImageView iv_back; // 取消
	private ListView lv_search; // 搜索主播列表
	private RelativeLayout av_search; // 主播搜索整体布局
	private CircleCornorDialog callDialog; // 拨打电话前的圆角对话框
	private View callDialogView; // 对话框加载的整体布局
	private ImageView iv_call; // 拨打提示框中的拨打电话图标
	private FollowSearchAdapter searchAdapter;
	/**
	 * Shared with the FollowSearchAdapter; handler case 0 clears and refills this same list object
	 * rather than replacing it.
	 */
	private List<FollowAnchorData> searchList = new ArrayList<FollowAnchorData>(); // 关注搜索的集合
	/**
	 * Reply body of the latest search, written on the loadDatas worker before message 0 is sent
	 * and parsed when the handler runs that message.
	 */
	private String msearchStr; // 关注搜索返回的信息
	private ImageButton dialogexit; // 对话框退出
	/**
	 * uid, key and cookie are loaded once in onCreate; showAnchorData and the ChatRoom extras use
	 * these fields, while loadDatas reads its own copies.
	 */
	private String uid; // 用户id
	/**
	 * Set from message 2's arg1 as a decimal string; sent as the id form field and passed to
	 * ChatRoom.
	 */
	private String anchorId; // 主播id
	private String key; // key
	private String cookie; // cookie
	private TextView label1; // 标签
	private TextView label2; // 标签
	private TextView label3; // 标签
	private TextView label4; // 标签
	private TextView label5; // 标签
	private TextView tv_name; // 主播名字
	private TextView tv_diantai; // 点台
	private CircleImageView iv_head; // 头像
	private TextView tv_dayOnline, tv_timeOnline; // 在线时间
	/**
	 * Reply body from showAnchorData; null when the latest request failed or did not return status
	 * 200.
	 */
	private String anchorEntityStr; // 点击后的主播信息（用于标签）

	/**
	 * name, url and author are filled by getAnchorEntity as a side effect of parsing and are
	 * forwarded by the call icon to ChatRoom.
	 */
	private String name;
	private String url;
	private String author;
	private RelativeLayout rl_labelContainer;
	private String mStrTestIP = "";
	private int mNTestPort = 0;
	int mNEnv = 0;
	int mNEnvAPP = 0;
	int mNAPPID = 0;
	byte[] mSzTestSignkey = new byte[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seaech);
		uid = SPUtil.readString(this, "uid", "");
		// Defaults to "-1" when no cookie is stored; loadDatas reads the same key with an empty
		// default instead.
		cookie = SPUtil.readString(this, "Cookies", "-1");
		key = SPUtil.readString(this, "key", "");
		// Must follow setContentView, since initView looks its views up in that layout.
		initView();
	}

	private void initView() {
		tv_search = (TextView) findViewById(R.id.tv_search);
		edt_search = (EditText) findViewById(R.id.edt_search);
		lv_search = (ListView) findViewById(R.id.lv_searchAnchor);
		rl_back = (RelativeLayout) findViewById(R.id.rl_searchback);
		iv_back = (ImageView) findViewById(R.id.iv_search_back);
		av_search = (RelativeLayout) findViewById(R.id.av_search);

		// 拨打电话前的圆角对话框
		callDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_call, null);
		// The dialog layout is inflated once and reused for every anchor; its child views are
		// found here once and rewritten each time message 3 arrives.
		iv_call = (ImageView) callDialogView.findViewById(R.id.iv_call);
		callDialog = new CircleCornorDialog(this, 0, 0, callDialogView,
				R.style.dialog2);
		dialogexit = (ImageButton) callDialogView.findViewById(R.id.dialogexit);
		label1 = (TextView) callDialogView.findViewById(R.id.label1);
		label2 = (TextView) callDialogView.findViewById(R.id.label2);
		label3 = (TextView) callDialogView.findViewById(R.id.label3);
		label4 = (TextView) callDialogView.findViewById(R.id.label4);
		label5 = (TextView) callDialogView.findViewById(R.id.label5);
		tv_name = (TextView) callDialogView.findViewById(R.id.tv_name);
		tv_diantai = (TextView) callDialogView.findViewById(R.id.tv_diantai);
		iv_head = (CircleImageView) callDialogView.findViewById(R.id.iv_head);
		tv_dayOnline = (TextView) callDialogView.findViewById(R.id.tv_dayOnline);
		tv_timeOnline = (TextView) callDialogView
				.findViewById(R.id.tv_timeOnline);
		rl_labelContainer=(RelativeLayout) callDialogView.findViewById(R.id.rl_labelContainer);
		// 再次点击屏幕，对话框不会消失
		callDialog.setCanceledOnTouchOutside(false);

		// tv_search and rl_back both finish the activity; iv_call and dialogexit live in the
		// dialog layout, and all four share onClick.
		tv_search.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		dialogexit.setOnClickListener(this);

		// 搜索框监听事件
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_ACTION_SEARCH comes from the keyboard's search key, IME_NULL from the Enter
				// key; returning true consumes the action so the editor does no default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					// 在这里写搜索的操作,一般都是网络请求数据
					search();
					return true;
				}
				return false;
			}
		});

		av_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the background hides the keyboard; the boolean from
				// hideSoftInputFromWindow is returned, so the touch counts as consumed only when
				// it is true.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm
						.hideSoftInputFromWindow(arg0.getWindowToken(), 0);

				return isOpen;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_searchback: // 取消键
			finish();
			break;
		case R.id.tv_search: // 取消键
			finish();
			break;
		case R.id.iv_call: // 拨打电话前的图标
			// The icon sits in callDialog, which is shown only after getAnchorEntity parsed
			// successfully, so name, url and author hold that parse's values.
			Intent intent = new Intent(FollowSearchActivity.this,
					ChatRoom.class);
			intent.putExtra("anchorId", anchorId);
			intent.putExtra("call", true);
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			intent.putExtra("author", author);
			intent.putExtra("UID", uid);
			// Extras are matched by exact key string, so the receiving side must use these
			// spellings, "COOLIE" included.
			intent.putExtra("COOLIE", cookie);
			intent.putExtra("KEY", key);
			startActivity(intent);
			break;
		case R.id.dialogexit:
			// Only this button closes the dialog, since touches outside it were disabled in
			// initView.
			callDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索关注主播
	 */
	private void search() {
		// Input is trimmed before the emptiness check, so "  " shows the toast and starts no
		// request.
		if (TextUtils.isEmpty(edt_search.getText().toString().trim())) {
			Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Network I/O must stay off the main thread on Android; each search starts its own
			// thread, so rapid repeats run in parallel and the last reply handled fills the list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadDatas();
				}
			}).start();
		}
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs in both branches, so the keyboard is toggled even when the input was rejected.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示搜索后的信息
	 */
	public void loadDatas() {
		// key, uid and cookie are read afresh from SPUtil rather than from the fields; the cookie
		// default here is "".
		String tempKey = SPUtil.readString(this, "key", "");
		String uid = SPUtil.readString(this, "uid", "");
		String cookie = SPUtil.readString(this, "Cookies", "");
		String searchStr = edt_search.getText().toString().trim();
		// Fixed at 1, so only the first page of results is requested.
		int pageNum = 1;
		if (searchStr != "" && !searchStr.isEmpty() && searchStr != null) {
			String url = URLConstants.searchFollow(uid, pageNum); // 搜索主播
			System.out.println(url);
			HttpClient defaultHttpClient = new DefaultHttpClient();
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			NameValuePair mPair = new BasicNameValuePair("key", tempKey);
			NameValuePair mPair2 = new BasicNameValuePair("word", searchStr);
			params.add(mPair);
			params.add(mPair2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				HttpPost httpPost = new HttpPost(url);
				// The allTalk header changes daily: a fixed prefix plus the day of the year (1 to
				// 366), e.g. day 45 appends "45". Md5.MD5 of that string is turned into bytes and
				// Base64-encoded; showAnchorData builds the same header.
				String str = "ALLTALK_SALT_PLACEHOLDER"
						+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				BASE64Encoder encoder = new BASE64Encoder();
				httpPost.setHeader("allTalk", encoder.encode(Md5.MD5(str)
						.getBytes()));
				httpPost.setHeader("Cookie", cookie);
				httpPost.setEntity(entity);
				HttpResponse resp = defaultHttpClient.execute(httpPost);
				System.out.println(resp.getStatusLine().getStatusCode());
				// Any other status sends no message, so the list stays as it was and the user sees
				// nothing.
				if (resp.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity_resp = resp.getEntity();
					// 获取json数据
					msearchStr = EntityUtils.toString(entity_resp);
					// Message 0 is handled on mHandler's thread, where the list view may be
					// touched.
					mHandler.sendEmptyMessage(0);
				}
			} catch (ClientProtocolException e) {
				// Failures are only printed; no message is sent.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built without a Looper argument, so it binds to the thread constructing the activity, the
	 * main thread. Message 0 follows a finished search, 2 carries an anchor id in arg1, and 3
	 * follows a finished showAnchorData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				List<FollowAnchorData> sList = parserAnchorData(msearchStr);
				searchList.clear();
				// 解析失败时按无结果处理
				if (sList != null) {
					searchList.addAll(sList);
				}
				// An empty list prints as "[]", two characters, so zero results, including a
				// failed parse, always gives the not-found toast.
				if (searchList.toString().length() < 10) {
					Toast.makeText(FollowSearchActivity.this, "您搜索的人不存在",
							Toast.LENGTH_SHORT).show();
				} else {
					// A new adapter is built for each search over the same searchList and is
					// handed mHandler.
					searchAdapter = new FollowSearchAdapter(
							FollowSearchActivity.this, searchList, mHandler);
					lv_search.setAdapter(searchAdapter);
				}
				break;
			case 2: // 点击主播头像的事件
				// arg1 holds the numeric id; e.g. 1024 becomes "1024".
				anchorId = String.valueOf(msg.arg1);
				System.out.println("拨打的主播id===" + anchorId);
				// Message 3 is sent only after showAnchorData returns, so the handler reads the
				// body it stored, or null.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showAnchorData();
						mHandler.sendEmptyMessage(3);
					}
				}).start();
				break;
			case 3:
				// All five are made visible first, so labels hidden for an earlier anchor with
				// fewer labels come back before the count below hides the extras again.
				label1.setVisibility(View.VISIBLE);
				label2.setVisibility(View.VISIBLE);
				label3.setVisibility(View.VISIBLE);
				label4.setVisibility(View.VISIBLE);
				label5.setVisibility(View.VISIBLE);

				// getAnchorEntity also sets the name, url and author fields that the call button
				// passes on. A failed request leaves no body, and a reply that does not parse gives
				// null: then no dialog is shown.
				AnchorDialogEntity entity = anchorEntityStr == null ? null : getAnchorEntity(anchorEntityStr);
				if (entity == null) {
					break;
				}
				callDialog.show();
				Picasso.with(FollowSearchActivity.this).load(entity.getUrl()).into(iv_head);
				tv_name.setText(entity.getName());
				tv_diantai.setText(entity.getAuthor());
				// "每天" means every day: the weekday line is then hidden and the time line carries
				// both parts; otherwise weekdays and time go on separate lines.
				if (entity.getCallWeek().equals("每天")) {
					tv_dayOnline.setVisibility(View.GONE);
					tv_timeOnline.setText("在线时间：每天" + entity.getCallTime());
				} else {
					tv_dayOnline.setVisibility(View.VISIBLE);
					tv_dayOnline.setText("在线时间：   " + entity.getCallWeek());
					tv_timeOnline.setText("每天" + entity.getCallTime());
				}
				List<String> labelList = entity.getLabelList();
				int length = labelList.size();
				// No labels hides the whole container; e.g. a length of 3 fills label1 to label3
				// and hides label4 and label5.
				if(length==0){
					rl_labelContainer.setVisibility(View.GONE);
				}else{
					rl_labelContainer.setVisibility(View.VISIBLE);
					if (length == 1) {
						label1.setText(labelList.get(0));
						label2.setVisibility(View.GONE);
						label3.setVisibility(View.GONE);
						label4.setVisibility(View.GONE);
						label5.setVisibility(View.GONE);
					} else if (length == 2) {
						label1.setText(labelList.get(0));
						label2.setText(labelList.get(1));
						label3.setVisibility(View.GONE);
						label4.setVisibility(View.GONE);
						label5.setVisibility(View.GONE);
					} else if (length == 3) {
						label1.setText(labelList.get(0));
						label2.setText(labelList.get(1));
						label3.setText(labelList.get(2));
						label4.setVisibility(View.GONE);
						label5.setVisibility(View.GONE);
					} else if (length == 4) {
						label1.setText(labelList.get(0));
						label2.setText(labelList.get(1));
						label3.setText(labelList.get(2));
						label4.setText(labelList.get(3));
						label5.setVisibility(View.GONE);
					} else if (length == 5) {
						label1.setText(labelList.get(0));
						label2.setText(labelList.get(1));
						label3.setText(labelList.get(2));
						label4.setText(labelList.get(3));
						label5.setText(labelList.get(4));
					}
				}
				break;
			}
		};
	};

	/**
	 * 解析搜索得到的主播信息，返回主播列表，解析失败返回null
	 */
	private List<FollowAnchorData> parserAnchorData(String entityStr) {
		try {
			JSONObject jsonObj = new JSONObject(entityStr);
			// A reply without an integer code throws here, and the method returns null.
			jsonObj.getInt("code");
			List<FollowAnchorData> list = new ArrayList<FollowAnchorData>();
			JSONArray arr = jsonObj.getJSONArray("data");
			// Every item needs all six fields; one missing or mistyped field throws and drops the
			// whole list, not just that item.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				String author = obj.getString("author");
				int id = obj.getInt("id");
				String name = obj.getString("name");
				int onlineStaus = obj.getInt("onlineStaus");
				String sign = obj.getString("sign");
				String url = obj.getString("url");
				FollowAnchorData entity = new FollowAnchorData(author, id, name,
						onlineStaus, sign, url);
				list.add(entity);
			}
			// An empty data array gives an empty list, not null.
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 点击主播，获取某个主播信息
	 */
	private void showAnchorData() {
		// Uses the uid, key and cookie fields from onCreate, unlike loadDatas.
		String url = URLConstants.lookAnchorData(uid);
		HttpClient defaultHttpClient = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair mPair = new BasicNameValuePair("key", key);
		NameValuePair mPair2 = new BasicNameValuePair("id", (anchorId + ""));
		params.add(mPair);
		params.add(mPair2);
		// Cleared first, so that a failed request leaves no earlier anchor's body for message 3.
		anchorEntityStr = null;
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost httpPost = new HttpPost(url);
			String str = "ALLTALK_SALT_PLACEHOLDER"
					+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			BASE64Encoder encoder = new BASE64Encoder();
			httpPost.setHeader("allTalk",
					encoder.encode(Md5.MD5(str).getBytes()));
			httpPost.setHeader("Cookie", cookie);
			httpPost.setEntity(entity);
			// execute blocks until the reply arrives, which is why this method runs only on the
			// worker started by message 2.
			final HttpResponse resp = defaultHttpClient.execute(httpPost);
			System.out.println(resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity_resp = resp.getEntity();
				// 获取json数据
				anchorEntityStr = EntityUtils.toString(entity_resp);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击主播，显示某个主播信息(用于标签)
	 */
	public AnchorDialogEntity getAnchorEntity(String entityStr) {
		try {
			JSONObject jsonObj = new JSONObject(entityStr);
			// author is stored into its field here, while name and url are stored further down; a
			// JSONException in between returns null with only some of the three updated.
			author = jsonObj.getString("author");
			String callTime = jsonObj.getString("callTime");
			String callWeek = jsonObj.getString("callWeek");
			int code = jsonObj.getInt("code");
			int cost = jsonObj.getInt("cost");
			int id = jsonObj.getInt("id");
			// 对标签进行解析
			List<String> labelList = new ArrayList<String>();
			// label must be a JSON array; each element is read with getString, so numbers come
			// back as their text.
			JSONArray arr = jsonObj.getJSONArray("label");
			for (int i = 0; i < arr.length(); i++) {
				String label = arr.getString(i);
				labelList.add(label);
			}
			name = jsonObj.getString("name");
			int onlineStaus = jsonObj.getInt("onlineStaus");
			url = jsonObj.getString("url");
			AnchorDialogEntity entity = new AnchorDialogEntity(author, callTime,
					callWeek, code, cost, id, labelList, name, onlineStaus, url);
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name so the analytics pair matches; onResume
		// and onPause report the session itself.
		MobclickAgent.onPageStart("FollowSearchActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FollowSearchActivity");
		MobclickAgent.onPause(this);
	}

}
