/*
 * Shows a paged list of an anchor's popularity or follow entries, chosen by the "tag" extra, in an
 * XRefreshView with pull-to-load-more. Network requests run on worker threads and write the shared
 * jsonStr; mHandler then parses and appends on the main thread. Message 0 starts the first load,
 * message 1 builds the adapter from page 1, and message 2 appends each later page, so the adapter
 * from message 1 must exist before message 2 arrives. pagernum goes up before each load-more and
 * back down when a page fails.
 */
package com.zennonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zennonia.R;
import com.zennonia.adapter.RenQiGuanzhuAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.RenQIEntity;
import com.zennonia.domain.RenQi;
import com.zennonia.utils.HttpRequestUtils;
import com.zennonia.utils.ParserDataUtils;
import com.zennonia.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class RenQiGuanZhuActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout rl_back;
	private XRefreshView renqiguanzhuview;
	private ListView detailsrenqiguanzhu;
	private RenQi renQIEntity;
	private RenQiGuanzhuAdapter mAdapter;
	private List<RenQIEntity> renqiList = new ArrayList<RenQIEntity>();
	private int pagernum = 1;
	private String jsonStr;
	private String uid;
	private String cookie;
	private String key;
	private String anchorId;
	private int style;
	private RelativeLayout rl_search;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_qi_guan_zhu);
		// Session values from preferences, "" when missing; all three are passed to each list
		// request.
		uid = SPUtil.readString(this, "uid", "");
		cookie = SPUtil.readString(this, "Cookies", "");
		key = SPUtil.readString(this, "key", "");
		initView();
	}
	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_Back);
		rl_search = (RelativeLayout) findViewById(R.id.rl_renqisearch);
		tv_title = (TextView) findViewById(R.id.tv_title);
		renqiguanzhuview = (XRefreshView) findViewById(R.id.renqiguanzhu_view);
		detailsrenqiguanzhu = (ListView) findViewById(R.id.detailslvrenqiguanzhu);
		rl_back.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		renqiguanzhuview.setPullRefreshEnable(true);
		renqiguanzhuview.setPullLoadEnable(true);
		// lastRefreshTime is static, so the time shown carries over to later instances of this
		// screen in the same process.
		renqiguanzhuview.restoreLastRefreshTime(lastRefreshTime);
		renqiguanzhuview.setAutoRefresh(true);
		setRefreshListener();
		anchorId = getIntent().getStringExtra("anchorid");
		String tag = getIntent().getStringExtra("tag");
		// Any tag other than these two leaves style at its default 0, which requests the
		// popularity list but leaves the title unset.
		if(tag.equals("renqi")){
			tv_title.setText("TA的人气");
			style = 0;
		}
		if(tag.equals("guanzhu")){
			tv_title.setText("TA的关注");
			style = 1;
		}
		mHandler.sendEmptyMessage(0);
	}
	
	public static long lastRefreshTime;
	private void setRefreshListener() {
		renqiguanzhuview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
			//下拉刷新
			public void onRefresh() {
				// Pull-down only ends the refresh animation and stores its time; the list is not
				// fetched again.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						renqiguanzhuview.stopRefresh();
						// 记录刷新时间
						lastRefreshTime = renqiguanzhuview
								.getLastRefreshTime();
					}
				}, 0);
			}
			//上拉加载
			public void onLoadMore() {
				// Incremented on the main thread before the request, so lookingList requests the
				// next page; message 2 undoes it when parsing gives nothing.
				pagernum++;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							public void run() {
								lookingList();
								// Cleared first so an earlier page's result is never sent again
								// when jsonStr is null.
								renQIEntity = null;
								if(jsonStr != null){
									renQIEntity = ParserDataUtils.getRenQiEntity(jsonStr);
								}
								// Message 2 appends the page on the main thread, or takes the page
								// number back when nothing was parsed, and stops the loading either way.
								mHandler.obtainMessage(2, renQIEntity).sendToTarget();
							};
						}).start();
					}}, 200);
			}
			//滑动出一定距离
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
		});
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Starts the first page request off the main thread; message 1 runs only after
				// lookingList has set jsonStr.
				new Thread(new Runnable() {
					public void run() {
						lookingList();
						mHandler.sendEmptyMessage(1);
					}
				}).start();
				break;
			case 1:
				//解析json
				// A failed request leaves jsonStr null: the page number goes back, so that load-more
				// asks for the first page. The adapter is made either way, for the pages loaded later.
				renQIEntity = jsonStr == null ? null : ParserDataUtils.getRenQiEntity(jsonStr);
				if(renQIEntity!=null){
					renqiList.addAll(renQIEntity.getList());
				}else{
					pagernum--;
				}
				// A new adapter wraps the same renqiList that message 2 later appends to and
				// refreshes.
				mAdapter = new RenQiGuanzhuAdapter(RenQiGuanZhuActivity.this, renqiList);
				detailsrenqiguanzhu.setAdapter(mAdapter);
				break;
			case 2:
				if(msg.obj != null){
					renqiList.addAll(((RenQi) msg.obj).getList());
				}else{
					pagernum--;
				}
				// Called even when nothing was appended, so the view stays in step and loading
				// always stops.
				mAdapter.notifyDataSetChanged();
				renqiguanzhuview.stopLoadMore();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Both branches send the anchor id as "id" with the session key and cookie, and differ only in
	 * the URL. A failed request leaves jsonStr null.
	 */
	private void lookingList() {
		if(style==0){
			String urlStr = URLConstants.lookingRenQIList(uid,pagernum);
			jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,"id", anchorId, null, null, null, null, null);
		}
		if(style==1){
			String urlStr = URLConstants.lookingguanzhusearch(uid, pagernum);
			jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,"id", anchorId, null, null, null, null, null);
			System.out.println("hahah=-==========="+jsonStr);
		}
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_Back:
			finish();
			break;
		case R.id.rl_renqisearch:
			Intent intent = new Intent(this, RenqiGuanzhuSearchActivity.class);
			// The search screen gets the same list type and anchor id as this screen.
			intent.putExtra("style", style);
			System.out.println("传入的id==========="+anchorId);
			intent.putExtra("id", anchorId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
