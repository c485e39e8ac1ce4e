// Stand-in for the chat UI module's controller: holds the user profile provider.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
	private static final EaseUI instance = new EaseUI();
	private EaseUserProfileProvider userProvider;

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username, int position);
	}

	public static EaseUI getInstance() {
		return instance;
	}

	/**
	 * This does nothing here, while the real init also starts the chat SDK.
	 */
	public void init(Context context) {
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}
}
