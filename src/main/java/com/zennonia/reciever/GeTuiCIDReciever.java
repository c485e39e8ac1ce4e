/*
 * Handles broadcasts from the push service: action 10002 delivers a client id that is saved and
 * uploaded, and action 10001 delivers a payload that may trigger a fresh login, force a logout or
 * announce an incoming call. Network calls run on new threads and share state with the main thread
 * through fields such as cid and the accept* call details. For calls, parserData fills those
 * fields first. Then queryPhone checks the call with the server and, on HTTP 200, posts to
 * mHandler, which opens ChatRoom unless the same room was pushed within 20 seconds. Credentials,
 * cookie, key and ids live in SPUtil preferences.
 */
package com.zennonia.reciever;

import Decoder.BASE64Encoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zennonia.activity.LoginActivity;
import com.zennonia.call.ChatRoom;
import com.zennonia.constant.URLConstants;
import com.zennonia.db.SQLiteHelper;
import com.zennonia.domain.LoginInfo;
import com.zennonia.domain.LoginSet;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiCIDReciever extends BroadcastReceiver {

	private String cid;
	private SQLiteHelper util;
	private Context context;
	public static StringBuilder payloadData = new StringBuilder();
	private int acceptRoom;
	private String acceptIsContract;
	private String acceptAuthor;
	private String callSatus;
	private int acceptPhoneId;
	private int acceptId;
	private String acceptName;
	private String acceptUrl;
	private String anchorId;
	String idStr;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so this line requires every
		// broadcast handled here to have extras.
		switch (bundle.getInt("action")) {
		// client id assigned by the push service
		case 10002:
			cid = bundle.getString("clientid");
			// The cid is saved before upload so that login can later send it as its cid form
			// field.
			SPUtil.writeString(context, "cid", cid);
			// Network I/O is moved off the main thread, where Android forbids it; upCID reads the
			// cid field set just above.
			new Thread(new Runnable() {
				@Override
				public void run() {
					upCID();
				}
			}).start();
			break;
		// push payload received
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				String data = new String(payload);
				System.out.println("接受到了-===========" + data);
				// A payload containing reflesh logs in again with the saved credentials, and the
				// break leaves the switch, so queryPhone does not run for it.
				if(data.contains("reflesh")){
					new Thread(new Runnable() {
						@Override
						public void run() {
							login();
						}
					}).start();
					break;
				}else if(data.contains("remote")){
					Intent gointent = new Intent(context, LoginActivity.class);
					gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					gointent.putExtra("remote", "remote");
					SPUtil.writeString(context, "username", "");
					SPUtil.writeString(context, "password", "");
					SPUtil.writeString(context, "user_img", "");
					SPUtil.writeString(context, "user_img_net", "");
					SPUtil.writeString(context, "user_name", "");
					SPUtil.writeString(context, "user_phone", "");
					SPUtil.writeString(context, "user_lable", "");
					SPUtil.writeString(context, "user_sign", "");
					SPUtil.writeString(context, "login_name", "");
					SPUtil.writeString(context, "loginother", "false");
					context.startActivity(gointent);
				}
				// Payloads under 100 characters end handling here, and longer ones are parsed as
				// call JSON. A null payload skips both and goes straight to queryPhone.
				if ( data.length() < 100) {
					return;
				} else {
					System.out.println("接受到了222222222-===========" + data);
					parserData(data);
				}
			}
			// queryPhone uses acceptPhoneId, and mHandler uses the other accept* fields, as
			// parserData set them, so this must start after parsing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					queryPhone();
				}
			}).start();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Sends the saved key and the current cid to the upCID URL for the saved user id, with the
	 * saved cookie and the daily allTalk header. The response body is only printed, and exceptions
	 * are printed and dropped.
	 */
	private void upCID() {
		String id = SPUtil.readString(context, "id", "-1");
		String cookie = SPUtil.readString(context, "Cookies", "-1");
		String key = SPUtil.readString(context, "key", "-1");
		if (id != "-1") {
			String url = URLConstants.upCID(id, 0);
			System.out.println("id======" + id);
			HttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
			try {
				HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				HttpPost postMethod = new HttpPost(url);
				// allTalk is the Base64 of the MD5 of a fixed string followed by the current day
				// of the year, so on day 45 the digest input ends in 45 and the header value
				// changes each day; every request in this document builds it the same way.
				postMethod.setHeader(
						"allTalk",
						new BASE64Encoder().encode(Md5.MD5(
								"ALLTALK_SALT_PLACEHOLDER"+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
								.getBytes()));
				postMethod.setHeader("Cookie", cookie);
				postMethod.setEntity(entity);
				HttpResponse resp = client.execute(postMethod);
				System.out.println("CODE--------》"+resp.getStatusLine().getStatusCode());
				if (resp.getStatusLine().getStatusCode() == 200) {
					System.out.println("CID--------》"+EntityUtils.toString(resp.getEntity()));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the call details from the payload JSON into fields for queryPhone and mHandler.
	 * getString and getInt throw on a missing key, so fields read before that key take new values
	 * while later ones keep what they held; the exception is only printed.
	 */
	private void parserData(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			acceptAuthor = obj.getString("acceptAuthor");
			acceptId = obj.getInt("acceptId");
			acceptIsContract = obj.getString("acceptIsContract");
			acceptName = obj.getString("acceptName");
			acceptPhoneId = obj.getInt("acceptPhoneId");
			acceptRoom = obj.getInt("acceptRoom");
			acceptUrl = obj.getString("acceptUrl");
			callSatus  = obj.getString("callSatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These connection values are forwarded to ChatRoom as the IP, Port, AppID and Sign extras.
	 */
	private String mStrTestIP = "";
	private int mNTestPort = 0;
	int mNEnv = 0;
	int mNEnvAPP = 0;
	int mNAPPID = 0;
	byte[] mSzTestSignkey = new byte[0];
	/**
	 * Asks the server about the call identified by the saved uid, the pushed acceptPhoneId and the
	 * saved id, posting only the key. Only the status code is used: on 200 an empty message 0 goes
	 * to mHandler, while any other code or an I/O failure opens no call screen.
	 */
	private void queryPhone() {
		String uid = SPUtil.readString(context, "uid", "-1");
		String cookie = SPUtil.readString(context, "Cookies", "-1");
		String key = SPUtil.readString(context, "key", "-1");
		String url = URLConstants.queryCall(uid,acceptPhoneId+"",
				SPUtil.readString(context, "id", ""));
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", key));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8");
			HttpPost postMethod = new HttpPost(url);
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
			postMethod.setEntity(entity);
			HttpResponse resp = client.execute(postMethod);
			if (resp.getStatusLine().getStatusCode() == 200) {
				mHandler.sendEmptyMessage(0);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created when the receiver is constructed, so it is bound to that thread's looper, and
	 * handleMessage runs there rather than on the worker thread that posts to it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
					// skip a repeated push for the same room within 20 seconds
					if(System.currentTimeMillis()-Long.parseLong(SPUtil.readString(context, "PUSHTIME", "0"))>20*1000 || acceptRoom != SPUtil.readInt(context, "PUSHROOMKEY",-1)){
						System.out.println("次數=============");
						Intent callIntent = new Intent(context,ChatRoom.class);
						callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						callIntent.putExtra("ID", acceptId+"");
						callIntent.putExtra("Name", acceptName);
						callIntent.putExtra("Roomkey", acceptRoom);
						callIntent.putExtra("acceptPhoneId", acceptPhoneId);
						callIntent.putExtra("acceptUrl", acceptUrl);
						callIntent.putExtra("acceptAuthor", acceptAuthor);
						callIntent.putExtra("IP", mStrTestIP);
						callIntent.putExtra("Port", mNTestPort);
						callIntent.putExtra("AppID", mNAPPID);
						callIntent.putExtra("Sign", mSzTestSignkey);
						callIntent.putExtra("jieting", true);
						// Time and room are saved only when a call screen is actually opened, so
						// skipped pushes do not extend the 20-second window.
						long time = System.currentTimeMillis();
						SPUtil.writeString(context, "PUSHTIME", time+"");
						SPUtil.writeInt(context, "PUSHROOMKEY",acceptRoom);
						context.startActivity(callIntent);
						SPUtil.wakeUpAndUnlock(context);
					}
					break;
			}
		}
	};
	
	
	/**
	 * Logs in again with the saved username and password, sending the password through
	 * DesIosAndAndroid.encryptDES together with the username, plus a deviceSign of 0 and the saved
	 * cid. No cookie is sent. On 200 it stores the new session cookie and hands the body to
	 * parserLoginInfo, whose return value is ignored here.
	 */
	private void login() {
		String pwd = DesIosAndAndroid.encryptDES(
				SPUtil.readString(context, "password", ""),
				SPUtil.readString(context, "username", ""));

		System.out.println("name========"+SPUtil.readString(context, "username", ""));
		System.out.println("cid========"+SPUtil.readString(context, "cid", ""));
		String urlStr = URLConstants.login( SPUtil
				.readString(context, "username", ""));
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair attr_pwd = new BasicNameValuePair("pass", pwd);
		NameValuePair attr_deviceSign = new BasicNameValuePair("deviceSign",
				"0");
		NameValuePair attr_cidT = new BasicNameValuePair("cid",
				SPUtil.readString(context, "cid", ""));
		params.add(attr_pwd);
		params.add(attr_deviceSign);
		params.add(attr_cidT);
		try {
			HttpEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			postMethod.setHeader(
					"allTalk",
					new BASE64Encoder().encode(Md5.MD5(
							"ALLTALK_SALT_PLACEHOLDER"
									+ Calendar.getInstance().get(
											Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setEntity(formEntity);

			HttpResponse resp = client.execute(postMethod);
			System.out.println("广播code==========" + resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				// Only the first Set-Cookie header is kept, cut at its first semicolon: sid=abc;
				// Path=/ is stored as sid=abc. With no such header, headers[0] throws
				// ArrayIndexOutOfBoundsException, caught below, and the body is not parsed.
				Header[] headers = resp.getHeaders("Set-Cookie");
				postMethod.setHeader("Cookie", headers[0].getValue().split(";")[0]);
				SPUtil.writeString(context, "Cookies",headers[0].getValue().split(";")[0]);
				String loginInfoStr = EntityUtils.toString(entity);
				System.out.println("广播data=========="+loginInfoStr);
				parserLoginInfo(loginInfoStr);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads every required field from the top-level object and its nested set object before
	 * writing anything. A single missing key therefore throws JSONException, nothing is stored and
	 * null is returned. On success it records the sign-in with MobclickAgent and saves key, uid,
	 * id, contract, huanXinId, isAccount and initNum of 1, which later requests read back through
	 * SPUtil.
	 */
	private LoginInfo parserLoginInfo(String loginInfoStr) {
		System.out.println("info=========" + loginInfoStr);
		LoginInfo info;
		try {
			JSONObject userObj = new JSONObject(loginInfoStr);
			int code = userObj.getInt("code");
			String contract = userObj.getString("contract");
			String huanxinName = userObj.getString("huanxinName");
			int id = userObj.getInt("id");
			boolean isAccount = userObj.getBoolean("isAccount");
			String key = userObj.getString("key");
			JSONObject setObj = userObj.getJSONObject("set");
			// set属性
			String aliAccount = setObj.getString("aliAccount");
			String aliName = setObj.getString("aliName");
			String setContract = setObj.getString("contract");
			int count = setObj.getInt("count");
			int setid = setObj.getInt("id");
			String label = setObj.getString("label");
			String setname = setObj.getString("name");
			String phone = setObj.getString("phone");
			String sign = setObj.getString("sign");
			String url = setObj.getString("url");
			LoginSet loginSet = new LoginSet(aliAccount, aliName, setContract,
					count, setid, label, setname, phone, sign, url);

			String uid = userObj.getString("uid");
			info = new LoginInfo(code, contract, huanxinName, setid, isAccount,
					key, loginSet, uid);
			MobclickAgent.onProfileSignIn(SPUtil.readString(context,
					"username", ""));
			SPUtil.writeString(context, "key", key);
			SPUtil.writeString(context, "uid", uid);
			SPUtil.writeString(context, "id", String.valueOf(id));
			SPUtil.writeString(context, "contract", contract);
			SPUtil.writeString(context, "huanXinId", huanxinName);
			SPUtil.writeBoolean(context, "isAccount", isAccount);
			SPUtil.writeInt(context, "initNum", 1);

		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}

		return info;
	}

}
