/*
 * Runs the home screen for a logged-in user. On create it checks the saved credentials. If they
 * are missing it starts LoginActivity; otherwise it builds the tab UI, shows a version dialog,
 * logs into the chat service and starts background threads that POST to the server. The four tabs
 * are fragments in one container, created when first selected and switched by hiding them all and
 * then showing the chosen one. Worker threads pass results to the UI thread through handler:
 * loadData fills messages and sends SETMESSAGE, and a chat login success sends 1. Each POST
 * carries the saved cookie and an allTalk header derived from the day of the year. onStart resends
 * any unfinished call record found in the local database.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.zennonia.R;
import com.zennonia.chat.ChatActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.db.SQLiteHelper;
import com.zennonia.domain.SettingEntity;
import com.zennonia.domain.SystemMsg;
import com.zennonia.fragment.EaseConversationListFragment;
import com.zennonia.fragment.FollowFragment;
import com.zennonia.fragment.MyFragment;
import com.zennonia.fragment.PushFragment;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	// interface（接口）作用 相当于提供一个参数并返回一个处理结果
	private static final int SETMESSAGE = 0;
	private RadioGroup rg_homeTab;
	/**
	 * Created together with the activity and added in initViews, so it is the tab shown first.
	 */
	private PushFragment pFragment = new PushFragment();// 首页
	private EaseConversationListFragment conversationListFragment;// 消息列表页面
	private FragmentManager manager;
	private FollowFragment fFragment;// 找人页面
	private MyFragment mFragment;// 我的页面
	private static final String TAG = "FloatViewService";
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private ImageButton mFloatView;
	/**
	 * Set by checkData from the call_one row: call_time is a "minutes:seconds" text, and upTime is
	 * the same duration in whole seconds, as text.
	 */
	private String call_time = null;
	private String upTime = null;
	private RadioButton main_home_rb;
	private RadioButton main_my_rb;
	/**
	 * room_key and jt_time of the first call_one row, filled by checkData on a worker thread.
	 */
	private int id;
	private String start_time;
	boolean isClick;
	/**
	 * 版本提示dialog
	 */
	private CircleCornorDialog tipDialog;
	private View tipDialogView;
	/**
	 * 版本更新提示，退出按钮
	 */
	private RelativeLayout rl_exitcertain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先初始化igexin sdk
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Cleared on every creation of this activity, whether or not the user is logged in.
		SPUtil.writeBoolean(this, "first_run", false);
		String userName = SPUtil.readString(this, "username", null);
		String pwd = SPUtil.readString(this, "password", null);
		// Both username and password must be present and non-empty. Otherwise only LoginActivity
		// is started, and no layout, dialog, chat login or network thread is set up here.
		if (userName != null && !userName.isEmpty() && pwd != null && !pwd.isEmpty()) {
			setContentView(R.layout.activity_main);
			tipDialogView = LayoutInflater.from(this).inflate(R.layout.updatedialog, null);
			tipDialog = new CircleCornorDialog(this, 0, 0, tipDialogView, R.style.dialog2);
			rl_exitcertain = (RelativeLayout) tipDialogView.findViewById(R.id.rl_exitcertain);
			// The exit button goes to the home screen and then ends the process, so leaving the
			// dialog this way closes the whole app.
			rl_exitcertain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					System.exit(0);
				}
			});
			// Sizes the dialog to two thirds of the screen width and one fifth of its height; for
			// example, a 1080x1920 display gives a 720x384 dialog.
			tipDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() * 2 / 3,
					getWindowManager().getDefaultDisplay().getHeight() / 5);
			tipDialog.setCanceledOnTouchOutside(false);
			// Called only after tipDialog and its exit button are built, because versionTip may
			// show the dialog at once.
			versionTip();
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The telephony device ID is saved under "weiyibiaozhi".
			String szImei = TelephonyMgr.getDeviceId();
			SPUtil.writeString(this, "weiyibiaozhi", szImei);

			// These fields must be read before the getSettingData thread starts, because that
			// method reads the fields, not the preferences. Missing values default to "", not the
			// "-1" used by the other requests.
			uid = SPUtil.readString(MainActivity.this, "uid", "");
			cookie = SPUtil.readString(MainActivity.this, "Cookies", "");
			key = SPUtil.readString(this, "key", "");
			loginHuanxin();
			// Network calls run on their own threads, since Android forbids network access on the
			// main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					getSettingData();

				}
			}).start();
			// initViews also starts the loadData thread, so three requests may be in flight at
			// once.
			initViews();
			new Thread(new Runnable() {

				@Override
				public void run() {
					upCID();
				}
			}).start();

		} else { // 否则，调转到登陆界面
			CommonUtils.startActivity(this, LoginActivity.class);
		}
	}

	/**
	 * 版本提示
	 */
	private void versionTip() {
		String newVersion = SPUtil.readString(this, "version", "");
		System.out.println("newversion=============" + newVersion);
		// The dialog is shown whenever the stored "version" is not exactly "1.0.3", including when
		// nothing was stored and the default "" is returned.
		if (!"1.0.3".equals(newVersion)) {
			tipDialog.show();
			Toast.makeText(MainActivity.this, "版本提示", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 更新cid
	 */
	private void upCID() {
		String id = SPUtil.readString(this, "id", "-1");
		String cookie = SPUtil.readString(this, "Cookies", "-1");
		String key = SPUtil.readString(this, "key", "-1");
		if (id != "-1") {
			String url = URLConstants.upCID(id, 0);
			System.out.println("id======" + id);
			HttpClient client = new DefaultHttpClient();// 把Client类转成接口
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("key", key));// 添加参数
			// The client id from the push SDK is sent as "cid", so the server can address pushes
			// to this install.
			nameValuePairs.add(new BasicNameValuePair("cid", PushManager.getInstance().getClientid(this)));// 添加参数
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				HttpPost postMethod = new HttpPost(url);// 实例化post服务
				// allTalk is built by appending the day of the year (1 to 366) to a fixed prefix,
				// taking Md5.MD5 of that text and Base64-encoding the bytes of the digest string.
				// For example, on 1 February the day is 32. The header changes at midnight on the
				// device, so the client and server dates have to agree.
				Calendar date = Calendar.getInstance();
				int day = date.get(Calendar.DAY_OF_YEAR);// 当前年的第几天
				String value = "ALLTALK_SALT_PLACEHOLDER" + day;
				String allTalk = Md5.MD5(value);
				BASE64Encoder encoder = new BASE64Encoder();
				allTalk = encoder.encode(allTalk.getBytes());
				postMethod.setHeader("allTalk", allTalk);

				// 将获得的cookie写入请求头
				postMethod.setHeader("Cookie", cookie);
				postMethod.setEntity(entity);
				HttpResponse resp = client.execute(postMethod);
				System.out.println("CODE--------》" + resp.getStatusLine().getStatusCode());
				// The body is read and printed only on status 200. Other statuses and the caught
				// exceptions are only logged, with no retry.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String str = EntityUtils.toString(resp.getEntity());
					System.out.println("CID--------》" + str);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 登录环信
	 */
	private void loginHuanxin() {
		System.out.println("开始登录");
		System.out.println(SPUtil.readString(this, "huanXinId", ""));
		System.out.println("自己的ID==========" + SPUtil.readString(MainActivity.this, "huanXinId", ""));
		// Logs in with the saved huanXinId and a fixed password string. The callback may arrive
		// off the main thread, so the success work is posted with runOnUiThread.
		EMChatManager.getInstance().login(SPUtil.readString(this, "huanXinId", ""), "HUANXIN_PASSWORD_PLACEHOLDER", new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Conversations are loaded into memory before the broadcast is sent
						// through handler message 1.
						EMChatManager.getInstance().loadAllConversations();
						System.out.println("登陆聊天服务器成功！");
						handler.sendEmptyMessage(1);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				System.out.println("正在登陆聊天服务器成功！");
			}

			@Override
			public void onError(int code, String message) {
				// A failed login is only printed; nothing retries it, and no broadcast is sent.
				System.out.println("登陆聊天服务器失败！");
			}
		});
	}

	/**
	 * Runs on every start, not only the first one, so each return to this screen spawns another
	 * checkData thread.
	 */
	protected void onStart() {
		super.onStart();
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("MainActivity里中的onstart执行=====");
				checkData();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logs out of the chat service only when it is still connected.
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	private List<com.zennonia.domain.Message> messages;

	/**
	 * super is not called and outState is left untouched, so no view or fragment state is written
	 * to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		rg_homeTab = (RadioGroup) findViewById(R.id.main_radio_group);
		main_my_rb = (RadioButton) findViewById(R.id.main_my_rb);
		main_home_rb = (RadioButton) findViewById(R.id.main_home_rb);
		// The home button is checked before the listener is attached, so onCheckedChanged does not
		// fire for it. The home fragment is added directly below instead.
		main_home_rb.setChecked(true);
		rg_homeTab.setOnCheckedChangeListener(this); // group监听事件！！！

		// Kept so that hideFragments, onCheckedChanged and change can reuse the same manager.
		manager = getSupportFragmentManager();
		getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, pFragment).commit();
		/**
		 * 初始化数据
		 */
		initData();
	}

	/**
	 * hideAllFragment
	 */
	private void hideFragments() {
		// Each non-null fragment is hidden in its own transaction. Tabs that have never been
		// opened are still null and are skipped.
		if (pFragment != null) {
			manager.beginTransaction().hide(pFragment).commit();
		}
		if (conversationListFragment != null) {
			manager.beginTransaction().hide(conversationListFragment).commit();
		}
		if (fFragment != null) {
			manager.beginTransaction().hide(fFragment).commit();
		}
		if (mFragment != null) {
			manager.beginTransaction().hide(mFragment).commit();
		}
	}

	/**
	 * 请求一次系统信息
	 */
	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}).start();
	}

	private void loadData() {
		// Missing uid, cookie and key fall back to "-1", not to the "" held in the fields.
		String uid = SPUtil.readString(this, "uid", "-1");
		String urlStr = URLConstants.msgCheck(uid, 0);

		// 从缓存读取cookie
		String cookie = SPUtil.readString(this, "Cookies", "-1");

		HttpClient client = new DefaultHttpClient();// 把Client类转成接口
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// 参数key和startCount
		NameValuePair kP = new BasicNameValuePair("key", SPUtil.readString(this, "key", "-1"));
		// Asks for system messages starting from count 1.
		NameValuePair sP = new BasicNameValuePair("startCount", String.valueOf(1));
		params.add(kP);
		params.add(sP);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

			HttpPost postMethod = new HttpPost(urlStr);// 实例化post服务

			Calendar date = Calendar.getInstance();
			int day = date.get(Calendar.DAY_OF_YEAR);// 当前年的第几天
			String value = "ALLTALK_SALT_PLACEHOLDER" + day;
			String allTalk = Md5.MD5(value);
			BASE64Encoder encoder = new BASE64Encoder();
			allTalk = encoder.encode(allTalk.getBytes());
			postMethod.setHeader("allTalk", allTalk);

			// 将获得的cookie写入请求头
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(entity);
			HttpResponse resp = client.execute(postMethod);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = resp.getEntity();
				String json = EntityUtils.toString(httpEntity);
				// messages is written on this worker thread and read in handler on the UI thread
				// after the SETMESSAGE message is posted.
				if (json != null) {
					Gson gson = new Gson();
					SystemMsg systemMsg = gson.fromJson(json, SystemMsg.class);
					messages = systemMsg.getMessage();
					handler.sendEmptyMessage(SETMESSAGE);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SETMESSAGE:
				// Saves only the text and time of the last element of the list as lastMessage and
				// lastTime. A null or empty list leaves the earlier values as they were.
				if (messages != null && !messages.isEmpty()) {
					String lastMsg = messages.get(messages.size() - 1).getMsg();
					String lastTime = messages.get(messages.size() - 1).getTime();
					SPUtil.writeString(MainActivity.this, "lastMessage", lastMsg);
					SPUtil.writeString(MainActivity.this, "lastTime", lastTime);
					System.out.println("lasttime======" + lastTime);
				}
				break;
			case 1:
				// Tells any registered receivers that the chat login succeeded, passing the chat
				// id as huanxinName.
				Intent userInfoIntent = new Intent("userinfo");
				userInfoIntent.putExtra("huanxinName", SPUtil.readString(MainActivity.this, "huanXinId", ""));
				sendBroadcast(userInfoIntent);
				break;
			}
		};
	};
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab is hidden first, so that only the selected one is visible after this switch.
		hideFragments();
		switch (checkedId) {
		case R.id.main_home_rb:
			// Each tab selection logs its own analytics event before the fragment is shown.
			MobclickAgent.onEvent(this, "olreg_tabbar_outui");
			if (pFragment != null) {
				manager.beginTransaction().show(pFragment).commit();
			} else {
				manager.beginTransaction().add(R.id.main_fragment_container, pFragment, "pFragment").commit();
			}
			break;

		case R.id.main_news_rb:
			MobclickAgent.onEvent(this, "olreg_tabbar_xiaoxi");
			if (conversationListFragment != null)
				manager.beginTransaction().show(conversationListFragment).commit();
			else {
				if (conversationListFragment == null) {
					conversationListFragment = new EaseConversationListFragment();
					// Tapping a conversation opens ChatActivity with that conversation's user name
					// as userId.
					conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
						@Override
						public void onListItemClicked(EMConversation conversation) {
							Log.e("userName", "userName===========" + conversation.getUserName());
							startActivity(new Intent(MainActivity.this, ChatActivity.class).putExtra("userId", conversation.getUserName()));
						}
					});
				}
				manager.beginTransaction().add(R.id.main_fragment_container, conversationListFragment, "cFragment").commit();
			}
			break;

		case R.id.main_follow_rb:
			MobclickAgent.onEvent(this, "olreg_tabbar_guanzhu");
			if (fFragment != null)
				manager.beginTransaction().show(fFragment).commit();
			else {
				// Created on first selection and kept in the field, so later selections show the
				// same instance with its state intact.
				fFragment = new FollowFragment();
				manager.beginTransaction().add(R.id.main_fragment_container, fFragment, "fFragment").commit();
			}
			break;
		case R.id.main_my_rb:
			MobclickAgent.onEvent(this, "olreg_tabbar_wode");
			if (mFragment != null) {
				manager.beginTransaction().show(mFragment).commit();
			} else {
				mFragment = new MyFragment();
				manager.beginTransaction().add(R.id.main_fragment_container, mFragment, "mFragment").commit();
			}
			break;
		}
	}

	/**
	 * change to user info page
	 */
	public void change() {
		// If mFragment already exists, it is only shown: the other tabs are not hidden and the
		// checked button does not change. If it is created here, checking main_my_rb fires
		// onCheckedChanged, which hides all tabs and shows it.
		if (mFragment != null) {
			manager.beginTransaction().show(mFragment).commit();
		} else {
			mFragment = new MyFragment();
			manager.beginTransaction().add(R.id.main_fragment_container, mFragment).commit();
			main_my_rb.setChecked(true);
		}

	}

	/**
	 * Time of the last back press in milliseconds. Starting at 0 makes the first press always show
	 * the toast.
	 */
	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit the app. For example, presses at t and t+1500
			// differ by 1500, which is not over 2000, so the second press exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
				handled = true;
			}
		} else {
			// Keys other than a back press are handled by the default handling, and its result is
			// returned.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 当从一个页面跳到另一个页面的时候
	 * 
	 * @param fragment
	 */
	public void changeFragment(Fragment fragment) {
		// Replaces whatever fragments are in the container with the given one, without adding a
		// back-stack entry.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
	}

	private void checkData() {
		SQLiteHelper helper = new SQLiteHelper(MainActivity.this);
		SQLiteDatabase db = helper.getWritableDatabase();
		System.out.println("打开本地数据库========");
		// Only the first row of call_one is handled; it holds a call that was not closed on the
		// server.
		Cursor c = db.rawQuery("select * from call_one", null);
		if (c.moveToFirst()) {
			id = c.getInt(c.getColumnIndex("room_key"));
			start_time = c.getString(c.getColumnIndex("jt_time"));
			call_time = c.getString(c.getColumnIndex("call_time"));
			System.out.println();

			// With no call_time there is no duration to report, so the method returns without any
			// request.
			if (call_time == null) {
				System.out.println("异常挂断通话时间为空=============");
				return;
			} else {
				// call_time must be "minutes:seconds" with integers on both sides. For example,
				// "3:25" gives 3*60+25 = 205 seconds, sent as callInterval. A value without a
				// colon, or with non-numeric parts, makes parsing throw, and that exception is not
				// caught here.
				String[] spiteTime = call_time.split(":");
				System.out.println("异常挂断通话时间spiteTime" + spiteTime);

				String time1 = spiteTime[0];
				String time2 = spiteTime[1];
				int upTime1 = Integer.parseInt(time1) * 60;
				int upTime2 = Integer.parseInt(time2);
				int upTimeInt = upTime1 + upTime2;
				upTime = upTimeInt + "";
				System.out.println("异常挂断通话时间upTime" + upTime);
				String uid = SPUtil.readString(this, "uid", "-1");
				String cookie = SPUtil.readString(this, "Cookies", "-1");
				String key = SPUtil.readString(this, "key", "-1");

				String url = URLConstants.closeRoom(uid, id + "");
				HttpClient client = new DefaultHttpClient();// 把Client类转成接口
				// 置入post的参数
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("key", key));// 添加参数
				// endTime is the time of this report in epoch milliseconds, not the time the call
				// ended.
				nameValuePairs.add(new BasicNameValuePair("endTime", System.currentTimeMillis() + ""));// 添加参数
				nameValuePairs.add(new BasicNameValuePair("callInterval", upTime));// 添加参数
				// The room_key of the row is sent both in the URL and as acceptId.
				nameValuePairs.add(new BasicNameValuePair("acceptId", id + ""));

				try {
					Calendar date = Calendar.getInstance();
					int day = date.get(Calendar.DAY_OF_YEAR);// 当前年的第几天
					String value = "ALLTALK_SALT_PLACEHOLDER" + day;
					String allTalk = Md5.MD5(value);
					BASE64Encoder encoder = new BASE64Encoder();
					allTalk = encoder.encode(allTalk.getBytes());

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
					HttpPost postMethod = new HttpPost(url);
					postMethod.setHeader("allTalk", allTalk);

					// 将获得的cookie写入请求头
					postMethod.setHeader("Cookie", cookie);
					postMethod.setEntity(entity);
					HttpResponse resp = client.execute(postMethod);
					System.out.println("状态码是========" + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String str = EntityUtils.toString(resp.getEntity());
						JSONObject jsonObject = new JSONObject(str);
						int code = jsonObject.getInt("code");
						System.out.println("异常code=========" + code);
						// The row is deleted only after a 200 response whose JSON has an integer
						// "code", whatever its value. On any failure the row stays, so the next
						// onStart sends it again.
						db.execSQL("delete from call_one");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		db.close();
		c.close();
	}

	/**
	 * Filled in onCreate and read by getSettingData on its worker thread.
	 */
	String cookie;
	String key;
	String uid;

	/**
	 * 从服务器获取用户的信息
	 */
	private void getSettingData() {
		// Uses the uid, key and cookie fields, so it must run after onCreate has set them.
		String urlStr = URLConstants.settingLook(uid);

		HttpClient client = new DefaultHttpClient();// 把Client类转成接口
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// 参数key
		NameValuePair kP = new BasicNameValuePair("key", key);
		params.add(kP);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);// 实例化post服务

			Calendar date = Calendar.getInstance();
			int day = date.get(Calendar.DAY_OF_YEAR);
			// 当前年的第几天
			String value = "ALLTALK_SALT_PLACEHOLDER" + day;
			String allTalk = Md5.MD5(value);
			BASE64Encoder encoder = new BASE64Encoder();

			allTalk = encoder.encode(allTalk.getBytes());
			postMethod.setHeader("allTalk", allTalk);

			// 将获得的cookie写入请求头
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(entity);
			HttpResponse resp = client.execute(postMethod);

			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = resp.getEntity();
				String json = EntityUtils.toString(httpEntity);
				System.out.println("jifen===========" + json);
				// The returned entity is not used. The only lasting effect is the three preference
				// writes inside parserSettingData.
				parserSettingData(json);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 * @return
	 */
	private SettingEntity parserSettingData(String json) {
		SettingEntity s = null;
		try {
			// Every key below is required: a missing one or a wrong type throws JSONException, and
			// the method then returns null. All reads come before the writes, so either all three
			// preferences are saved or none are.
			JSONObject jsonObject = new JSONObject(json);
			String aliAccount = jsonObject.getString("aliAccount");// 支付宝账号
			String aliName = jsonObject.getString("aliName");// 支付宝账户昵称

			String contract = jsonObject.getString("contract");
			int count = jsonObject.getInt("count");
			int id = jsonObject.getInt("id");

			String label = jsonObject.getString("label");
			int myScore = jsonObject.getInt("myScore");

			String name = jsonObject.getString("name");
			String phone = jsonObject.getString("phone");
			String sign = jsonObject.getString("sign");
			String url = jsonObject.getString("url");

			// Caches the signature, avatar URL and score so that other screens can read them from
			// the preferences.
			SPUtil.writeString(this, "user_sign", sign);
			SPUtil.writeString(this, "user_img_net", url);
			SPUtil.writeString(this, "myScore", myScore + "");

			s = new SettingEntity(aliAccount, aliName, contract, count, id, myScore, label, name, phone, sign, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
}
