/*
 * Shows a grid of OuTuiData items fetched page by page with style "0", with pull-to-refresh at
 * both ends. Background threads call loadDatas, which keeps the raw body in ouTuiInfoStr and,
 * while initNum is 1, posts message 0. mHandler then parses that body, fills ouTuiDataList and the
 * static isSelected flags by position, and installs an AnchorAdapter. Footer pulls step pageNum
 * and send the parsed page in message 1. Hiding or showing restarts from page 1, and onResume
 * applies a follow change and a deleted id read from SPUtil.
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
import com.zennonia.adapter.AnchorAdapter;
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

public class DefaultSortFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private Activity activity;
	
	
	private String CID;
	private String style;
	/**
	 * The "code" value of the last parsed response, set by parserOuTuiInfo on whichever thread
	 * calls it, including a footer thread.
	 */
	private int code;
	
	private GridView mGridView;
	private PullToRefreshView mPullToRefreshView;
	
	
	
	/**
	 * Follow flag per position in ouTuiDataList, given to the adapter. It is static, so all
	 * instances of this class share one map, and it lasts beyond the view.
	 */
	private static HashMap<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>();
	
	private AnchorAdapter anchorAdapter;
	
	/**
	 * Raw body of the newest reply, or null when the last request failed or did not return 200.
	 */
	private String ouTuiInfoStr;
	
	private List<OuTuiData> ouTuiDataList = new ArrayList<OuTuiData>();
	
	private int pageNum = 1;
	
	/**
	 * 1 until message 0 has put an adapter on the grid. While it is 1, loadDatas posts message 0
	 * after each 200 reply, and footer pulls leave pageNum unchanged.
	 */
	private int initNum = 1;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to an activity that is not a MainActivity throws ClassCastException here.
		this.activity = (MainActivity)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_defaultsort, container, false);
		this.initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		pageNum = 1;
		initNum = 1;
		ouTuiDataList.clear();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadDatas("0");
			}
		}).start();
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView)view.findViewById(R.id.gridview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	
	
	/**
	 * Blocking POST for page pageNum. uid, cookie and key are read from SPUtil (each "-1" if
	 * unset), the key is sent as a form field and the cookie as a header. All three callers run it
	 * on a new thread.
	 */
	private void loadDatas(String style) {
		String uid = SPUtil.readString(activity, "uid", "-1");
		String cookie = SPUtil.readString(activity, "Cookies", "-1");
		String key=SPUtil.readString(activity, "key", "-1");
		String url = URLConstants.examineOuTui(uid, pageNum, String.valueOf(style));
		HttpClient client=new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", key));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
			HttpPost postMethod = new HttpPost(url);
			// The header is Base64 of the MD5 of the salt text with the day of the year (1 to 366)
			// appended, so its value changes daily.
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("YOUR_ALLTALK_SALT"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setHeader("Cookie",cookie);
			postMethod.setEntity(entity);
			// Cleared first, so a failed request leaves no earlier page to be parsed again.
			ouTuiInfoStr = null;
			HttpResponse resp = client.execute(postMethod);
			if (resp.getStatusLine().getStatusCode() == 200) {
				ouTuiInfoStr = EntityUtils.toString(resp.getEntity());
				// After the first page has shown, footer loads report through their own message 1.
				if(initNum==1){
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No body, a malformed body or a missing field returns null, so one bad item drops the whole
	 * page. The response code is kept in the code field.
	 */
	private List<OuTuiData> parserOuTuiInfo(String ouTuiInfoStr) {
		if (ouTuiInfoStr == null) {
			return null;
		}
		try {
			JSONObject ouTuiObj = new JSONObject(ouTuiInfoStr);
			code = ouTuiObj.getInt("code");
			JSONArray ouTuiArr = ouTuiObj.getJSONArray("data");
			List<OuTuiData> list = new ArrayList<OuTuiData>();
			for(int i=0; i<ouTuiArr.length(); i++) {
				JSONObject dataObj = ouTuiArr.getJSONObject(i);
				String author = dataObj.getString("author");
				int id = dataObj.getInt("id");
				boolean isConcern = dataObj.getBoolean("isConcern");
				String name = dataObj.getString("name");
				String url = dataObj.getString("url");
				OuTuiData ouTuiData = new OuTuiData(author, id, isConcern, name, url);
				list.add(ouTuiData);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Messages 0 and 1 change the list and adapter here. Message 2 is never sent in this class,
	 * but the adapter receives mHandler and can send it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				List<OuTuiData> ouList = parserOuTuiInfo(ouTuiInfoStr);
				if(ouList!=null){
					ouTuiDataList.addAll(ouList);
				
				// Every position's flag is reset from the server's isConcern; for example, 12
				// items set keys 0 to 11, overwriting earlier local changes.
				for(int i=0; i<ouTuiDataList.size(); i++) {
					isSelected.put(i, ouTuiDataList.get(i).isConcern());
				}
				// Each message 0 builds an adapter, but only the first while initNum is 1 is put
				// on the grid. initNum then becomes 2, so loadDatas stops posting message 0.
				anchorAdapter = new AnchorAdapter(activity, ouTuiDataList, isSelected,mHandler);
				if(initNum==1){
					mGridView.setAdapter(anchorAdapter);
					initNum++;
				}else{
					anchorAdapter.notifyDataSetChanged();
				}
				// A first page fetched by a footer pull arrives here, so the footer spinner is
				// closed here as well.
				mPullToRefreshView.onFooterRefreshComplete();
				}
				break;
			// The footer's page, parsed on its thread, is added here on the main thread. It is null
			// when the page did not come, and the next pull asks for the same page again.
			case 1:
				List<OuTuiData> page = (List<OuTuiData>) msg.obj;
				if(page!=null){
					// new items continue after the ones already shown
					for(int i=0; i<page.size(); i++) {
						// Keys continue from the current size, read before addAll; with 30 shown
						// and a page of 10, keys 30 to 39 are set.
						isSelected.put(ouTuiDataList.size()+i,page.get(i).isConcern());
					}
					ouTuiDataList.addAll(page);
				}else{
					pageNum--;
				}
				// no adapter yet when the first page did not come
				if(anchorAdapter!=null){
					anchorAdapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 2:
				MainActivity mainactivity = (MainActivity)getActivity();
				mainactivity.change();
			}
		}
	};
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before loading, so the first pull from page 1 requests page 2.
		// While no first page has come (initNum still 1), the pull asks for page 1 again, and
		// message 0 shows it.
		final boolean first = initNum == 1;
		if (!first) {
			pageNum++;
		}
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The request has finished when this returns, so ouTuiInfoStr holds this
						// page's body, or null if it failed.
						loadDatas("0");
						// message 0 has shown a first page: message 1 then only closes the spinner
						mHandler.obtainMessage(1, first ? new ArrayList<OuTuiData>() : parserOuTuiInfo(ouTuiInfoStr)).sendToTarget();
					}
				}).start();
			}
		}, 0);
	}
	
	/**
	 * Fetches nothing: after 2000 ms it only redraws the current list and ends the header spinner.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(anchorAdapter!=null){
					anchorAdapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			
			}, 2000);
	}
	
	/**
	 * Called when hiding and when showing. The list is cleared and the grid redrawn empty at once;
	 * the reload's message 0 then installs a new adapter for page 1.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		initNum = 1;
		pageNum = 1;
		ouTuiDataList.clear();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadDatas("0");
			}
		}).start();
		if(anchorAdapter!=null){
			anchorAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DefaultSortFragment"); //统计页面
		int pos = SPUtil.readInt(activity, "pos", -1);
		String isFollow = SPUtil.readString(activity, "changefollow0", "");
		// deleteAnchorId defaults to -1, which still matches an item whose id is -1. Only the
		// first position with a matching id is cleared.
		int id = SPUtil.readInt(activity, "deleteAnchorId", -1);
		if(ouTuiDataList!=null){
			for(int i=0;i<ouTuiDataList.size();i++){
				OuTuiData ot =  ouTuiDataList.get(i);
				if(id == ot.getId()){
					isSelected.put(i, false);
					break;
				}
			}
		}
		// The pos flag is applied after the deleted-id step, so if pos is that same index and
		// changefollow0 starts with "t", the flag ends true. With nothing stored, key -1 is set to
		// false.
		if(isSelected!=null){
			if(isFollow.startsWith("t")){
				isSelected.put(pos, true);
			}else{
				isSelected.put(pos, false);
			}
		}
		if(anchorAdapter!=null){
			anchorAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DefaultSortFragment");
	}
}
