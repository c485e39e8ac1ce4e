/*
 * Lets the user choose a password. The two fields are checked on the main thread. A background
 * thread then DES-encrypts the password, with the phone number saved under "PHONE_NUMBER" as the
 * key argument, and posts it to the server. A 200 reply opens the login screen and closes this
 * one. A non-200 status or an IOException posts to mHandler, which shows a failure toast on the
 * main thread. onClick writes pwd and certainPwd before the thread starts, and certainPwd() reads
 * them, so the click must set them first.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.Md5;
import com.umeng.analytics.MobclickAgent;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 设置密码界面
 *
 */
public class SetPwdActivity extends Activity implements View.OnClickListener{
	private EditText edt_pwd;
	private EditText edt_certainPwd;
	private Button setconfirm;
	/**
	 * The trimmed text of the first field, stored on a confirm click. The worker thread encrypts
	 * this field, not the current text box.
	 */
	private String pwd;
	private String certainPwd;
	private ImageView iv_back;
	private TextView tv_brand_title;
	/**
	 * Opened in onCreate on the "PHONE_NUMBER" preferences file. certainPwd() reads the number
	 * under the same key and defaults to an empty string.
	 */
	private SharedPreferences mPrefrence;
	/**
	 * Created on the main thread, so its toast runs there even when the request thread sends the
	 * message. Every message shows the same failure text, whatever its what value.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(SetPwdActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpwd);
		// This must be set before any click, because the request thread reads the phone number
		// from it.
		mPrefrence = getSharedPreferences("PHONE_NUMBER", Context.MODE_PRIVATE);
		initData();
	}

	private void initData() {
		iv_back = (ImageView) this.findViewById(R.id.iv_brand_back);
		tv_brand_title = (TextView)this.findViewById(R.id.tv_brand_title);
		edt_pwd = (EditText) this.findViewById(R.id.setpwd);
		edt_certainPwd = (EditText) this.findViewById(R.id.setpwdag);
		setconfirm = (Button) this.findViewById(R.id.setconfirm);
		
		tv_brand_title.setText("设置密码");
		
		iv_back.setOnClickListener(this);
		setconfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_brand_back:
			// Back starts the registration screen through CommonUtils. It does not finish this
			// one.
			CommonUtils.startActivity(getApplicationContext(), RegisterActivity.class);
			break;
		case R.id.setconfirm:
			// Both values are trimmed, so input made only of spaces counts as empty.
			pwd = edt_pwd.getText().toString().trim();
			certainPwd = edt_certainPwd.getText().toString().trim();
			
			// The checks run in order, and each failure breaks out of the switch, so only the
			// first problem is shown and no request starts. For example, "abc" and "abd" pass both
			// empty checks and stop at the mismatch.
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(certainPwd)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else if (!pwd.equals(certainPwd)) {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			// The HTTP call blocks, so it runs on a new thread. The analytics event below is sent
			// as soon as the thread starts, not when the request succeeds.
			new Thread(new Runnable() {
				public void run() {
					certainPwd();
				}
			}).start();
			// 友盟统计页面点击量
			MobclickAgent.onEvent(this, "olreg_zc_wc");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加密密码,上传服务器确认密码
	 */
	private void certainPwd() {
		// When no number was saved this is an empty string, and that value then feeds both the URL
		// and the encryption key.
		String phoneNumber = mPrefrence.getString("PHONE_NUMBER", "");
		String urlStr = URLConstants.certainPwd(phoneNumber);
		
		String upPwd = DesIosAndAndroid.encryptDES(pwd, phoneNumber);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair pwdParam = new BasicNameValuePair("pass", upPwd);
		params.add(pwdParam);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

			HttpPost postMethod = new HttpPost(urlStr);
			Calendar cal = Calendar.getInstance();  
	        // The header changes daily. It is built from the fixed prefix plus the day of the year
	        // (1 to 366), hashed by Md5.MD5, turned into bytes with the default charset, then
	        // Base64-encoded. For example, on day 45 the hashed input ends in "45".
	        String md5 = "YOUR_ALLTALK_SALT" +cal.get(Calendar.DAY_OF_YEAR);  
	        byte[] md5Byte = Md5.MD5(md5).getBytes();  
	        String base64 = new BASE64Encoder().encode(md5Byte); 
			postMethod.setHeader("allTalk",base64);
			postMethod.setEntity(formEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println("code==========" + resp.getStatusLine().getStatusCode());
			// Only status 200 counts as success. The body is printed but not checked.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				System.out.println(EntityUtils.toString(entity));
				// Starts the login screen and finishes this one, so back does not return here.
				CommonUtils.startActivity(getApplicationContext(), LoginActivity.class);
				this.finish();
			} else {
				// Non-200 replies go through the handler because the toast has to be shown on the
				// main thread.
				mHandler.sendEmptyMessage(0);
			}
		} catch (ClientProtocolException e) {
			mHandler.sendEmptyMessage(0);
			e.printStackTrace();
		} catch (IOException e) {
			mHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetPwdActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetPwdActivity");
		MobclickAgent.onPause(this);
	}
}
