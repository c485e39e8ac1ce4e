/*
 * Screen for viewing and changing a user's call-time settings: a start and end time plus a list of
 * weekdays, loaded from and saved to the server. onCreate reads uid, cookie and key from
 * preferences and runs lookingTime on a worker thread; parserTimeData fills the start/end strings
 * and jtimeList, then posts message 1 so the UI thread rebuilds the adapter. Tapping a time field
 * sets tag and shows one shared picker, whose onItemCallBack checks start against end and fills
 * timeList. Confirming runs updateTime on a worker thread; it builds the weekday and time
 * parameters, checks the order again and posts them, and mHandler shows the result.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.adapter.DateSelectAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.inter.HourSelectCallBack;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateSettingActivity extends Activity implements View.OnClickListener,
		HourSelectCallBack {

	private ListView lv_date;
	private DateSelectAdapter dateAdapter;
	/**
	 * The seven weekday labels, Sunday first, given to the adapter as its rows.
	 */
	private List<String> dateList = new ArrayList<String>();
	/**
	 * Replaced by whatever list arrives in a what-0 message (the adapter is given mHandler), then
	 * comma-joined into callTimeWeek.
	 */
	private List<String> dayList = new ArrayList<String>();
	/**
	 * Either empty or exactly two "HH:mm" entries (start, then end); onItemCallBack clears it and
	 * leaves it empty when the order is rejected.
	 */
	private List<String> timeList = new ArrayList<String>();
	private ViewGroup content;
	private TextView tv_startTime, tv_endTime, tv_certain;
	private ImageView iv_date_back;
	private String startTime;
	private String endTime;
	private SelectStartTimeActivity startTimeActivity;
	/**
	 * 1 when the start field opened the picker, 2 for the end field; onItemCallBack treats
	 * anything but 1 as the end side.
	 */
	private int tag = 0;

	/**
	 * Compared in onItemCallBack; they stay at 00:00 and 23:59 until the picker sets that side.
	 */
	String checkStartHour = "00";
	String checkStartMin = "00";
	String checkEndHour = "23";
	String checkEndMin = "59";

	/**
	 * Weekday entries from the server's "week" array, handed to the adapter; jtimeList2 receives a
	 * copy.
	 */
	private List<String> jtimeList = new ArrayList<String>();
	private List<String> jtimeList2 = new ArrayList<String>();
	private String jstartTime, jendTime;
	private String uid, cookie, key;
	/**
	 * Set once a start (isClick1) or end (isClick2) choice has reached onItemCallBack; updateTime
	 * picks how to build callTime from them.
	 */
	private boolean isClick1;
	private boolean isClick2 = false;
	private int code;

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread.
	 * Codes: 0 new day list, 1 fetched settings ready, 2 saved, 3 start later than end.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dayList = (List<String>) msg.obj;
				System.out.println(dayList);
				break;
			case 1:
				// The fields are only overwritten when both fetched strings are non-empty;
				// otherwise the layout's text stays.
				if (jstartTime != null & jendTime != null & !"".equals(jstartTime)
						& !"".equals(jendTime)) {
					tv_startTime.setText(jstartTime);
					tv_endTime.setText(jendTime);
				}
				// Rebuilt because the adapter made in initViews got jtimeList before the fetch
				// filled it.
				dateAdapter = new DateSelectAdapter(DateSettingActivity.this,
						dateList, jtimeList, mHandler);
				lv_date.setAdapter(dateAdapter);
				break;
			case 2:
				Toast.makeText(DateSettingActivity.this, "设置时间成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(DateSettingActivity.this, "本日起始时间不能晚于结束时间",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_setting);
		uid = SPUtil.readString(DateSettingActivity.this, "uid", "");
		cookie = SPUtil.readString(DateSettingActivity.this, "Cookies", "");
		key = SPUtil.readString(DateSettingActivity.this, "key", "");

		// The network request runs off the main thread; its result comes back through mHandler.
		new Thread(new Runnable() {
			public void run() {
				// 获取接时信息
				lookingTime();
			}
		}).start();
		initViews();
	}

	private void initViews() {
		content = (ViewGroup) findViewById(R.id.content);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		tv_certain = (TextView) findViewById(R.id.tv_certain);
		lv_date = (ListView) findViewById(R.id.lv_dateSelect);
		iv_date_back = (ImageView) findViewById(R.id.iv_date_back);
		Collections.addAll(
				dateList,
				new String[] { "每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六" });
		dateAdapter = new DateSelectAdapter(DateSettingActivity.this, dateList,
				jtimeList, mHandler);
		lv_date.setAdapter(dateAdapter);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		tv_certain.setOnClickListener(this);
		iv_date_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_date_back:
			finish();
			break;
		case R.id.tv_certain:
			new Thread(new Runnable() {
				public void run() {
					updateTime();
					// 改时请求
				}
			}).start();
			break;
		case R.id.tv_startTime:
			tag = 1;
			// Forcing the keyboard open and then hiding it from content's window leaves no
			// keyboard over the picker.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
			imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
			// Made once and reused by both fields; tag tells the callback which field is being
			// set.
			if (startTimeActivity == null) {
				startTimeActivity = new SelectStartTimeActivity(
						getApplicationContext(), getLayoutInflater(), content,
						this);
			}
			startTimeActivity.show();

			break;
		case R.id.tv_endTime:
			tag = 2;
			InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm1.showSoftInput(content, InputMethodManager.SHOW_FORCED);
			imm1.hideSoftInputFromWindow(content.getWindowToken(), 0);
			if (startTimeActivity == null) {
				startTimeActivity = new SelectStartTimeActivity(
						getApplicationContext(), getLayoutInflater(), content,
						this);
			}
			startTimeActivity.show();

			break;
		}
	}

	/**
	 * 时间改时
	 */
	private void updateTime() {
		String urlStr = URLConstants.timeSetting(uid);
		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> postContent = new LinkedList<NameValuePair>();
		NameValuePair keyParam = new BasicNameValuePair("key", key);

		StringBuilder daysb = new StringBuilder();
		System.out.println("daylist====" + dayList);
		System.out.println(dayList.size());

		// Joins without a trailing comma, e.g. ["1","3"] gives "1,3"; an empty list gives "".
		for (int i = 0; i < dayList.size(); i++) {
			if (i == dayList.size() - 1) {
				daysb.append(dayList.get(i));
			} else {
				daysb.append(dayList.get(i)).append(",");
			}
		}
		StringBuilder timesb = new StringBuilder();

		// Builds "start-end": with both sides picked, e.g. "08:30-18:00"; with one side picked,
		// the other half comes from that field's text.
		if (isClick1 & isClick2) {
			for (int i = 0; i < timeList.size(); i++) {
				if (i == timeList.size() - 1) {
					timesb.append(timeList.get(i));
				} else {
					timesb.append(timeList.get(i)).append("-");
				}
			}
		} else if (isClick1 & !isClick2) {
			for (int i = 0; i < timeList.size(); i++) {
				if (i == timeList.size() - 1) {
					timesb.append(tv_endTime.getText().toString().trim());
				} else {
					timesb.append(timeList.get(i)).append("-");
				}
			}
		} else if (!isClick1 & isClick2) {
			for (int i = 0; i < timeList.size(); i++) {
				if (i == timeList.size() - 1) {
					timesb.append(timeList.get(i));
				} else {
					timesb.append(tv_startTime.getText().toString().trim())
							.append("-");
				}
			}
		}
		// 未选或选择被拒(timeList为空)时用界面上的时间
		if (timesb.length() == 0) {
			// Covers no pick at all and a rejected pick, where timeList is empty.
			timesb.append(tv_startTime.getText().toString().trim()).append("-")
					.append(tv_endTime.getText().toString().trim());
		}

		// 比较时间对不对

		String startHour = timesb.toString().substring(0, 2);

		// Assumes the "HH:mm-HH:mm" layout: hour at 0-1, minute at 3-4, end hour at 6-7, end
		// minute from 9 on.
		String startMin = timesb.toString().substring(3, 5);

		String endHour = timesb.toString().substring(6, 8);

		String endMin = timesb.toString().substring(9);

		// Joining hour and minute gives HHmm numbers: "08:30-18:00" gives 830 - 1800 < 0 and is
		// sent; "19:00-08:00" gives 1900 - 800 > 0 and posts message 3 without any request.
		if ((Integer.parseInt(startHour + startMin) - Integer.parseInt(endHour
				+ endMin)) > 0) {
			mHandler.sendEmptyMessage(3);
		} else {

			System.out.println(timesb);
			NameValuePair day = new BasicNameValuePair("callTimeWeek",
					daysb.toString());
			NameValuePair time = new BasicNameValuePair("callTime",
					timesb.toString());

			postContent.add(keyParam);
			postContent.add(day);
			postContent.add(time);

			try {
				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
						postContent, "UTF-8");
				HttpPost httpPost = new HttpPost(urlStr);
				// The allTalk header is the Base64 of an MD5 of a fixed string followed by the
				// current day of the year, so its value changes each day.
				httpPost.setHeader("allTalk", new BASE64Encoder().encode(Md5
						.MD5("YOUR_HEADER_SALT"
								+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
						.getBytes()));
				httpPost.setHeader("Cookie", cookie);
				httpPost.setEntity(requestHttpEntity);

				HttpResponse response = httpClient.execute(httpPost);
				System.out.println(response.getStatusLine().getStatusCode());
				// Only status 200 posts message 2 and closes the screen; any other status or an
				// IOException leaves it open with no message.
				if (response.getStatusLine().getStatusCode() == 200) {
					System.out.println("------------------->"
							+ EntityUtils.toString(response.getEntity()));
					mHandler.sendEmptyMessage(2);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 查看预约时间
	 */
	private void lookingTime() {
		// Same endpoint as updateTime, but only key is sent, so the reply carries the current
		// settings.
		String urlStr = URLConstants.timeSetting(uid);
		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> postContent = new LinkedList<NameValuePair>();
		NameValuePair keyParam = new BasicNameValuePair("key", key);
		postContent.add(keyParam);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					postContent, "UTF-8");
			HttpPost httpPost = new HttpPost(urlStr);
			httpPost.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"YOUR_HEADER_SALT"
							+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
					.getBytes()));
			httpPost.setHeader("Cookie", cookie);
			httpPost.setEntity(requestHttpEntity);
			HttpResponse response = httpClient.execute(httpPost);
			// On any other status no message 1 is sent and the list keeps the adapter built in
			// initViews.
			if (response.getStatusLine().getStatusCode() == 200) {
				parserTimeData(EntityUtils.toString(response.getEntity()));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析jSon
	 * 
	 * @param str
	 */
	private void parserTimeData(String str) {
		try {
			JSONObject dateTime = new JSONObject(str);
			// The value is ignored, but getInt throws when "code" is missing, which skips the rest
			// of the parsing and message 1.
			dateTime.getInt("code");
			jendTime = dateTime.getString("endTime");
			jstartTime = dateTime.getString("startTime");
			JSONArray week = dateTime.getJSONArray("week");
			for (int i = 0; i < week.length(); i++) {
				String strTime = week.getString(i);
				jtimeList.add(strTime);
			}
			// jtimeList is appended to, not cleared, so each parse adds to what is already there.
			jtimeList2.addAll(jtimeList);
			// Runs on the worker thread, so the views are only updated by the handler.
			mHandler.sendEmptyMessage(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemCallBack(String hour, String minute) {
		// Cleared first so a rejected choice leaves timeList empty and updateTime falls back to
		// the field text.
		timeList.clear();
		if (hour == null) {
			// A null part from the picker counts as "00".
			hour = "00";
		}
		if (minute == null) {
			minute = "00";
		}
		if (tag == 1) {
			startTime = hour + ":" + minute;
			checkStartHour = hour;
			checkStartMin = minute;
			// The other half of the range is taken from its field as shown.
			endTime = tv_endTime.getText().toString();
			isClick1 = true;
		} else {
			endTime = hour + ":" + minute;
			checkEndHour = hour;
			checkEndMin = minute;
			startTime = tv_startTime.getText().toString();
			isClick2 = true;
		}

		// Hours decide first: start 10:00 with end 09:59 gives 10 - 9 > 0 and is rejected; with
		// equal hours the minutes decide, e.g. 10:30 against 10:15 is rejected.
		if ((Integer.parseInt(checkStartHour) - Integer.parseInt(checkEndHour)) > 0) {
			Toast.makeText(DateSettingActivity.this, "本日起始时间不能晚于结束时间",
					Toast.LENGTH_SHORT).show();

		} else if ((Integer.parseInt(checkStartHour) - Integer
				.parseInt(checkEndHour)) == 0) {

			if ((Integer.parseInt(checkStartMin) - Integer
					.parseInt(checkEndMin)) > 0) {
				Toast.makeText(DateSettingActivity.this, "本日起始时间不能晚于结束时间",
						Toast.LENGTH_SHORT).show();
			} else {
				tv_startTime.setText(startTime);
				tv_endTime.setText(endTime);
				timeList.add(new StringBuffer().append(checkStartHour)
						.append(":").append(checkStartMin).toString());

				timeList.add(new StringBuffer().append(checkEndHour)
						.append(":").append(checkEndMin).toString());
			}
		} else {
			tv_startTime.setText(startTime);
			tv_endTime.setText(endTime);
			timeList.add(new StringBuffer().append(checkStartHour).append(":")
					.append(checkStartMin).toString());

			timeList.add(new StringBuffer().append(checkEndHour).append(":")
					.append(checkEndMin).toString());

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking and session time, paired with the calls in onPause.
		MobclickAgent.onPageStart("DataSettingActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DataSettingActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用

		MobclickAgent.onPause(this);
	}
}
