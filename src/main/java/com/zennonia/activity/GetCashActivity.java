/*
 * Lets the user withdraw an amount up to the balance passed in the "money" extra to the bound
 * account shown in clicktobind. An input watcher keeps the amount to two decimals and a proper
 * leading zero. The confirm tap checks the amount against the balance, a range and a minimum of 1.
 * A worker thread then posts a form with the stored key, cookie and daily "allTalk" header. A
 * server code of 200 goes through the handler, which opens GetCash_after with the account and
 * closes this screen. The bind row opens ZFBBindActivity, and the account is reloaded from
 * preferences when that screen returns.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 账户提现界面
 * 
 */
public class GetCashActivity extends Activity implements View.OnClickListener {
	private TextView accoutmoney;
	private EditText accouttxputmoney;//用户输入的提现金额
	private RelativeLayout accoutzhifubao;
	private TextView clicktobind;
	private RelativeLayout  rl_back_gashheader;
	private ImageView tixianaffirm, dark_iv_brand_back;
	private String value;
	/**
	 * Balance passed by the caller as a string; it is the upper limit for a withdrawal.
	 */
	private String intentMoney;
	private View view;
	/**
	 * Handler what-value that opens the success screen; what-value 1 shows the bind-account toast
	 * instead.
	 */
	private static final int INTENT = 0;

	/**
	 * Created on the main thread, so messages from the withdrawal thread are handled on the UI
	 * thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INTENT:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), GetCash_after.class);
				intent.putExtra("ACCOUNT", clicktobind.getText().toString().trim());
				startActivity(intent);
				finish();
				break;

			case 1:
				Toast.makeText(getApplicationContext(), "请绑定支付宝账号", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accoutwithdraw);
		intentMoney = getIntent().getStringExtra("money");
		// Kept in preferences under "intentMoney" as well as in the field.
		SPUtil.writeString(this, "intentMoney", intentMoney);
		accoutmoney = (TextView) findViewById(R.id.accoutmoney);
		clicktobind = (TextView) findViewById(R.id.clicktobind);

		// 加载账户金额
		accoutmoney.setText(SPUtil.readString(this, "money", ""));
		// 加载 支付宝账号
		String readString = SPUtil.readString(getApplicationContext(),
				"accoutnum", null);
		// With no stored account, clicktobind keeps its layout text, and withDrawMoney later tests
		// that text as a phone number or email.
		if (!TextUtils.isEmpty(readString)) {
			clicktobind.setText(readString);
		}

		view = LayoutInflater.from(this).inflate(R.layout.gashheader, null);
		TextView header_title = (TextView) view.findViewById(R.id.dark_tv_brand_title);
		header_title.setText("账户提现");
		// Replaces the stored "money" value set above. onResume runs after onCreate and sets the
		// stored value again.
		accoutmoney.setText(intentMoney);
		
		
		initView();

	}

	// 初始化view
	private void initView() {

		accoutzhifubao = (RelativeLayout) findViewById(R.id.accoutzhifubao);
		dark_iv_brand_back = (ImageView) view
				.findViewById(R.id.dark_iv_brand_back);
		tixianaffirm = (ImageView) findViewById(R.id.tixianaffirm);
		rl_back_gashheader = (RelativeLayout) findViewById(R.id.rl_back_gashheader);
		rl_back_gashheader.setOnClickListener(this);

		accouttxputmoney = (EditText) findViewById(R.id.accouttxputmoney);
		accouttxputmoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Caps input at two decimals. "12.345" has 3 digits after the dot at index 2, so
				// it is cut at index 2 + 3 and becomes "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						// setText fires this watcher again; the cut text passes every rule, so the
						// nested call changes nothing.
						accouttxputmoney.setText(s);
						accouttxputmoney.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					accouttxputmoney.setText(s);
					accouttxputmoney.setSelection(2);
				}

				// A leading zero must be followed by a dot: "05" is reset to "0", while "0.5"
				// stays.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						accouttxputmoney.setText(s.subSequence(0, 1));
						accouttxputmoney.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		dark_iv_brand_back.setOnClickListener(this);
		tixianaffirm.setOnClickListener(this);
		accoutzhifubao.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accoutzhifubao:
			// 跳转到支付宝绑定界面
			MobclickAgent.onEvent(this, "olreg_wdmx_bdzfb");
			SPUtil.readBoolean(getApplicationContext(), "isAccount", false);

			Intent intent = new Intent();
			intent.setClass(this, ZFBBindActivity.class);
			startActivityForResult(intent, 200);
			break;

		case R.id.tixianaffirm:
			MobclickAgent.onEvent(this, "olreg_wdmx_qrtx");
			final String txMoney = accouttxputmoney.getText().toString().trim();
			
			// Reloads the extra when the field is null.
			if(intentMoney==null){
				intentMoney = getIntent().getStringExtra("money");
			}
			
			
			// 判断输入的金额与后台返回的金额
			if(txMoney.length()<=0||!(Double.parseDouble(txMoney)<=Double.parseDouble(intentMoney))){
				MobclickAgent.onEvent(this, "olreg_wdmx_txcwje");
				Toast.makeText(getApplicationContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
	 			return;
			}
			final double doubleMoney = Double.parseDouble(txMoney);
		 
			// The allowed range is above 0 and at most 100000000.
			if(0<doubleMoney&&doubleMoney<=100000000){
				MobclickAgent.onEvent(this, "olreg_wdmx_txyxje");
				//账户提现金额
				 int first = Integer.parseInt(txMoney.substring(0,1))-1;// 首位为0表示不足1元
				 if(first<0){ 
					 Toast.makeText(this, "体现金额最少为1元", Toast.LENGTH_SHORT).show();
				 }else{
					 // Runs the request on a worker thread; the flow continues in withDrawMoney
					 // and then the handler.
					 withDraw(doubleMoney);//直接提现
				 }
			}else{
				MobclickAgent.onEvent(this, "olreg_wdmx_txcwje");
				Toast.makeText(getApplicationContext(), "请输入合适的金额", Toast.LENGTH_SHORT).show();
				return;
			}
			
			break;

		case R.id.dark_iv_brand_back:
			finish();
			break;
		case R.id.rl_back_gashheader:
			finish();
			break;

		default:

			break;
		}

	}

	/**
	 * Ignores the request code, result code and data, so any return refreshes the account text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the bind screen stores the bound account as "accoutnum"
		String readString = SPUtil.readString(getApplicationContext(), "accoutnum", null);
		if (!TextUtils.isEmpty(readString)) {
			clicktobind.setText(readString);
		}
	}
	
	// 账户提现
	private void withDraw(final double doubleMoney) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				withDrawMoney(doubleMoney);
			}
		}).start();
	}

	// 账户提现
	@SuppressWarnings("deprecation")
	private void withDrawMoney(double doubleMoney) {

		// The bound account text must match a mobile number or an email; otherwise what-value 1
		// asks the user to bind an account.
		if (!isMobileNO(clicktobind.getText().toString())
				&& !isEmail(clicktobind.getText().toString())) {
			handler.sendEmptyMessage(1);
			return;
		} else {
			// Proceeds only when the displayed balance text has at least 2 characters, e.g. "5"
			// stops silently while "5.0" continues.
			if (accoutmoney.getText().toString().length() >= 2) {

				// The uid from preferences goes into the URL, with "-1" used when none is stored.
				String urlStr = URLConstants
						.withDraw(SPUtil.readString(getApplicationContext(),
								"uid", "-1"));
				String cookie = SPUtil.readString(getApplicationContext(),
						"Cookies", "-1");
				System.out.println("withDraw访问地址  " + urlStr);
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				NameValuePair pair = new BasicNameValuePair("key", SPUtil
						.readString(getApplicationContext(), "key", "-1"));
				// Uses String.valueOf of the double, so an input of "10" is sent as "10.0".
				NameValuePair pair2 = new BasicNameValuePair("money",
						String.valueOf(doubleMoney));
				params.add(pair);
				params.add(pair2);

				System.out.println("parms----" + pair2.toString());
				UrlEncodedFormEntity keyEntity;
				try {
					// UTF-8 form body holding the stored key and the amount.
					keyEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					HttpPost mPost = new HttpPost(urlStr);
					mPost.setHeader(
							"allTalk",
							new BASE64Encoder().encode(
									(Md5.MD5("ALLTALK_SECRET_PLACEHOLDER"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes())));
					// Session cookie from preferences, "-1" when none is stored.
					mPost.setHeader("Cookie", cookie);
					mPost.setEntity(keyEntity);
					HttpResponse resp = client.execute(mPost);
					System.out.println("sendConn----------------->"
							+ resp.getStatusLine().getStatusCode());

					if (resp.getStatusLine().getStatusCode() == 200) {

						HttpEntity entity = resp.getEntity();
						String json = EntityUtils.toString(entity);
						System.out.println("withDraw---" + json);
						// Only a JSON code of 200 moves on. Other codes, HTTP statuses and
						// exceptions give the user no message.
						if (new JSONObject(json).getInt("code") == 200) {
							handler.sendEmptyMessage(INTENT);

							MobclickAgent.onEvent(this, "olreg_wdmx_txcg");
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * 验证手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Whole-string match for 11 digits starting with 1. The next digits must be 4 then 5 or 7,
		// 3 then any digit, 5 then anything but 4, 7 then 0, 1 or 6 to 8, or 8 then any digit. For
		// example, "13812345678" matches and "15412345678" does not.
		Pattern p = Pattern
				.compile("^1(4[57]|3[0-9]|5([0-3]|[5-9])|7([0-1]|[6-8])|8[0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();

	}

	/**
	 * 验证邮箱匹配
	 */
	public static boolean isEmail(String strEmail) {

		String strPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetCashActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// Refreshes the balance from the stored "money" value each time the screen shows.
		if (accoutmoney != null) {
			accoutmoney.setText(SPUtil.readString(this, "money", ""));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCashActivity");
		MobclickAgent.onPause(this);
	}

}
