/*
 * Network work and the blocking PayTask call run on worker threads, and each result returns to the
 * main thread through the handler before any toast or finish. The order id from the first request
 * is kept in a field because the confirmation request needs it later. uid, key and cookie are read
 * from preferences in onCreate and sent with both requests.
 */
package com.zennonia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.HttpRequestUtils;
import com.zennonia.utils.SPUtil;
import com.zennonia.wheel.listener.IBindCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值: 服务器下单, 交给支付宝支付, 支付成功后由服务器确认到账
 */
public class Alipay extends Activity implements View.OnClickListener, IBindCallBack {
	/**
	 * Message codes for the handler: PAY carries the payment outcome, and CHECKED means the server
	 * confirmed the payment.
	 */
	private static final int PAY = 0, CHECKED = 1;
	private EditText alipay_input;
	private String uid, key, cookie, orderId;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAY:
				// obj has three states: null when ordering failed, true when Alipay reported
				// success, false for any other status.
				onPayCallBack((Boolean) msg.obj);
				break;
			case CHECKED:
				Toast.makeText(Alipay.this, "充值成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		uid = SPUtil.readString(this, "uid", "");
		cookie = SPUtil.readString(this, "Cookies", "");
		key = SPUtil.readString(this, "key", "");
		String money = getIntent().getStringExtra("money");
		((TextView) findViewById(R.id.alipay_money)).setText("账户余额：" + (money != null ? money : SPUtil.readString(this, "money", "0")) + "元");
		alipay_input = (EditText) findViewById(R.id.alipay_input);
		findViewById(R.id.alipay_back).setOnClickListener(this);
		findViewById(R.id.alipay_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_back:
			finish();
			break;
		case R.id.alipay_pay:
			final String amount = alipay_input.getText().toString().trim();
			// The pattern allows whole numbers or up to two decimals. "10.5" passes, while
			// "10.555", ".5" and "1e3" are rejected. "0.00" matches the pattern but is rejected by
			// the <= 0 check.
			if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
				Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// The amount is captured as final before the thread starts, so later edits to the
			// field do not affect this payment.
			new Thread(new Runnable() {
				@Override
				public void run() {
					pay(amount);
				}
			}).start();
			break;
		}
	}

	private void pay(String amount) {
		String jsonStr = HttpRequestUtils.requestInternet(URLConstants.getOrder(uid), key, cookie,
				"money", amount, null, null, null, null, null);
		// Stays null when the order request fails or its response has no orderId.
		Boolean paid = null;
		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			try {
				orderId = new JSONObject(jsonStr).getString("orderId");
				// 9000 = 支付成功
				paid = new PayTask(this).pay(orderId, true).contains("resultStatus={9000}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// obtainMessage with a null obj still sends PAY, so a failed order reaches onPayCallBack
		// as null.
		handler.obtainMessage(PAY, paid).sendToTarget();
	}

	@Override
	public void onPayCallBack(Boolean aBoolean) {
		if (aBoolean == null) {
			Toast.makeText(this, "下单失败，请重试", Toast.LENGTH_SHORT).show();
		} else if (aBoolean) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The server confirms the stored orderId with the success status. Only a
					// successful response sends CHECKED; otherwise nothing is shown.
					if (HttpRequestUtils.isRequestSuccess(HttpRequestUtils.requestInternet(URLConstants.checkServer(),
							key, cookie, "orderId", orderId, "resultStatus", "9000", null, null, null))) {
						handler.sendEmptyMessage(CHECKED);
					}
				}
			}).start();
		} else {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
