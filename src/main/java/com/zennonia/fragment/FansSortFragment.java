/*
 * Shows a paged grid of items fetched from the server, each with a follow flag, and adds later
 * pages on a pull-up. A worker thread posts a form with the stored key, the cookie and a
 * day-of-year header, then keeps the raw reply in ouTuiInfoStr. For the first page it signals the
 * main-thread handler, which parses the reply, fills ouTuiDataList and the position-to-flag map
 * isSelected, and attaches the adapter. Footer pulls fetch later pages on a new thread and hand
 * the parsed list to the handler to append, with pageNum and initNum carrying the paging state
 * between these paths. Creating the view and showing or hiding the fragment both reset paging and
 * reload page 1.
 */
package com.zennonia.fragment;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zennonia.R;
import com.zennonia.activity.MainActivity;
import com.zennonia.adapter.AnchorAdapter1;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.OuTuiData;
import com.zennonia.pulltorefresh.PullToRefreshView;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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

public class FansSortFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	// 参数
	private Activity activity;
	/**
	 * Static, so every instance of this fragment shares it and it outlives any one of them. Keys
	 * are positions in ouTuiDataList and values are their follow flags; the map is also handed to
	 * AnchorAdapter1.
	 */
	private static HashMap<Integer,Boolean> isSelected = new HashMap<Integer,Boolean>();
	private String CID;
	private String style;
	// 控件
	private PullToRefreshView mPullToRefreshView;
	private GridView mGridView;
	// 适配器
	private AnchorAdapter1 anchorAdapter;
	// 存放数据
	private String ouTuiInfoStr;
	private List<OuTuiData> ouTuiDataList = new ArrayList<OuTuiData>();
	private int pageNum = 1; // 服务器端 页码数
	/**
	 * Stays 1 until a first page is in the grid; case 0 raises it to 2 after setting the adapter,
	 * and loadDatas signals message 0 only while it is 1.
	 */
	private int initNum = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a MainActivity; the stored
		// activity is used for SPUtil reads and for the adapter.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fanssort, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// Reset before the fetch starts, so the first request asks for page 1 and message 0
		// attaches a fresh adapter.
		pageNum = 1;
		initNum = 1;
		ouTuiDataList.clear();
		// The request blocks, so it runs off the main thread, and its result reaches the views
		// only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadDatas("1");
			}
		}).start();

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@SuppressWarnings("deprecation")
	private void loadDatas(String style) {
		String uid = SPUtil.readString(activity, "uid", "-1");
		String cookie = SPUtil.readString(activity, "Cookies", "-1");
		String key = SPUtil.readString(activity, "key", "-1");
		String url = URLConstants.examineOuTui(uid, pageNum, String.valueOf(style));
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", key));
		HttpEntity entity;
		try {
			entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			HttpPost postMethod = new HttpPost(url);
			// The header is the Base64 of the bytes of the Md5.MD5 result over a fixed string
			// followed by the current day of year, so its value changes each day; for example, on
			// day 45 the input ends in "45".
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"YOUR_HEADER_SALT" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(entity);
			// Cleared first, so a failed request leaves no earlier page to be parsed again.
			ouTuiInfoStr = null;
			HttpResponse resp = client.execute(postMethod);
			if (resp.getStatusLine().getStatusCode() == 200) {
				ouTuiInfoStr = EntityUtils.toString(resp.getEntity());
				// Footer fetches also pass through here, but once initNum is past 1 they leave
				// parsing to their own thread and message 1.
				if (initNum == 1) {
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if there is no body, or it is not JSON or lacks any read key. "code" is read
	 * only to check it is present: a missing code makes the whole page null.
	 */
	private List<OuTuiData> parserOuTuiInfo(String ouTuiInfoStr) {
		if (ouTuiInfoStr == null) {
			return null;
		}
		try {
			JSONObject ouTuiObj = new JSONObject(ouTuiInfoStr);
			ouTuiObj.getInt("code"); // 返回码
			JSONArray ouTuiArr = ouTuiObj.getJSONArray("data");
			List<OuTuiData> list = new ArrayList<OuTuiData>();
			for (int i = 0; i < ouTuiArr.length(); i++) {
				JSONObject dataObj = ouTuiArr.getJSONObject(i);
				String author = dataObj.getString("author"); // 头像地址
				int id = dataObj.getInt("id"); // 偶推的ID
				boolean isConcern = dataObj.getBoolean("isConcern"); // 是否关注
				String name = dataObj.getString("name"); // 偶推的描述
				String url = dataObj.getString("url"); // 地址
				OuTuiData ouTuiData = new OuTuiData(author, id, isConcern, name, url);
				list.add(ouTuiData);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the fetch, so the first footer pull requests page 2.
		// While no first page has come (initNum still 1), the pull asks for page 1 again, and
		// message 0 shows it.
		final boolean first = initNum == 1;
		// Example: after the first page (initNum 2, pageNum 1), a pull asks for page 2; if that
		// reply fails, case 1 sets pageNum back to 1, so the next pull asks for page 2 again.
		if (!first) {
			pageNum++;
		}
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadDatas("1");
						// Sent even when parsing failed, so the footer spinner always stops.
						// message 0 has shown a first page: message 1 then only closes the spinner
						mHandler.obtainMessage(1, first ? new ArrayList<OuTuiData>() : parserOuTuiInfo(ouTuiInfoStr)).sendToTarget();
					}
				}).start();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// No request is made: after a fixed 2000 ms it only redraws the current data and closes
		// the header.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (anchorAdapter != null) {
					anchorAdapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 2000);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Parsed on the main thread from the shared ouTuiInfoStr; a null result leaves the
				// grid and the footer spinner as they are.
				List<OuTuiData> ouTuiData = parserOuTuiInfo(ouTuiInfoStr);
				if (ouTuiData != null) {
					ouTuiDataList.addAll(ouTuiData);
					// Flags are rewritten for each position from 0, because this list was emptied
					// by the last reset; keys beyond its end left from an earlier, longer list
					// stay in the map.
					for (int i = 0; i < ouTuiDataList.size(); i++) {
						isSelected.put(i, ouTuiDataList.get(i).isConcern());
					}
					anchorAdapter = new AnchorAdapter1(activity, ouTuiDataList, isSelected,mHandler);
					if (initNum == 1) {
						mGridView.setAdapter(anchorAdapter);
						initNum += 1;
					} else {
						anchorAdapter.notifyDataSetChanged();
					}
					mPullToRefreshView.onFooterRefreshComplete();
				}
				break;
			// The footer's page, parsed on its thread, is added here on the main thread. It is null
			// when the page did not come, and the next pull asks for the same page again.
			case 1:
				List<OuTuiData> list = (List<OuTuiData>) msg.obj;
				if (list != null) {
					// 新一页的关注状态接在已有数据之后
					for (int i = 0; i < list.size(); i++) {
						// Keys are written before addAll, while ouTuiDataList.size() is still the
						// old length: with 20 items and a page of 10, keys 20 to 29 are set.
						isSelected.put(ouTuiDataList.size()+i,list.get(i).isConcern());
					}
					ouTuiDataList.addAll(list);
				} else {
					pageNum--;
				}
				// no adapter yet when the first page did not come
				if (anchorAdapter != null) {
					anchorAdapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 2:
				// Nothing in this class sends message 2; the handler is passed to AnchorAdapter1
				// in case 0. getActivity() returns null once the fragment is detached.
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.change();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs for both hiding and showing, since hidden is not checked; the list is emptied and
		// redrawn at once, and page 1 fills it again when message 0 arrives.
		initNum = 1;
		pageNum = 1;
		ouTuiDataList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadDatas("1");
			}
		}).start();
		if (anchorAdapter != null) {
			anchorAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FansSortFragment");
		// With the defaults of -1 and an empty string, the entry under key -1 is set to false. Any
		// value starting with "t" counts as followed, and any other value counts as not followed.
		int pos = SPUtil.readInt(activity,"pos1", -1); 
		String isFollow = SPUtil.readString(activity, "changefollow1", "");
		System.out.println(isFollow);
		System.out.println(pos);
		if (isSelected != null) {
			if (isFollow.startsWith("t")) {
				isSelected.put(pos, true);
			}else {
				isSelected.put(pos, false);
			}
		}
		if (anchorAdapter!=null) {
			anchorAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FansSortFragment");
	}
}
