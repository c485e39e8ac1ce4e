// Stand-in for the social sign-in SDK's settings.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
	public static Dialog dialog;
}
