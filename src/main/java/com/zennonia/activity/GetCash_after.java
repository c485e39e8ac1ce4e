/*
 * Shows the withdrawal success screen with the account string that GetCashActivity passes under
 * the "ACCOUNT" extra, and closes when the back area is tapped.
 */
package com.zennonia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennonia.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 提现成功界面
 * 
 */
public class GetCash_after extends Activity {
	private ImageView iv_brand_back;
	private RelativeLayout rl_back;
	private TextView tv_zhifubao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.accouttxsuccess);
		// Despite the local name, this holds the account text, not an amount.
		String money = getIntent().getStringExtra("ACCOUNT");

		tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		iv_brand_back = (ImageView) findViewById(R.id.iv_brand_back);
		// Only the surrounding rl_back handles the back tap.
		iv_brand_back.setClickable(false);
		tv_zhifubao.setText(money);

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetCash_after"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCash_after");
		MobclickAgent.onPause(this);
	}

}
