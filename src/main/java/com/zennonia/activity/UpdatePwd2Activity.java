/*
 * Second step of changing a password: the user types the new password twice, and the confirm
 * button starts a thread that checks and sends it. The thread reads uid, cookie, key and username
 * through SPUtil and validates the two fields. It then DES-encrypts the password with the username
 * as key argument and posts it, with the key, to the URL from URLConstants.alertPwd. Validation
 * errors and failures go to mHandler as codes 0 to 3, so the toasts show on the main thread. A 200
 * reply opens the login screen and closes this one.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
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
 * 重新设置密码界面
 *
 */

public class UpdatePwd2Activity extends Activity implements View.OnClickListener {

	private EditText edt_pwd;
	private EditText edt_certainPwd;
	private Button btn_finish;
	private ImageView iv_brand_back;
	/**
	 * Reloaded through SPUtil on each confirm. uid, cookie and key default to "-1", and phone
	 * defaults to an empty string.
	 */
	private String uid;
	private String cookie;
	private String key;
	private String phone;

	/**
	 * Maps message codes to toasts on the main thread: 0 means empty password, 1 empty
	 * confirmation, 2 mismatch and 3 failed request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UpdatePwd2Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(UpdatePwd2Activity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(UpdatePwd2Activity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(UpdatePwd2Activity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd2);

		edt_pwd = (EditText) this.findViewById(R.id.setpwd);
		edt_certainPwd = (EditText) this.findViewById(R.id.setpwdag);
		btn_finish = (Button) this.findViewById(R.id.setconfirm);
		iv_brand_back = (ImageView) this.findViewById(R.id.iv_brand_back);

		btn_finish.setOnClickListener(this);
		iv_brand_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_brand_back:
			finish();
			break;
		case R.id.setconfirm:
			// Both validation and the request run on this new thread. The handler brings any
			// resulting toast back to the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					updatePwd();
				}
			}).start();
			break;
		default:
			break;
		}

	}

	/**
	 * 编辑修改密码请求
	 */
	private void updatePwd() {
		// The fields are trimmed, so input made only of spaces counts as empty.
		String pwd = edt_pwd.getText().toString().trim();
		String certainPwd = edt_certainPwd.getText().toString().trim();
		uid = SPUtil.readString(this, "uid", "-1");
		cookie = SPUtil.readString(this, "Cookies", "-1");
		key = SPUtil.readString(this, "key", "-1");
		// The stored username becomes the key argument for encrypting the new password.
		phone = SPUtil.readString(this, "username", "");
		// The checks run in order and the first failure wins. For example, "abc" with an empty
		// confirmation sends code 1 and stops.
		if (TextUtils.isEmpty(pwd)) {
			mHandler.sendEmptyMessage(0);
			return;
		}
		if (TextUtils.isEmpty(certainPwd)) {
			mHandler.sendEmptyMessage(1);
			return;
		}
		if (!pwd.equals(certainPwd)) {
			mHandler.sendEmptyMessage(2);
			return;
		}

		// uid goes into the URL. The form sends key first, then the encrypted password as passNew.
		String urlStr = URLConstants.alertPwd(uid);
		String upPwd = DesIosAndAndroid.encryptDES(pwd, phone);

		List<NameValuePair> params = new LinkedList<NameValuePair>();

		NameValuePair pwdParam = new BasicNameValuePair("passNew", upPwd);
		NameValuePair keyParam = new BasicNameValuePair("key", key);
		params.add(keyParam);
		params.add(pwdParam);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

			HttpPost postMethod = new HttpPost(urlStr);
			Calendar cal = Calendar.getInstance();
			// A daily header value: the fixed prefix plus the day of the year, hashed by Md5.MD5
			// and then Base64-encoded.
			String md5 = "YOUR_ALLTALK_SALT" + cal.get(Calendar.DAY_OF_YEAR);
			byte[] md5Byte = Md5.MD5(md5).getBytes();
			String base64 = new BASE64Encoder().encode(md5Byte);
			postMethod.setHeader("allTalk", base64);
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(formEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println(resp.getStatusLine().getStatusCode());
			// Only 200 counts as success. The body is printed but not inspected, and the user is
			// sent to the login screen.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				System.out.println(EntityUtils.toString(entity));
				CommonUtils.startActivity(getApplicationContext(), LoginActivity.class);
				this.finish();
			} else {
				// Non-200 replies and both caught exceptions below all show code 3.
				mHandler.sendEmptyMessage(3);
			}
		} catch (ClientProtocolException e) {
			mHandler.sendEmptyMessage(3);
			e.printStackTrace();
		} catch (IOException e) {
			mHandler.sendEmptyMessage(3);
			e.printStackTrace();
		}

	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdatePwd2Activity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdatePwd2Activity");
		MobclickAgent.onPause(this);
	}
}
