// Stand-in for the social sign-in SDK's WeChat callback screen: hands the WeChat client's answer back to the app.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMShareAPI.wxReturn();
		finish();
	}
}
