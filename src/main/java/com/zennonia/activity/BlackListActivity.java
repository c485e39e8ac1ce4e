/*
 * The blacklist is fetched on a worker thread. Message 0 then rebuilds the adapter on the main
 * thread and records the remaining count as the activity result. The handler is also passed to
 * BlackListAdapter: messages 1 and 2 show or hide the remove button, and 3 replaces idList with
 * the ids chosen for removal.
 */
package com.zennonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zennonia.R;
import com.zennonia.adapter.BlackListAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.BlackListData;
import com.zennonia.utils.HttpRequestUtils;
import com.zennonia.utils.ParserDataUtils;
import com.zennonia.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单: 点选用户后移除, 返回剩余人数"num"
 */
public class BlackListActivity extends Activity implements View.OnClickListener {
	private ListView blacklist_lv;
	private View blacklist_remove;
	private List<BlackListData> blackList;
	/**
	 * Starts empty, so pressing remove before any selection sends an empty ids string.
	 */
	private List<String> idList = new ArrayList<String>();
	private String uid, key, cookie;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The remove button is hidden after each reload, but idList is kept as it was.
				blacklist_remove.setVisibility(View.GONE);
				blacklist_lv.setAdapter(new BlackListAdapter(BlackListActivity.this, blackList, mHandler));
				// The result is reset on every reload, so the caller receives the size from the
				// most recent load.
				setResult(RESULT_OK, new Intent().putExtra("num", blackList.size()));
				break;
			case 1:
				blacklist_remove.setVisibility(View.VISIBLE);
				break;
			case 2:
				blacklist_remove.setVisibility(View.GONE);
				break;
			case 3:
				// Replaces the whole selection rather than adding to it.
				idList = (List<String>) msg.obj;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		uid = SPUtil.readString(this, "uid", "");
		cookie = SPUtil.readString(this, "Cookies", "");
		key = SPUtil.readString(this, "key", "");
		blacklist_lv = (ListView) findViewById(R.id.blacklist_lv);
		blacklist_remove = findViewById(R.id.blacklist_remove);
		blacklist_remove.setOnClickListener(this);
		findViewById(R.id.blacklist_back).setOnClickListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getBlackListData();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blacklist_back:
			finish();
			break;
		case R.id.blacklist_remove:
			// Ids are joined with commas on the main thread before the request starts; ["3","7"]
			// becomes "3,7".
			final String ids = TextUtils.join(",", idList);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String jsonStr = HttpRequestUtils.requestInternet(URLConstants.deletionByQuery(uid),
							key, cookie, "ids", ids, null, null, null, null, null);
					if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
						// The list is reloaded from the server after a delete instead of being
						// edited locally, so the screen shows the server's state.
						getBlackListData();
					}
				}
			}).start();
			break;
		}
	}

	private void getBlackListData() {
		String jsonStr = HttpRequestUtils.requestInternet(URLConstants.checkBlackList(uid, 1),
				key, cookie, null, null, null, null, null, null, null);
		// On failure no message is sent, so the list and the result keep their previous values.
		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			blackList = ParserDataUtils.parserBlackData(jsonStr);
			mHandler.sendEmptyMessage(0);
		}
	}
}
