/*
 * Shows a user's account details as a ViewPager of header pages over a ListView of records. There
 * are two pages, or three when the stored "contract" string starts with "t", and each page selects
 * one record type. getData runs on a worker thread: it posts a form, parses the JSON reply into
 * fields and posts SETADAPTER to the main-thread handler. The handler calls
 * onPageSelected(curemtPos), which sets the header labels and calls setAdapter. setAdapter copies
 * the fetched list for the current page, and mergeList sorts it by sign for DetAdapter.
 * Pull-to-refresh resets pagerNum to 1, and load-more raises it so the next page is appended.
 * curemtPos, pagerNum and the fetched lists are shared between the threads and these callbacks.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.zennonia.R;
import com.zennonia.adapter.DetAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.AcceptRecord;
import com.zennonia.domain.MyDetailData;
import com.zennonia.domain.PayRecord;
import com.zennonia.domain.SendRecord;
import com.zennonia.domain.WithDrawRecord;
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

public class MyDetail extends Activity implements View.OnClickListener,
		XRefreshView.XRefreshViewListener {
	/**
	 * Message codes for the handler. SETADAPTER is sent by getData, and MOREDETAIL by onLoadMore.
	 */
	private static final int SETADAPTER = 0;
	private static final int HEADER = 1;
	private static final int MOREDETAIL = 2;
	/**
	 * The displayed lists. setAdapter refills one of them from its fetched counterpart only while
	 * that type's page is selected, so the other types keep their previous contents.
	 */
	private List<WithDrawRecord> moneyRecord = new ArrayList<WithDrawRecord>();
	private List<AcceptRecord> acceptRecord = new ArrayList<AcceptRecord>();
	private List<PayRecord> payRecord = new ArrayList<PayRecord>();
	private List<SendRecord> sendRecord = new ArrayList<SendRecord>();
	/**
	 * A reused scratch list that mergeList clears and refills on each call. It is never handed to
	 * the adapter.
	 */
	private List<Object> bigList = new ArrayList<Object>();
	private List<Object> newBigList = new ArrayList<Object>();
	/**
	 * The fetched lists. getData writes them on the worker thread, and they stay null until the
	 * first successful reply, so setAdapter leaves the displayed lists empty until then.
	 */
	private List<WithDrawRecord> moneyRecord1;
	private List<AcceptRecord> acceptRecord1;
	private List<PayRecord> payRecord1;
	private List<SendRecord> sendRecord1;
	private ListView mydetail_lv;
	private DetAdapter adapter;
	private Intent intent;
	private String money;
	private String earn;
	/**
	 * The index of the selected pager page (0 to 2). It decides both which record type is shown
	 * and which header figure appears.
	 */
	private int curemtPos = 0;
	private ImageView mydetail_back;
	private TextView mydetail_up, mydetail_centre, mydetail_down;
	private XRefreshView vp;
	private long lastRefreshTime;
	private long currentTime;
	/**
	 * The total call time from the reply, shown on page 0 in minutes.
	 */
	private Double calltime;
	/**
	 * Read from SPUtil with "" as the default. Every branch tests it with startsWith("t"), which
	 * picks the page count and the page-to-type mapping.
	 */
	String isContract;
	/**
	 * Created in a field initializer while the Activity is built on the main thread, so it is
	 * bound to the main looper. That lets worker threads hand results to code that touches views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after a successful fetch. The current page's labels take the new figures, and its
			// list is rebuilt.
			case SETADAPTER:
				new GuidePageChangeListener().onPageSelected(curemtPos);
				break;
			case HEADER:
				setAdapter();
				vp.stopRefresh();
				lastRefreshTime = vp.getLastRefreshTime();
				break;
			case MOREDETAIL:
				// A page that did not come (null) takes the page number back, so that the next pull
				// asks for it again.
				if (msg.obj == null) {
					pagerNum--;
				}
				setAdapter();
				break;
			}

		}

	};
	private ViewPager viewPager;
	private ImageView[] imageViews;
	private ImageView imageView;
	private ArrayList<View> pageview;
	private ViewGroup group;
	private int initNum = 1;

	/**
	 * Serves the pages from pageview. instantiateItem returns the page View itself, so
	 * isViewFromObject compares by identity. Removed pages stay in pageview and are added back
	 * when they return.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pageview.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageview.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageview.get(position));
			return pageview.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydetai);
		// initView has to run first. The handler path that loadData triggers uses the ListView,
		// the labels and imageViews, which are all set up there.
		initView();
		loadData();
	}

	private void initView() {

		// This is read before initViewPager, because that method uses it to decide whether to add
		// the third page.
		isContract = SPUtil.readString(this, "contract", "");
		mydetail_lv = (ListView) findViewById(R.id.mydetail_lv);
		viewPager = (ViewPager) findViewById(R.id.mydetail_pager);
		initViewPager();
		vp = (XRefreshView) findViewById(R.id.vp_rfv);
		vp.setPullLoadEnable(true);
		vp.setPullRefreshEnable(true);
		vp.restoreLastRefreshTime(lastRefreshTime);
		vp.setXRefreshViewListener(this);
		mydetail_back = (ImageView) findViewById(R.id.mydetail_back);
		RelativeLayout custom_edit = (RelativeLayout) findViewById(R.id.custom_edit);
		RelativeLayout custom_send = (RelativeLayout) findViewById(R.id.custom_send);
		mydetail_up = (TextView) findViewById(R.id.mydetail_up);
		mydetail_centre = (TextView) findViewById(R.id.mydetail_centre);
		mydetail_down = (TextView) findViewById(R.id.mydetail_down);
		custom_edit.setOnClickListener(this);
		custom_send.setOnClickListener(this);
		mydetail_back.setOnClickListener(this);

	}

	/**
	 * Runs on the main thread. It copies only the current page's fetched list into its displayed
	 * list, then hands the adapter a freshly sorted copy from mergeList.
	 */
	private void setAdapter() {
		System.out.println("syrrentPos=====" + curemtPos);

		// With the contract flag, pages 0, 1 and 2 show accept, pay and send records. Otherwise,
		// page 0 shows send and page 1 shows pay. This mapping must match the one in mergeList.
		if (isContract.startsWith("t")) {
			if (null != acceptRecord1 && curemtPos == 0) {
				acceptRecord.clear();
				acceptRecord.addAll(acceptRecord1);
			}
			if (null != payRecord1 && curemtPos == 1) {
				payRecord.clear();
				payRecord.addAll(payRecord1);
			}
			if (null != sendRecord1 && curemtPos == 2) {
				sendRecord.clear();
				sendRecord.addAll(sendRecord1);
			}
		} else {
			if (null != acceptRecord1 && curemtPos == 2) {
				acceptRecord.clear();
				acceptRecord.addAll(acceptRecord1);
			}
			if (null != payRecord1 && curemtPos == 1) {
				payRecord.clear();
				payRecord.addAll(payRecord1);
			}
			if (null != sendRecord1 && curemtPos == 0) {
				sendRecord.clear();
				sendRecord.addAll(sendRecord1);
			}

		}
		// The adapter shows the sorted copy. It is made again only for another page (see
		// onPageSelected); a fetch or a loaded page hands it the new copy, so the list keeps its place.
		List<Object> mergeList = mergeList();
		System.out.println(mergeList);
		if (adapter == null) {
			adapter = new DetAdapter(MyDetail.this, mergeList);
			mydetail_lv.setAdapter(adapter);
		} else {
			adapter.setMergeList(mergeList);
			adapter.update();
		}
	}

	/**
	 * Rebuilds bigList from the current page's displayed list, sorts it in ascending order of
	 * getSign, and returns it as a new list. An empty list comes back empty.
	 */
	private List<Object> mergeList() {
		int sign = -1;
		int signADD = -1;
		if (isContract.startsWith("t")) {
			if (curemtPos == 0) {
				bigList.clear();
				if (acceptRecord != null) {
					for (AcceptRecord record : acceptRecord) {
						bigList.add(record);
					}
				}
			}
			if (curemtPos == 1) {
				bigList.clear();
				if (payRecord != null) {
					for (PayRecord record : payRecord) {
						bigList.add(record);
					}
				}
			}
			if (curemtPos == 2) {
				bigList.clear();
				if (sendRecord != null) {
					for (SendRecord record : sendRecord) {
						bigList.add(record);
					}
				}
			}
		} else {
			if (curemtPos == 0) {
				bigList.clear();
				if (sendRecord != null) {
					for (SendRecord record : sendRecord) {
						bigList.add(record);
					}
				}
			}
			if (curemtPos == 1) {
				bigList.clear();
				if (payRecord != null) {
					for (PayRecord record : payRecord) {
						bigList.add(record);
					}
				}
			}
			if (curemtPos == 2) {
				bigList.clear();
				if (acceptRecord != null) {
					for (AcceptRecord record : acceptRecord) {
						bigList.add(record);
					}
				}
			}
		}

		System.out.println("money============" + moneyRecord);
		System.out.println("acceptRecord1============" + acceptRecord);
		System.out.println("payRecord1============" + payRecord);
		System.out.println("sendRecord1============" + sendRecord);

		System.out.println("biglist---------" + bigList);
		List<Object> list = new ArrayList<Object>();
		// The sort works on an array copy, so bigList keeps the unsorted order.
		Object[] objs = new Object[bigList.size()];
		for (int k = 0; k < bigList.size(); k++) {
			objs[k] = bigList.get(k);
		}
		// A bubble sort: n rounds of n-1 adjacent comparisons. For example, signs [3,1,2] in the
		// first round swap at j=0 to give [1,3,2], then at j=1 to give [1,2,3]. With one or zero
		// records the inner loop never runs.
		for (int i = 0; i < objs.length; i++) {// 外循环：要进行多少轮循环
			for (int j = 0; j < objs.length - 1; j++) {// 内循环，每轮比较多少次
				if (isContract.startsWith("t")) {
					if (curemtPos == 0) {
						// The casts depend on bigList holding only the current page's type, which
						// the filling above guarantees.
						AcceptRecord objectJ = (AcceptRecord) objs[j];
						sign = objectJ.getSign();

						AcceptRecord objectJADD = (AcceptRecord) objs[j + 1];
						signADD = objectJADD.getSign();
					}

					if (curemtPos == 1) {
						PayRecord objectJ = (PayRecord) objs[j];
						sign = objectJ.getSign();

						PayRecord objectJADD = (PayRecord) objs[j + 1];
						signADD = objectJADD.getSign();
					}
					if (curemtPos == 2) {
						SendRecord objectJ = (SendRecord) objs[j];
						sign = objectJ.getSign();
						SendRecord objectJADD = (SendRecord) objs[j + 1];
						signADD = objectJADD.getSign();
					}
				} else {
					if (curemtPos == 0) {
						SendRecord objectJ = (SendRecord) objs[j];
						sign = objectJ.getSign();

						SendRecord objectJADD = (SendRecord) objs[j + 1];
						signADD = objectJADD.getSign();
					}

					if (curemtPos == 1) {
						PayRecord objectJ = (PayRecord) objs[j];
						sign = objectJ.getSign();

						PayRecord objectJADD = (PayRecord) objs[j + 1];
						signADD = objectJADD.getSign();
					}
					if (curemtPos == 2) {
						AcceptRecord objectJ = (AcceptRecord) objs[j];
						sign = objectJ.getSign();

						AcceptRecord objectJADD = (AcceptRecord) objs[j + 1];
						signADD = objectJADD.getSign();
					}

				}

				// Swapping only on a strictly greater sign keeps records with equal signs in the
				// order the server sent them.
				if (sign > signADD) {// 比较j和j+1
					Object temp = objs[j];
					objs[j] = objs[j + 1];
					objs[j + 1] = temp;
				}
			}
		}
		for (int m = 0; m < objs.length; m++) {
			list.add(objs[m]);
		}
		System.out.println("排序后的集合============="+list);
		return list;

	}

	/**
	 * The network call cannot run on the main thread. Results come back only through the handler.
	 */
	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData();

			}
		}).start();
	}

	/**
	 * The page number put into the request URL. Page 1 replaces the records, and a higher page is
	 * appended to the records already fetched.
	 */
	private int pagerNum = 1;

	/**
	 * Runs on a background thread. The response fields are written here and read on the UI thread
	 * after SETADAPTER is posted. Returns whether the page came.
	 */
	private boolean getData() {
		// "-1" is the fallback value when the uid, cookie or key has not been stored.
		String uid = SPUtil.readString(getApplicationContext(), "uid", "-1");
		String urlStr = URLConstants.myDetail(uid, pagerNum);
		String cookie = SPUtil.readString(getApplicationContext(), "Cookies",
				"-1");
		System.out.println("访问地址  " + urlStr);
		// 创建Http客户端
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair param1 = new BasicNameValuePair("key",
				SPUtil.readString(getApplicationContext(), "key", "-1"));
		// The requested page is carried by pagerNum in the URL. startCount is always sent as "1".
		NameValuePair param2 = new BasicNameValuePair("startCount", "1");

		params.add(param1);
		params.add(param2);
		HttpEntity keyEntity;
		try {
			keyEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost postMethod = new HttpPost(urlStr);
			// 请求头：Base64(MD5(盐 + 当年第几天))
			postMethod.setHeader(
					"allTalk",
					new BASE64Encoder().encode(Md5.MD5(
							"YOUR_ALLTALK_SALT"
									+ (Calendar.getInstance())
											.get(Calendar.DAY_OF_YEAR))
							.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println("code================="
					+ resp.getStatusLine().getStatusCode());
			// On any other status, or on an I/O failure, nothing is updated, no message is posted
			// and the method returns false.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				Gson gson = new Gson();
				MyDetailData myDetailData = gson.fromJson(json,
						MyDetailData.class);
				// These header figures are overwritten on every successful fetch, including
				// load-more pages.
				earn = myDetailData.getEarn();
				calltime = myDetailData.getCallTotal();
				money = myDetailData.getMoney();
				// Page 1 replaces the fetched lists. A later page goes after the records already
				// fetched (in the new lists), so that loading more appends.
				if (pagerNum > 1 && acceptRecord1 != null) {
					myDetailData.getAcceptRecord().addAll(0, acceptRecord1);
					myDetailData.getPayRecord().addAll(0, payRecord1);
					myDetailData.getSendRecord().addAll(0, sendRecord1);
				}
				// For example, if page 1 gave accept records A and B and page 2 returns C,
				// acceptRecord1 becomes A, B, C.
				moneyRecord1 = myDetailData.getMoneyRecord();
				acceptRecord1 = myDetailData.getAcceptRecord();
				payRecord1 = myDetailData.getPayRecord();
				sendRecord1 = myDetailData.getSendRecord();
				// This is posted only after every field above is written, so the UI thread reads a
				// complete set.
				handler.sendEmptyMessage(SETADAPTER);
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void initViewPager() {
		// 给列表初始化 （初始化图片页面）
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.viewpager_mydetail1, null);
		View view2 = inflater.inflate(R.layout.viewpager_mydetail2, null);
		View view3 = inflater.inflate(R.layout.viewpager_mydetail3, null);
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);
		if (isContract.startsWith("t")) {
			pageview.add(view3);
		}
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// There is one indicator dot per page. The first starts focused, matching the pager's
		// initial page 0.
		imageViews = new ImageView[pageview.size()];
		for (int i = 0; i < pageview.size(); i++) {
			imageView = new ImageView(MyDetail.this);
			// The LayoutParams and margins are in pixels, not dp.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(20, 20);
			layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			layout.leftMargin = 15;
			layout.rightMargin = 15;
			layout.bottomMargin = 12;
			imageView.setLayoutParams(layout);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i]);
		}

		viewPager.setAdapter(mPagerAdapter);

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			System.out.println("change!!!");
			// Another page shows its list from the top, on a new adapter.
			if (arg0 != curemtPos) {
				adapter = null;
			}
			// The labels read "total calls"/minutes, "account balance"/yuan and "cumulative
			// income"/yuan. They show the last fetched calltime, money and earn.
			if (arg0 == 0) {
				curemtPos = 0;
				mydetail_up.setText("共计通话");
				mydetail_centre.setText(calltime + "");
				mydetail_down.setText("分钟");
				setAdapter();
			}
			if (arg0 == 1) {
				curemtPos = 1;
				mydetail_up.setText("账户余额");
				mydetail_centre.setText(money);
				mydetail_down.setText("元");
				setAdapter();
			}
			if (arg0 == 2) {
				curemtPos = 2;
				mydetail_up.setText("累计收入");
				mydetail_centre.setText(earn);
				mydetail_down.setText("元");
				setAdapter();
			}
			// Marks the selected page's dot as focused and every other dot as unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mydetail_back:
			finish();
			break;
		case R.id.custom_edit:
			MobclickAgent.onEvent(MyDetail.this, "olreg_wdmx_zhcz");
			intent = new Intent();
			intent.setClass(MyDetail.this, Alipay.class);
			// Both buttons pass the last fetched balance as an extra and also store it under
			// "money" before opening the next screen.
			intent.putExtra("money", money);
			SPUtil.writeString(MyDetail.this, "money", money);
			startActivity(intent);
			break;
		case R.id.custom_send:
			MobclickAgent.onEvent(MyDetail.this, "olreg_wdmx_zhtx");
			Intent intent = new Intent();
			intent.setClass(MyDetail.this, GetCashActivity.class);
			intent.putExtra("money", money);
			SPUtil.writeString(MyDetail.this, "money", money);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A zero delay still defers the work to the next turn of the main looper. Paging resets to
		// the first page, which is fetched again and replaces the records.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				bigList.clear();
				pagerNum = 1;
				loadData();
				// The refresh indicator is stopped as soon as the fetch starts. The list changes
				// later, when SETADAPTER arrives.
				vp.stopRefresh();
			}
		}, 0 * 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the fetch so that getData requests the next page.
		// MOREDETAIL undoes this if the fetch fails.
		pagerNum++;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The page is fetched on this thread, so that MOREDETAIL follows its result.
						boolean loaded = getData();
						// On success, getData has already posted SETADAPTER, so the handler
						// rebuilds the list for that message and then again for MOREDETAIL.
						handler.obtainMessage(MOREDETAIL, loaded ? "" : null).sendToTarget();
					}
				}).start();

				// This runs right after the thread starts, so the load-more indicator closes
				// before the page arrives.
				vp.stopLoadMore();
			}
		}, 0 * 1000);

	}

	@Override
	public void onRelease(float direction) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen, such as a top-up or withdrawal, fetches the figures
		// and the first page again.
		pagerNum = 1;
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page and session tracking started here is ended by the matching calls in onPause.
		MobclickAgent.onPageStart("MyDetail"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDetail");
		MobclickAgent.onPause(this);
	}

}
