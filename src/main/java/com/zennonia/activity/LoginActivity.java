/*
 * Signs a user in either with a typed name and password or through a third-party OAuth flow for
 * SHARE_MEDIA.QQ or WEIXIN via UMShareAPI, then opens MainActivity. A typed login encrypts the
 * password with DesIosAndAndroid, keyed on the name. It then calls login on a worker thread, which
 * posts the form and hands the JSON reply to parserLoginInfo, which saves the session into SPUtil
 * preferences. The third-party path chains umAuthListener, platformInfoListener and login_other,
 * and ends in the same login call. Worker threads report failures through mHandler, and the static
 * third_* fields, the isThird flags and the code field carry state between these callbacks.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.easemob.easeui.controller.EaseUI;
import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.LoginInfo;
import com.zennonia.domain.LoginSet;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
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

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled only by the third-party path. When isThird1 is true, parserLoginInfo saves these as
	 * "username" and "password" in place of the text fields.
	 */
	public static String third_name = "";
	public static String third_password = "";
	/**
	 * isThird1 chooses which credentials parserLoginInfo saves. platformInfoListener sets both
	 * flags to true, and a typed login clears them. isThird2 is only ever assigned in this class.
	 */
	public static boolean isThird1 = false;
	public static boolean isThird2 = false;
	private String name;
	private String pwd;
	private String passwordString;
	private EditText loginname, loginpwd;
	private ImageView login_QQ;
	private ImageView login_WeiXin;
	private CircleCornorDialog dialog;
	private View dialogView;
	private CircleCornorDialog tipdialog;
	private View tipdialogView;
	private RelativeLayout rl_exitcertain;
	private RelativeLayout rl_activity_login;
	private Button login;
	private TextView login_user_register, forget_pwd;
	private UMShareAPI mShareAPI;
	private ProgressDialog otherDialog;
	private ProgressDialog thirdDialog;

	/**
	 * Built during construction on the main thread, so messages sent from the login threads run on
	 * the UI thread. what 0 means the credentials were rejected: an unparsable reply or no
	 * Set-Cookie header. what 1 means an HTTP or network failure. Both close the two progress
	 * dialogs, since either login path may have opened them. what 2 broadcasts hName, but no code
	 * in this class sends it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(LoginActivity.this, "您的账号密码有误，请重新输入",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				thirdDialog.dismiss();
				break;
			case 2:
				Intent intent = new Intent("userinfo");
				intent.putExtra("huanxinName", hName);
				sendBroadcast(intent);
				break;
			case 1:
				Toast.makeText(LoginActivity.this, "操作失败，请重试",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				thirdDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set by parserLoginInfo after a successful parse and read only by message 2 of mHandler.
	 */
	private String hName;

	/**
	 * The remote extra, when present, opens a tip dialog sized 2/3 of the display width and 1/5 of
	 * its height. On a 1080x1920 display that is 720x384. initDialog must run here, before any
	 * click can call thirdDialog.show().
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMChat.getInstance().init(getApplicationContext());
		EMChat.getInstance().setDebugMode(false);
		EaseUI.getInstance().init(this);
		setContentView(R.layout.activity_login);

		dialogView = LayoutInflater.from(this).inflate(R.layout.load, null);
		dialog = new CircleCornorDialog(this, 0, 0, dialogView, R.style.dialog2);
		dialog.setCanceledOnTouchOutside(false);

		String remote = getIntent().getStringExtra("remote");
		if (remote != null) {
			tipdialogView = LayoutInflater.from(this).inflate(
					R.layout.exittipdialog, null);
			rl_exitcertain = (RelativeLayout) tipdialogView
					.findViewById(R.id.rl_exitcertain);
			rl_exitcertain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tipdialog.dismiss();
				}
			});
			tipdialog = new CircleCornorDialog(this, 0, 0, tipdialogView,
					R.style.dialog2);
			tipdialog.getWindow().setLayout(
					getWindowManager().getDefaultDisplay().getWidth() * 2 / 3,
					getWindowManager().getDefaultDisplay().getHeight() / 5);
			tipdialog.setCanceledOnTouchOutside(false);
			tipdialog.show();
		}

		mShareAPI = UMShareAPI.get(this);
		initData();
		initDialog();
		
	}
	
	private void initDialog() {
		otherDialog = new ProgressDialog(this);
		otherDialog.setMessage("请稍后...");
		// Hands otherDialog to the share SDK's static Config.dialog. This class never shows it
		// itself.
		Config.dialog = otherDialog;
		
		thirdDialog = new ProgressDialog(this);
		thirdDialog.setMessage("请稍后...");
	}

	private void initData() {
		login_QQ = (ImageView) findViewById(R.id.login_QQ);
		login_WeiXin = (ImageView) findViewById(R.id.login_WeiXin);
		login_QQ.setOnClickListener(this);
		login_WeiXin.setOnClickListener(this);

		login = (Button) findViewById(R.id.login);
		login_user_register = (TextView) findViewById(R.id.loginregister);
		forget_pwd = (TextView) findViewById(R.id.loginforgetpwd);
		loginname = (EditText) findViewById(R.id.loginname);
		loginpwd = (EditText) findViewById(R.id.loginpwd);
		login = (Button) findViewById(R.id.login);

		login.setOnClickListener(this);
		login_user_register.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		loginpwd.setClickable(true);
		loginpwd.setEnabled(true);
		// Prefills the name that parserLoginInfo stores after the last successful typed login, or
		// "" if there is none.
		String login_name = SPUtil.readString(this, "login_name", "");
		loginname.setText(login_name);
		// Tracks foc: 1 while the password field holds focus, 2 after it loses it. The text
		// watcher below reads this value.
		loginpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (loginpwd.hasFocus()) {
					foc = 1;
					Log.i("i", "foc == 1");
				} else {
					foc = 2;
					Log.i("i", "foc == 2");
				}
			}
		});
		rl_activity_login = (RelativeLayout) findViewById(R.id.rl_activity_login);
		rl_activity_login.setOnClickListener(this);
		loginpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				Log.i("a", "arg1=" + arg1 + ",arg2=" + arg2
						+ ",arg3=" + arg3);
				// after the field lost focus, typing replaces the old text with the new character
				if (foc == 2 && s.length() > 0) {
					foc = 1;
					loginpwd.setText("");
					// foc is set to 1 before either setText, so the nested onTextChanged calls
					// these trigger skip this branch and do not loop. Example: the field holds
					// "abc123", focus leaves, then "x" is typed at the end; s is "abc123x" and the
					// field becomes "x".
					loginpwd.setText(s.subSequence(s.length() - 1, s.length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable etext) {
				// Keeps the cursor at the end, including after the replacement above moves it.
				Selection.setSelection(etext, etext.length());
			}
		});
	}

	/**
	 * 0 until the first focus change, then 1 (password focused) or 2 (focus lost or background
	 * tapped).
	 */
	private int foc = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the background sets foc to 2 even if the password field keeps focus, so the
		// next typed character replaces the whole password.
		case R.id.rl_activity_login:
			foc = 2;
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rl_activity_login.getWindowToken(), 0);
			break;
		case R.id.login_QQ:
			thirdDialog.show();
			// platform must be set before login_QQ or login_WeiXin runs, because both read this
			// field and not a parameter.
			platform = SHARE_MEDIA.QQ;
			login_QQ();

			break;
		case R.id.login_WeiXin:
			thirdDialog.show();
			platform = SHARE_MEDIA.WEIXIN;
			login_WeiXin();

			break;
		case R.id.login:
			name = loginname.getText().toString().trim();
			pwd = loginpwd.getText().toString().trim();
			// a typed login stores the typed name and password, not those of an earlier third-party one
			isThird1 = isThird2 = false;
			// The length check uses the trimmed plaintext, so "12345" is rejected with a toast and
			// no request is sent. The request runs on a new thread because HttpClient.execute
			// blocks.
			final String upPwd = DesIosAndAndroid.encryptDES(pwd, name);
			if (pwd.length() >= 6) {
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						login(name, upPwd);
					}
				}).start();
			} else {
				Toast.makeText(this, "密码错误,请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.loginforgetpwd:
			CommonUtils.startActivity(getApplicationContext(),
					ForgetActivity.class);
			break;

		case R.id.loginregister:
			MobclickAgent.onEvent(this, "olreg_zc_zc");
			CommonUtils.startActivity(getApplicationContext(),
					RegisterActivity.class);

			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread and serves both login paths; the third-party path passes the openid
	 * as the name. The form carries pass, deviceSign "0" and the stored cid.
	 */
	private void login(String name, String password) {
		String urlStr = URLConstants.login(name);
		HttpClient client = new DefaultHttpClient();

		System.out.println("上传的cid==========="
				+ SPUtil.readString(this, "cid", ""));
		List<NameValuePair> params;
		params = new LinkedList<NameValuePair>();
		BasicNameValuePair pwdParam = new BasicNameValuePair("pass", password);
		BasicNameValuePair loginTypeParam = new BasicNameValuePair(
				"deviceSign", "0");
		BasicNameValuePair cidParam = new BasicNameValuePair("cid",
				SPUtil.readString(this, "cid", ""));
		params.add(pwdParam);
		params.add(loginTypeParam);
		params.add(cidParam);
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			// allTalk is the Base64 of an MD5 over a fixed prefix plus the day of the year (1 to
			// 366), so the header value changes each day. On day 45, for example, the hashed text
			// ends in "45".
			postMethod
					.setHeader(
							"allTalk",
							new BASE64Encoder().encode(Md5.MD5("YOUR_ALLTALK_SALT"
									+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setEntity(httpEntity);
			HttpResponse resp;
			resp = client.execute(postMethod);

			System.out.println("code==========="
					+ resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = resp.getEntity();
				// Keeps only the cookie part before the first ';', so "SID=abc; Path=/" is stored
				// as "SID=abc". With no Set-Cookie header, headers[0] throws
				// ArrayIndexOutOfBoundsException, which the catch below reports as message 0.
				Header[] headers = resp.getHeaders("Set-Cookie");
				postMethod.setHeader("Cookie", headers[0].getValue().split(";")[0]);
				SPUtil.writeString(LoginActivity.this, "Cookies", headers[0].getValue().split(";")[0]);
				String loginInfoStr = EntityUtils.toString(entity);
				System.out.println("json===========" + loginInfoStr);
				// A null result from parserLoginInfo means a field was missing or unparsable, and
				// is reported as wrong credentials.
				if (parserLoginInfo(loginInfoStr) != null) {
					goMainActivity(null);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			} else {
				mHandler.sendEmptyMessage(1);
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so its catch must come before the
			// IOException catch to compile. Both send message 1.
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			mHandler.sendEmptyMessage(0);
			e.printStackTrace();
		} catch (IOException e) {
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}

	/**
	 * Every key is required, because getInt, getString and getJSONObject throw JSONException when
	 * a key is missing, and that leads to a null return. All reads finish before the first SPUtil
	 * write, so a reply with a missing key leaves the preferences untouched.
	 */
	private LoginInfo parserLoginInfo(String loginInfoStr) {
		System.out.println("11111111111111111");
		try {
			JSONObject userObj = new JSONObject(loginInfoStr);
			int code = userObj.getInt("code");
			String contract = userObj.getString("contract");
			String huanxinName = userObj.getString("huanxinName");
			int id = userObj.getInt("id");
			boolean isAccount = userObj.getBoolean("isAccount");
			String key = userObj.getString("key");
			JSONObject obj = userObj.getJSONObject("set");

			String aliAccount = obj.getString("aliAccount");
			String aliName = obj.getString("aliName");
			String loginSetContract = obj.getString("contract");
			int count = obj.getInt("count");
			int loginSetId = obj.getInt("id");
			String label = obj.getString("label");
			String loginSetName = obj.getString("name");
			String phone = obj.getString("phone");
			String sign = obj.getString("sign");
			String url = obj.getString("url");
			LoginSet loginSet = new LoginSet(aliAccount, aliName, loginSetContract,
					count, loginSetId, label, loginSetName, phone, sign, url);
			String uid = userObj.getString("uid");
			String version = userObj.getString("version");
			SPUtil.writeString(this, "oldversion", "1.0.3");
			SPUtil.writeString(this, "version", version);
			LoginInfo loginInfo = new LoginInfo(code, contract, huanxinName,
					loginSetId, isAccount, key, loginSet, uid);
			MobclickAgent.onProfileSignIn(name);
			SPUtil.writeString(LoginActivity.this, "key", key);
			SPUtil.writeString(LoginActivity.this, "uid", uid);
			String oldHuanXinId = SPUtil.readString(LoginActivity.this,
					"up_account", "");
			// "change_account" is "true" whenever the returned huanxinName differs from the stored
			// "up_account". With the default "" and a reply of "u100", it becomes "true". This
			// class never writes "up_account".
			if (!oldHuanXinId.equals(huanxinName)) {
				SPUtil.writeString(LoginActivity.this, "change_account", "true");
			} else {
				SPUtil.writeString(LoginActivity.this, "change_account",
						"false");
			}
			SPUtil.writeString(LoginActivity.this, "id", String.valueOf(id));

			Log.i("a", "isThird1 = " + isThird1);
			// Third-party logins save the platform nickname and the decrypted password. Typed
			// logins save the trimmed field text and also update "login_name", which onCreate uses
			// to prefill the name.
			if (isThird1) {
				SPUtil.writeString(LoginActivity.this, "username", third_name);
				SPUtil.writeString(LoginActivity.this, "password",
						third_password);
			} else {
				String typedName = loginname.getText().toString().trim();
				String typedPwd = loginpwd.getText().toString().trim();
				SPUtil.writeString(LoginActivity.this, "username", typedName);
				SPUtil.writeString(LoginActivity.this, "password", typedPwd);
				SPUtil.writeString(LoginActivity.this, "login_name", typedName);
			}
			SPUtil.writeString(LoginActivity.this, "contract", contract);
			SPUtil.writeString(LoginActivity.this, "huanXinId", huanxinName);
			SPUtil.writeBoolean(LoginActivity.this, "isAccount", isAccount);
			SPUtil.writeInt(LoginActivity.this, "initNum", 1);
			hName = huanxinName;
			return loginInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the application context and finishes this activity, so pressing Back in MainActivity
	 * does not return to the login screen.
	 */
	public void goMainActivity(View v) {
		System.out.println("22222222222");

		CommonUtils
				.startActivity(getApplicationContext(), MainActivity.class);
		finish();
	}

	/**
	 * Time of the last Back press that showed the exit toast. Example: a press at 10000 ms stores
	 * 10000. A press at 11500 is 1500 ms later, so it goes to the home screen and ends the
	 * process. A press at 12500 instead shows the toast again.
	 */
	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(LoginActivity.this, "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				System.exit(0);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * onPageStart here and onPageEnd in onPause must stay paired so the analytics library can time
	 * this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);

	}

	/**
	 * Closes the loading dialog so it is not left attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Chosen in onClick before either platform login method runs, and read by both.
	 */
	SHARE_MEDIA platform;

	/**
	 * login_QQ and login_WeiXin differ only in their toast. If the client for platform is not
	 * installed, they close thirdDialog at once; otherwise umAuthListener continues the flow.
	 */
	public void login_QQ() {
		boolean flag = mShareAPI.isInstall(this, platform);
		if (flag) {
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
		} else {
			thirdDialog.dismiss();
			Toast.makeText(this, "请安装最新QQ客户端", Toast.LENGTH_LONG).show();
		}

	}

	public void login_WeiXin() {
		boolean flag = mShareAPI.isInstall(this, platform);
		if (flag) {
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
		} else {
			thirdDialog.dismiss();
			Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Second step of the OAuth chain, run after umAuthListener has asked for the profile. It acts
	 * only when code is 1, which only umAuthListener.onComplete sets. Each platform uses its own
	 * keys: profile_image_url, openid and screen_name for SHARE_MEDIA.QQ; headimgurl, nickname and
	 * openid for WEIXIN.
	 */
	private UMAuthListener platformInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			thirdDialog.show();
			if (code == 1) {
				if (data != null) {
					if (platform == SHARE_MEDIA.QQ) {
						String url = data.get("profile_image_url");
						String thridId = data.get("openid");
						String name = data.get("screen_name");

						Log.i("a", "获取的信息:url:" + url + ",id:" + thridId + ",名称:"
								+ name);

						third_name = name;
						isThird1 = true;
						isThird2 = true;
						// 调用第三方登录
						login_other(url, thridId, name);

					}

					if (platform == SHARE_MEDIA.WEIXIN) {
						String url = data.get("headimgurl");
						String name = data.get("nickname");
						String thridId = data.get("openid");
						Log.i("a", "获取的信息:url:" + url + ",id:" + thridId + ",名称:"
								+ name);
						third_name = name;
						isThird1 = true;
						isThird2 = true;
						// 调用第三方登录
						login_other(url, thridId, name);
					}
				}
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			code = 2;
			thirdDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			code = 3;
			thirdDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Result of the last authorization step: 0 none yet, 1 completed, 2 error, 3 cancelled.
	 */
	private int code = 0;
	/**
	 * First step of the OAuth chain, started by doOauthVerify. On success it records code 1 and
	 * asks for the profile, which platformInfoListener receives.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			code = 1;
			mShareAPI.getPlatformInfo(LoginActivity.this, platform,
					platformInfoListener);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			code = 2;
			thirdDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			code = 3;
			thirdDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The share SDK receives its authorization result through this call when the platform app
	 * returns, so the listeners above depend on it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareAPI.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Registers or finds the third-party account on its own thread, sending the same daily allTalk
	 * header as login. On HTTP 200 it marks "loginother", decrypts the reply's "task" with the
	 * openid as the key, and calls login on the same thread with the openid as the name. Any
	 * exception, including a missing "task", becomes message 1. After that hand-off, login reports
	 * its own failures.
	 */
	public void login_other(final String iconUrl, final String thridId,
			final String name) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = URLConstants.loginOther();
				HttpClient httpClient = new DefaultHttpClient();
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				BasicNameValuePair iconUrlParam = new BasicNameValuePair("url",
						iconUrl);
				BasicNameValuePair thridIdParam = new BasicNameValuePair(
						"thridId", thridId);
				BasicNameValuePair nameParam = new BasicNameValuePair("name",
						name);
				params.add(iconUrlParam);
				params.add(thridIdParam);
				params.add(nameParam);
				try {
					HttpEntity httpEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					HttpPost postMethod = new HttpPost(url);
					postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("YOUR_ALLTALK_SALT"
							+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
					postMethod.setEntity(httpEntity);
					HttpResponse resp = httpClient.execute(postMethod);
					Log.i("xyz", "xyz code========== "
							+ resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						SPUtil.writeString(LoginActivity.this, "loginother",
								"true");
						HttpEntity entity = resp.getEntity();

						String loginInfoStr = EntityUtils.toString(entity);
						System.out.println("json===========" + loginInfoStr);
						JSONObject jsonObject = new JSONObject(loginInfoStr);
						String encryptedPassword = jsonObject.getString("task");
						String password = DesIosAndAndroid.decryptDES(encryptedPassword,
								thridId);
						thridIdString = thridId;
						passwordString = password;
						third_password = password;
						login(thridIdString, passwordString);
					} else {
						mHandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Last openid passed to login by login_other; it is not read anywhere else.
	 */
	private String thridIdString;
}
