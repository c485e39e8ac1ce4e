package com.zennonia.pulltorefresh;

import android.content.Context;

import com.zennonia.utils.SPUtil;

/**
 * Keeps the text of the last refresh time in the preferences.
 */
public class RefreshTime {
	private static final String KEY = "refresh_time";

	public static String getRefreshTime(Context context) {
		return SPUtil.readString(context, KEY, "");
	}

	public static void setRefreshTime(Context context, String time) {
		SPUtil.writeString(context, KEY, time);
	}
}
