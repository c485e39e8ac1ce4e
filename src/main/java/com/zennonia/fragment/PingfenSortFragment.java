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
import com.zennonia.adapter.AnchorAdapter2;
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

/**
 * Grade-sorted page inside PushFragment's pager. It always requests style "2" and shows the
 * results in a grid with pull-to-refresh.
 */
public class PingfenSortFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	
	private GridView mGridView;

	private PullToRefreshView mPullToRefreshView;
	
	private Activity activity;
	private AnchorAdapter2 anchorAdapter;
	
	/**
	 * Written on the main thread only (mHandler, and the clears). It is cleared whenever the view
	 * is created or the hidden state changes.
	 */
	private List<OuTuiData> ouTuiDataList = new ArrayList<OuTuiData>();
	/**
	 * Page sent to the server by loadDatas. It starts at 1 and only onFooterRefresh raises it.
	 */
	private int pageNum = 1;
	/**
	 * 1 means the grid has no adapter yet. loadDatas posts message 0 only while this is 1, and
	 * case 0 raises it to 2 after calling setAdapter.
	 */
	private int initNum = 1;

	private String ouTuiInfoStr;

	private String CID;

	private String style;

	//定义一个boolean类型的hashmap
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a MainActivity.
        this.activity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pinfentsort, container, false);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		
		// Reset paging before the first load, so a recreated view starts again from page 1 with an
		// empty list.
		pageNum = 1;
		initNum = 1;
		ouTuiDataList.clear();

		// The HTTP call blocks, so it runs off the main thread. Results reach the UI through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
                loadDatas("2");
			}
		}).start();

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView)view.findViewById(R.id.gridview);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
	}
	
	/**
	 * 获取外推数据
	 */
	private void loadDatas(String style) {
		// When a preference is missing, the literal "-1" is sent in its place.
		String uid = SPUtil.readString(activity, "uid", "-1");
		String cookie = SPUtil.readString(activity, "Cookies", "-1");
		String key = SPUtil.readString(activity, "key", "-1");

		String url = URLConstants.examineOuTui(uid, pageNum, String.valueOf(style));
		HttpClient client = new DefaultHttpClient();

		// 创建一个postparamer数组，用来装载post请求参数
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", key));

		HttpEntity entity;

		try {
			entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			// The header value depends on the device's local day of year (1 to 366), so it changes
			// at local midnight.
			HttpPost postMethod = new HttpPost(url);
			// 请求头校验值：盐加当天在一年中的序号，MD5后再Base64
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(
					Md5.MD5("YOUR_API_SALT" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setHeader("Cookie",cookie);
			postMethod.setEntity(entity);

			// Cleared first, so a failed request leaves no earlier page to be parsed again.
			ouTuiInfoStr = null;
			// 执行post请求
			HttpResponse response = client.execute(postMethod);

			// Only a 200 response sets ouTuiInfoStr. After any other status or an error it stays
			// null.
			if (response.getStatusLine().getStatusCode() == 200) {
				ouTuiInfoStr = EntityUtils.toString(response.getEntity());
				// Only the first page is parsed by the handler. Later pages are parsed by
				// onFooterRefresh on its own thread.
				if(initNum == 1){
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
	 * 解析外推数据
	 */
	private List<OuTuiData> parserOuTuiInfo(String ouTuiInfoStr) {
		if (ouTuiInfoStr == null) {
			return null;
		}
		try {
			JSONObject ouTuiObj = new JSONObject(ouTuiInfoStr);
			// The code value is read but not checked. If the key is missing it throws, and the
			// method returns null.
			ouTuiObj.getInt("code");
			JSONArray ouTuiArr = ouTuiObj.getJSONArray("data");

			List<OuTuiData> list = new ArrayList<OuTuiData>();

			for (int i = 0; i < ouTuiArr.length(); i++) {
				JSONObject dataObj = ouTuiArr.getJSONObject(i);
				String author = dataObj.getString("author");
				int id = dataObj.getInt("id");
				boolean isConcern = dataObj.getBoolean("isConcern");
				String name = dataObj.getString("name");
				String url = dataObj.getString("url");
				OuTuiData ouTuiData = new OuTuiData(author,id,isConcern,name,url);
				list.add(ouTuiData);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null when there is no body or any item lacks a field or has the wrong type, so
		// callers must check for null.
		return null;
	}


	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        // Advanced before the request, so loadDatas fetches the next page.
        // While no first page has come (initNum still 1), the pull asks for page 1 again, and
        // message 0 shows it.
        final boolean first = initNum == 1;
        if (!first) {
            pageNum +=1;
        }
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
                new Thread(new Runnable() {
					@Override
					public void run() {
						loadDatas("2");
						// loadDatas runs synchronously on this thread, so ouTuiInfoStr already
						// holds its 200 body, or null, when it is parsed here. Message 1 is sent
						// even when parsing returns null, so the footer spinner is always stopped.
						// message 0 has shown a first page: message 1 then only closes the spinner
						mHandler.obtainMessage(1, first ? new ArrayList<OuTuiData>() : parserOuTuiInfo(ouTuiInfoStr)).sendToTarget();
					}
				}).start();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A header pull fetches nothing. It only redraws the current list after 2 seconds.
				if (null != anchorAdapter) {
					anchorAdapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 2000);
	}
	
	/*
	 * 显示状态变化时重新加载第一页数据
	 */
	@Override    
	public void onHiddenChanged(boolean hidden){    
	      super.onHiddenChanged(hidden);    
	      // initNum goes back to 1 so that the reload's case 0 attaches a fresh adapter to the
	      // grid.
	      initNum = 1;
	      pageNum = 1;
	      ouTuiDataList.clear();

		  new Thread(new Runnable() {
			  @Override
			  public void run() {
					  loadDatas("2");
				  }
		  }).start();
	      if(null != anchorAdapter){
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

	
	
	/**
	 * 通知UI线程
	 */
	private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // 解析外推数据
                List<OuTuiData> list = parserOuTuiInfo(ouTuiInfoStr);
                if (list != null) {
                    ouTuiDataList.addAll(list);

                    for (int i = 0; i < ouTuiDataList.size(); i++) {
                        // Keys 0 to size-1 match list positions and overwrite any earlier entries
                        // for those keys.
                        isSelected.put(i, ouTuiDataList.get(i).isConcern());
                    }

                    // A new adapter is built every time, but it is attached to the grid only while
                    // initNum is 1.
                    anchorAdapter = new AnchorAdapter2(activity, ouTuiDataList,isSelected,mHandler);

                    if(initNum == 1){
                    	mGridView.setAdapter(anchorAdapter);
                    	initNum++;
                    }else{
                    	anchorAdapter.notifyDataSetChanged();
                    }

                    mPullToRefreshView.onFooterRefreshComplete();
                }
                break;
            case 1:
                // The footer's page, parsed on its thread, is added here on the main thread. It is
                // null when the page did not come, and the next pull asks for the same page again.
                List<OuTuiData> page = (List<OuTuiData>) msg.obj;
                if (page != null) {
                    for(int i =0;i<page.size();i++){
                        // Keys continue after the existing items. Example: 20 existing
                        // items and 10 new ones give keys 20 to 29.
                        isSelected.put(ouTuiDataList.size()+i,page.get(i).isConcern());
                    }
                    ouTuiDataList.addAll(page);
                } else {
                    pageNum--;
                }
                // no adapter yet when the first page did not come
                if (null != anchorAdapter) {
                    anchorAdapter.notifyDataSetChanged();
                }
                mPullToRefreshView.onFooterRefreshComplete();
                break;
                
            case 2:
                MainActivity mainactivity = (MainActivity) getActivity();
                mainactivity.change();
                
                break;
            
            }
        };
	
	};
	
	@Override      
	public void onResume() {           
	    super.onResume();
	    MobclickAgent.onPageStart("PingfenSortFragment");
	    // Any stored value starting with "t" counts as followed, and the empty default counts as
	    // not followed. If "pos2" is missing, the entry is written under key -1.
	    int pos = SPUtil.readInt(activity, "pos2", -1);
	    String isFollow = SPUtil.readString(activity, "changefollow2", "");
	    System.out.println("============"+isFollow);
	    System.out.println("============="+pos);
	    if (null != isSelected) {
	        if (isFollow.startsWith("t")) {
	            isSelected.put(pos, true);
	        } else {
	            isSelected.put(pos, false);
	        }
	    }
	    if (null != anchorAdapter) {
	        anchorAdapter.notifyDataSetChanged();
	    }
	   
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("PingfenSortFragment"); 
	}  

}
