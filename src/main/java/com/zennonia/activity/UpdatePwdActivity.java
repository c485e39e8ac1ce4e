/*
 * First step of changing a password: the user types the current password, which is compared with
 * the copy stored under "password" before anything is sent. On a match, a thread posts it to
 * URLConstants.certainOldPwd, DES-encrypted with the stored username as key argument, together
 * with the stored key. A 200 reply moves on to UpdatePwd2Activity and closes this screen. A local
 * mismatch or a non-200 reply sends code 0 to mHandler, which shows the same toast on the main
 * thread. Network exceptions are only printed.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 修改密码界面
 *
 */
public class UpdatePwdActivity extends Activity implements View.OnClickListener {

	private EditText edt_newpwd;
	private Button btn_next;
	/**
	 * The locally stored password, read again on each click. It is empty when none is saved.
	 */
	private String mypwd;
	private String uid;
	private String key;
	private String phone;
	private ImageView iv_brand_back;
	private String cookie;
	private RelativeLayout rl_setPedBack;

	/**
	 * Only code 0 shows a toast. That code is used both for a local mismatch and for a non-200
	 * server reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UpdatePwdActivity.this, "输入密码与原密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);

		edt_newpwd = (EditText) this.findViewById(R.id.edt_newpwd);
		iv_brand_back = (ImageView) this.findViewById(R.id.iv_brand_back);
		rl_setPedBack = (RelativeLayout) this.findViewById(R.id.rl_setPedBack);
		btn_next = (Button) this.findViewById(R.id.btn_next);

		btn_next.setOnClickListener(this);
		iv_brand_back.setOnClickListener(this);
		rl_setPedBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_brand_back:
		// The icon and the layout share one case, so either one closes the screen.
		case R.id.rl_setPedBack:
			finish();
			break;
		case R.id.btn_next:

			new Thread(new Runnable() {

				@Override
				public void run() {
					certainPwd();
				}
			}).start();
			break;
		default:
			break;
		}

	}

	/**
	 * 确认原密码
	 */
	private void certainPwd() {
		// The trimmed input is compared exactly. An empty field matches only when no password is
		// stored, since both sides are then empty strings.
		String pwd = edt_newpwd.getText().toString().trim();
		mypwd = SPUtil.readString(this, "password", "");
		// The server is asked only after this local check passes.
		if (!pwd.equals(mypwd)) {
			mHandler.sendEmptyMessage(0);
		} else {
			uid = SPUtil.readString(this, "uid", "-1");
			cookie = SPUtil.readString(this, "Cookies", "-1");
			key = SPUtil.readString(this, "key", "-1");
			phone = SPUtil.readString(this, "username", "");
			// uid goes into the URL. The form sends key first, then the encrypted password as
			// passPast.
			String urlStr = URLConstants.certainOldPwd(uid);
			System.out.println(urlStr);
			String upPwd = DesIosAndAndroid.encryptDES(pwd, phone);

			List<NameValuePair> params = new LinkedList<NameValuePair>();
			NameValuePair pwdParam = new BasicNameValuePair("passPast", upPwd);
			NameValuePair keyParam = new BasicNameValuePair("key", key);
			params.add(keyParam);
			params.add(pwdParam);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				HttpPost postMethod = new HttpPost(urlStr);
				Calendar cal = Calendar.getInstance();
				// Uses the same daily header as the other screens. For example, on day 200 the
				// hashed input is the fixed prefix followed by "200".
				String md5 = "YOUR_ALLTALK_SALT" + cal.get(Calendar.DAY_OF_YEAR);
				byte[] md5Byte = Md5.MD5(md5).getBytes();
				String base64 = new BASE64Encoder().encode(md5Byte);
				postMethod.setHeader("allTalk", base64);
				postMethod.setHeader("Cookie", cookie);
				postMethod.setEntity(formEntity);
				HttpResponse resp = client.execute(postMethod);
				System.out.println(resp.getStatusLine().getStatusCode());
				// A 200 reply is taken as confirmation of the old password. The body content is
				// not read before moving to the next step.
				if (resp.getStatusLine().getStatusCode() == 200) {
					resp.getEntity();
					CommonUtils.startActivity(getApplicationContext(), UpdatePwd2Activity.class);
					finish();
				} else {
					mHandler.sendEmptyMessage(0);
				}
			} catch (ClientProtocolException e) {
				// Network errors are only printed and no toast follows, so the screen stays as it
				// is.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdatePwdActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdatePwdActivity");
		MobclickAgent.onPause(this);
	}
}
