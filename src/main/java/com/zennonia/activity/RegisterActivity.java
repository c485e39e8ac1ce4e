/*
 * Drives phone-number sign-up in two network steps, each run on its own worker thread: one asks
 * the server to send a verification code, the other checks the code that was typed in. Both build
 * a POST from URLConstants with an "allTalk" header that is derived from the day of the year, and
 * read a JSON "code" field from the reply. Results reach the UI as message numbers sent to
 * mHandler, which shows toasts on the main thread. The entered number is saved under
 * "PHONE_NUMBER" in private preferences before SetPwdActivity opens. A 60-second TimeCount locks
 * the get-code button while it runs.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.Md5;
import com.zennonia.utils.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView iv_brand_back;
	private Button registernext;
	private TextView tv_brand_title;
	private String phoneNumber;
	private EditText edt_phoneNumber;
	private EditText code;
	private TextView tv_getCode;
	private TextView tv_xieyi;
	private int count=59;//倒数
	private SharedPreferences mPrefrence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Preferences file and key are both named "PHONE_NUMBER"; both network methods write the
		// entered number here.
		mPrefrence = getSharedPreferences("PHONE_NUMBER",Context.MODE_PRIVATE);
		initData();
		// Built after initData, so the get-code click can start it: 60000 ms total with a tick
		// each 1000 ms.
		timer = new TimeCount(60000, 1000);
	}
	private void initData() {
		iv_brand_back = (ImageView) findViewById(R.id.iv_brand_back);
		tv_getCode = (TextView) findViewById(R.id.tv_getCode);//获取验证码
		tv_brand_title = (TextView) findViewById(R.id.tv_brand_title);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyiTip);
		tv_brand_title.setText("注册帐号");
		registernext = (Button) findViewById(R.id.registernext);
		edt_phoneNumber = (EditText) findViewById(R.id.edt_phoneNumber);
		code = (EditText) findViewById(R.id.code);
		iv_brand_back.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		registernext.setOnClickListener(this);
		tv_getCode.setOnClickListener(this); 
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_brand_back:
			CommonUtils.startActivity(getApplicationContext(), LoginActivity.class);
			finish();
			break;
		case R.id.tv_getCode:
					// Both checks use the untrimmed text, while regist trims it. So "138 0000 000"
					// (11 chars with spaces) passes here but is sent as a shorter number.
					if (TextUtils.isEmpty(edt_phoneNumber.getText().toString())) {
						Toast.makeText(this, "请先输入手机号码",
								Toast.LENGTH_LONG).show();
					}else if(edt_phoneNumber.getText().toString().length()!=11){
						Toast.makeText(this, "手机号码输入错误,请检查后再次输入",
								Toast.LENGTH_LONG).show();
					}else{
						// The countdown starts before the request, so the button stays locked for
						// 60 s even when the request fails or returns no known code.
						timer.start();
						new Thread(new Runnable() {
							public void run() {
								regist();
							}
						}).start();
					}
			break;
		case R.id.registernext:
			// No local check here: an empty code or number is still sent, and the server's reply
			// decides.
			new Thread(new Runnable() {
				public void run() {
					checkCode();
				}
			}).start();
			break;
		case R.id.tv_xieyiTip:
			Intent xiyiIntent = new Intent(this, XieYiActivity.class);
			startActivity(xiyiIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验验证码
	 */
	private void checkCode() {
		String codeTxt = code.getText().toString().trim();
		phoneNumber = edt_phoneNumber.getText().toString().trim();
		String urlStr = URLConstants.checkCode(phoneNumber, codeTxt);
		HttpClient client = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(urlStr);
		// Header value: MD5 of the constant joined with the day of the year (1–366), turned to
		// bytes and Base64-encoded. It changes once a day on the device's clock.
		postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("YOUR_ALLTALK_SALT"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
		try {
			HttpResponse resp = client.execute(postMethod);
			System.out.println("--------------"+resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				System.out.println(json);
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Only code 200 moves on. Any other code toasts "wrong code" via message 1; a
					// non-200 HTTP status, bad JSON or an IO error is only printed.
					if(jsonObj.getInt("code")==200){
						SharedPreferences.Editor editor = mPrefrence.edit();
						editor.putString("PHONE_NUMBER", phoneNumber).commit();
						// Started from the worker thread with the application context; this
						// activity is not finished and stays below.
						CommonUtils.startActivity(getApplicationContext(), SetPwdActivity.class);
					}else{
						mHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取验证码
	 */
	private void regist() {
		phoneNumber = edt_phoneNumber.getText().toString().trim();
		// Fixed value "1", passed with the device's local IP address into the sign-up URL.
		String style = "1";
		String mobileIp=NetWorkUtils.getLocalIpAddress(this);
		String urlStr = URLConstants.regist(phoneNumber, style, mobileIp);
		HttpClient client = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(urlStr);
		postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("YOUR_ALLTALK_SALT"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
		try {
			HttpResponse resp = client.execute(postMethod);
			System.out.println("注册====="+resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				try {
					JSONObject jsonObj = new JSONObject(json);
					int code = jsonObj.getInt("code");
					// 200 shows "code sent", 203 "already registered", 207 "daily request limit
					// passed". Any other code shows nothing.
					if(code==200){
						mHandler.sendEmptyMessage(2);
					}
					if(code==203){
						mHandler.sendEmptyMessage(3);
					}
					if(code==207){
						mHandler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for every HTTP 200 reply, even when the JSON fails to parse or the code is
				// 203 or 207.
				SharedPreferences.Editor editor = mPrefrence.edit();
				editor.putString("PHONE_NUMBER", phoneNumber).commit();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			tv_getCode.setText("获取验证码");
			tv_getCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division of the remaining time: 45300 ms shows "45s". The button is disabled
			// again on each tick.
			tv_getCode.setText(millisUntilFinished / 1000+"s");
			tv_getCode.setClickable(false);
		}
	}

	//=======================android  物理返回健 监听 ================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key opens the login screen and closes this one; the super result is still
			// returned.
			CommonUtils.startActivity(RegisterActivity.this, LoginActivity.class);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private TimeCount timer;//时间监听
	/**
	 * Created with the activity on the main thread, so the toasts that the worker threads ask for
	 * by number run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(RegisterActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(RegisterActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(RegisterActivity.this, "该用户已经注册，请直接登陆！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(RegisterActivity.this, "今日验证码请求已超过5条", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();			
		// Page start and resume calls are paired with the end and pause calls in onPause for the
		// analytics library.
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();			
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);   
	}
	
}
