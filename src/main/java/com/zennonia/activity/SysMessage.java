/*
 * Shows the user's system messages in a pull-to-refresh list. loadData() runs on background
 * threads. It posts a form with the stored key and the page counter pagerNum, parses the JSON
 * reply with Gson into SystemMsg, and hands the page to handler. The handler appends the page to
 * messages on the main thread and refreshes the adapter. The adapter is built once over messages,
 * so the list grows page by page. Pull-down only redraws the list after two seconds. Pull-up
 * raises pagerNum, loads that page, and steps the counter back if the load fails.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.zennonia.R;
import com.zennonia.adapter.SystemMsgAdatpter;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.SystemMsg;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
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
import org.apache.http.util.EntityUtils;

public class SysMessage extends Activity implements View.OnClickListener {

	private ListView sysmsg_lv;
	private XRefreshView sysmsgcontent_refresh;
	/**
	 * Held only in memory. It starts at 0 for each new activity and is set after a pull-down
	 * refresh finishes.
	 */
	private long lastRefreshTime;
	/**
	 * The adapter's list. Only handler changes it, on the main thread, with a notify after each
	 * change.
	 */
	private List<com.zennonia.domain.Message> messages = new ArrayList<com.zennonia.domain.Message>();
	private SystemMsgAdatpter systemMsgAdatpter;
	/**
	 * The last page parsed by loadData(). Each load replaces it rather than merging into it, and
	 * that same list object is sent in the INITVIEW message.
	 */
	private List<com.zennonia.domain.Message> pageMessages = new ArrayList<com.zennonia.domain.Message>();
	/**
	 * Sent as startCount. It starts at 1, goes up by one on each pull-up, and goes back down by
	 * one when that page fails to load.
	 */
	private int pagerNum = 1;
	private static final int INITVIEW = 0;
	private static final int LOADMORE = 1;

	/**
	 * Created on the main thread, so messages sent from the load threads run here in order.
	 * INITVIEW carries a page list. LOADMORE carries "" when the page loaded and null when it did
	 * not.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITVIEW:
				// The page is appended here, on the main thread, to the list the adapter shows.
				messages.addAll((List<com.zennonia.domain.Message>) msg.obj);
				systemMsgAdatpter.notifyDataSetChanged();
				break;
			case LOADMORE:
				// A page that did not come (null) takes the page number back, so that the next pull
				// asks for it again.
				if (msg.obj == null) {
					pagerNum--;
				}
				systemMsgAdatpter.notifyDataSetChanged();
				break;
			}
		}

	};

	private void setAdapter() {
		// Built over messages. Afterwards the handler only adds to that same list and calls
		// notifyDataSetChanged.
		systemMsgAdatpter = new SystemMsgAdatpter(this, messages);
		sysmsg_lv.setAdapter(systemMsgAdatpter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);
		initView();
	}

	private void initView() {

		sysmsgcontent_refresh = (XRefreshView) findViewById(R.id.sysmsgcontent_refresh);
		ImageView dark_iv_brand_back = (ImageView) findViewById(R.id.dark_iv_brand_back);
		TextView dark_tv_brand_title = (TextView) findViewById(R.id.dark_tv_brand_title);
		dark_iv_brand_back.setOnClickListener(this);
		dark_tv_brand_title.setText("系统消息");
		sysmsg_lv = (ListView) findViewById(R.id.systemmsg);
		// The adapter is made once, before any load, and each loaded page is added to its list.
		setAdapter();
		// 设置可以下拉刷新
		sysmsgcontent_refresh.setPullRefreshEnable(true);
		// 设置可以加载更多
		sysmsgcontent_refresh.setPullLoadEnable(true);
		// 恢复上次刷新时间
		sysmsgcontent_refresh.restoreLastRefreshTime(lastRefreshTime);
		// 启动或禁用自动刷新功能
		sysmsgcontent_refresh.setAutoRefresh(false);

		sysmsgcontent_refresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

			@Override
			public void onRelease(float direction) {

			}

			@Override
			public void onRefresh() {
				// Pull-down fetches nothing. After two seconds it redraws the current list, closes
				// the header and saves the refresh time.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						systemMsgAdatpter.notifyDataSetChanged();
						sysmsgcontent_refresh.stopRefresh();
						lastRefreshTime = sysmsgcontent_refresh.getLastRefreshTime();
					}
				}, 2000);

			}

			@Override
			public void onLoadMore() {
				// The page number rises before the load starts, so loadData() asks for the next
				// page. For example, after page 1 a pull-up asks for 2, and if that fails the
				// handler returns the counter to 1.
				pagerNum++;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// The request runs off the main thread after the two-second delay. Its
						// result reaches handler as a LOADMORE message.
						new Thread(new Runnable() {

							@Override
							public void run() {
								boolean loaded = loadData();
								// loaded is true only when loadData() got status 200. In that case
								// it has already queued the page as INITVIEW ahead of this
								// LOADMORE, so the append happens before the second notify.
								SysMessage.this.handler.obtainMessage(LOADMORE, loaded ? "" : null).sendToTarget();
							}
						}).start();

						// The footer is closed right after the thread starts, not when the load
						// ends.
						sysmsgcontent_refresh.stopLoadMore();
					}
				}, 2000);

			}
		});
		initData();
	}

	private void initData() {
		// Loads the first page at start. The boolean result is dropped here because loadData()
		// posts the page itself on success.
		new Thread(new Runnable() {

			@Override
			public void run() {

				loadData();

			}
		}).start();
	}

	private boolean loadData() {
		// The user id falls back to "-1" when none is stored. The second argument to msgCheck is
		// always 0, and the page number goes in the form as startCount.
		String urlStr = URLConstants.msgCheck(SPUtil.readString(getApplicationContext(), "uid", "-1"), 0);
		// The saved cookie string, or "-1" when none is stored, is sent below as the Cookie
		// header.
		String cookie = SPUtil.readString(getApplicationContext(), "Cookies", "-1");
		System.out.println("System访问地址  " + urlStr);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair param1 = new BasicNameValuePair("key", SPUtil.readString(getApplicationContext(), "key", "-1"));
		NameValuePair param2 = new BasicNameValuePair("startCount", String.valueOf(pagerNum));
		params.add(param1);
		params.add(param2);
		try {
			HttpEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost postMethod = new HttpPost(urlStr);
			Calendar cal = Calendar.getInstance();
			// Uses the same daily header as the other screens: the fixed prefix plus the day of
			// the year (1 to 366), hashed and then Base64-encoded.
			String md5 = "YOUR_ALLTALK_SALT" + cal.get(Calendar.DAY_OF_YEAR);
			byte[] md5Byte = Md5.MD5(md5).getBytes();
			String base64 = new BASE64Encoder().encode(md5Byte);
			postMethod.setHeader("allTalk", base64);
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(formEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println("systemMsg----------------->" + resp.getStatusLine().getStatusCode());

			// Any other status falls through to return false and sends no message, so only a
			// pull-up caller learns of it.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				System.out.println("sys_json  =" + json);
				// getMessage() on the parsed SystemMsg supplies the page list that the handler
				// appends.
				SystemMsg systemMsg = new Gson().fromJson(json, SystemMsg.class);
				pageMessages = systemMsg.getMessage();
				System.out.println("systemMsg------------" + systemMsg);
				System.out.println("pageMessages------------" + pageMessages);

				// The page is sent to the main thread to be appended. loadData() itself never
				// touches messages.
				handler.obtainMessage(INITVIEW, pageMessages).sendToTarget();
				return true;
			}

		} catch (ClientProtocolException e) {
			// Network and read errors are printed, and the method then returns false.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dark_iv_brand_back:

			finish();

			break;

		}
	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SysMessage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SysMessage");
		MobclickAgent.onPause(this);
	}

}
