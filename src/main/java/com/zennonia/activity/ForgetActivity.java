/*
 * Lets a user who forgot the password prove ownership of a phone number with a texted code before
 * moving on to the password-setting screen. Tapping the code link checks the number, starts a
 * 60-second countdown that locks the link, and requests a code on a worker thread. Tapping finish
 * checks the entered code on another worker thread. Both requests send the same daily-changing
 * "allTalk" header, and their outcomes reach the user through Handler messages handled on the main
 * thread. A correct code saves the phone number in shared preferences under "PHONE_NUMBER" and
 * opens SetPwdActivity.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 忘记密码界面
 * 
 */
public class ForgetActivity extends Activity implements View.OnClickListener {

	private TextView tv_getCheckCode;
	private RelativeLayout rl_back;
	private ImageView iv_brand_back;
	private TextView tv_brand_title;
	private Button forgetfinish;
	private EditText edt_phoneNumber;//电话
	private EditText code;
	/**
	 * Countdown started by onClick; it rewrites the link text each second.
	 */
	private TimeCount timer;
	private String phoneNumber;//手机号
	/**
	 * Created while the activity is built on the main thread, so it runs on the main looper. The
	 * request threads send it what-values 1 to 4 to show toasts, and any other value is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				Toast.makeText(ForgetActivity.this, "验证码不正确", Toast.LENGTH_SHORT)
						.show();
				break;

			case 2:

				Toast.makeText(ForgetActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT)
						.show();
				break;

			case 3:
				Toast.makeText(ForgetActivity.this, "该用户不存在，请先注册！", Toast.LENGTH_SHORT).show();
				break;

			case 4:
				Toast.makeText(ForgetActivity.this, "今日验证码请求已超过5条",
						Toast.LENGTH_SHORT).show();
				break;

			default:

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgetpwd);
		iv_brand_back = (ImageView) findViewById(R.id.iv_brand_back);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_brand_title = (TextView) findViewById(R.id.tv_brand_title);
		tv_getCheckCode = (TextView) findViewById(R.id.tv_getCheckCode);
		forgetfinish = (Button) findViewById(R.id.forgetfinish);
		edt_phoneNumber = (EditText) findViewById(R.id.forgetnumberph);
		code = (EditText) findViewById(R.id.code);
		initData();
		// Total 60 seconds, ticking every 1 second.
		timer = new TimeCount(60000, 1000);// 构造CountDownTimer对象

	}

	private void initData() {

		tv_brand_title.setText("忘记密码");

		rl_back.setOnClickListener(this);
		forgetfinish.setOnClickListener(this);
		tv_getCheckCode.setOnClickListener(this);
	}

	/*** 内部类，计时器 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_getCheckCode.setText("获取验证码");
			tv_getCheckCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, e.g. 59000 ms left gives "59s". Clickable is turned off on
			// every tick, so the link stays locked until onFinish.
			tv_getCheckCode.setText(millisUntilFinished / 1000 + "s");
			tv_getCheckCode.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getCheckCode:

			// Empty input stops here, before any request or countdown.
			if(TextUtils.isEmpty(edt_phoneNumber.getText().toString())){
				Toast.makeText(this,"请先输入手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			// Only the length of the untrimmed text is checked, so any 11 characters pass. getCode
			// trims the text before building the URL.
			if(edt_phoneNumber.getText().toString().length()!=11){
				Toast.makeText(this,"手机号码输入错误,请检查后再次输入" , Toast.LENGTH_LONG).show();
				return;
			}
			// The countdown starts before the request and runs even if the request later fails, so
			// the link stays locked for the full minute.
			timer.start();// 开始计时
			// Network work runs off the main thread, and results come back only through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getCode();
				}
			}).start();
			break;

		case R.id.forgetfinish:

			// No input checks happen here. An empty code is sent as is, and a rejection shows the
			// wrong-code toast.
			new Thread(new Runnable() {
				@Override
				public void run() {

					checkCode();

				}
			}).start();

			break;
		case R.id.rl_back:
			
			// Back opens LoginActivity explicitly and closes this screen.
			CommonUtils.startActivity(getApplicationContext(), LoginActivity.class);
			finish();
			break;

		default:
			break;
		}

	}

	// 获取验证码
	private void getCode() {
		// Stored in the field as well as used for the request.
		phoneNumber = edt_phoneNumber.getText().toString().trim();
		String style = "2";
		String mobileIp= NetWorkUtils.getLocalIpAddress(this);
		String urlStr = URLConstants.regist(phoneNumber, style, mobileIp);
		HttpClient client = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(urlStr);
		// The header value is the MD5 of a fixed string followed by the device's current day of
		// the year, Base64-encoded, so it changes each day. For example, on day 45 the string is
		// hashed with "45" appended.
		postMethod.setHeader("allTalk",
				new BASE64Encoder().encode((Md5.MD5("ALLTALK_SECRET_PLACEHOLDER"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes())));
		HttpResponse resp;
		try {
			resp = client.execute(postMethod);
			System.out.println(resp.getStatusLine().getStatusCode());

			System.out.println("code========="
					+ resp.getStatusLine().getStatusCode());
			// A non-200 HTTP status, an unparsable body or a code other than 200, 203 or 207
			// produces no message, so the user sees only the countdown.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				try {
					JSONObject jobject = new JSONObject(json);
					int code = jobject.getInt("code");
					// Server code 200 means the code was sent, 203 means the user is unknown and
					// 207 means the daily request limit was reached. Each maps to one handler
					// message.
					if (code == 200) {
						mHandler.sendEmptyMessage(2);
					}
					if (code == 203) {
						mHandler.sendEmptyMessage(3);
					}
					if (code == 207) {
						mHandler.sendEmptyMessage(4);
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
	 * 验证验证码
	 */

	private void checkCode() {
		String codeTxt = code.getText().toString().trim();
		String PhoneNumber = edt_phoneNumber.getText().toString().trim();
		String urlStr = URLConstants.checkCode(PhoneNumber, codeTxt);
		HttpClient client = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(urlStr);
		postMethod.setHeader("allTalk",
				new BASE64Encoder().encode((Md5.MD5("ALLTALK_SECRET_PLACEHOLDER"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes())));
		HttpResponse resp;
		try {
			resp = client.execute(postMethod);

			// Both the HTTP status and the JSON "code" field must be 200, and either failing shows
			// the wrong-code message. Network and JSON exceptions are only printed, so they show
			// nothing.
			if (resp.getStatusLine().getStatusCode() == 200 && new JSONObject(EntityUtils.toString(resp.getEntity())).getInt("code") == 200) {
				// commit writes synchronously, so the number is stored before SetPwdActivity
				// starts.
				getSharedPreferences("PHONE_NUMBER", Context.MODE_PRIVATE).edit().putString("PHONE_NUMBER", PhoneNumber).commit();
				// Started and finished from the worker thread, with the application context passed
				// to CommonUtils.
				CommonUtils.startActivity(getApplicationContext(), SetPwdActivity.class);
				finish();
			} else {
				mHandler.sendEmptyMessage(1);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("ForgetActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetActivity");
		MobclickAgent.onPause(this);
	}
	

}
