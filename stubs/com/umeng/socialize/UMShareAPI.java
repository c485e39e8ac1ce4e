// Stand-in for the social sign-in SDK: an installed client whose fixed test account of each platform authorises.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	/**
	 * This always reports the client as installed, while the SDK checks the device.
	 */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return true;
	}

	/**
	 * No real authorisation happens: each platform gets a fixed openid and token.
	 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		data.put("uid", openid(platform));
		data.put("access_token", "test_token");
		if (platform == SHARE_MEDIA.WEIXIN) {
			wx = data;
			wxListener = listener;
			// WeChat opens the app's own WXEntryActivity directly instead of the WeChat client.
			activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity"));
		} else
			answer(platform, 0, data, listener);
	}

	private static Map<String, String> wx;
	private static UMAuthListener wxListener;

	/** The WeChat client returns through the app's WXEntryActivity. */
	public static void wxReturn() {
		answer(SHARE_MEDIA.WEIXIN, 0, wx, wxListener);
	}

	/**
	 * These are fixed test profiles, not ones fetched from the platform.
	 */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		if (platform == SHARE_MEDIA.QQ) {
			data.put("screen_name", "QQ测试用户");
			data.put("profile_image_url", "http://example.com/qq_test.png");
		} else {
			data.put("nickname", "微信测试用户");
			data.put("headimgurl", "http://example.com/wx_test.png");
		}
		answer(platform, 2, data, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static String openid(SHARE_MEDIA platform) {
		return platform == SHARE_MEDIA.QQ ? "QQTESTOPENID0001" : "WXTESTOPENID0001";
	}

	private static void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, action, data);
			}
		});
	}
}
