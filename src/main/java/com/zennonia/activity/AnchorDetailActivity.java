/*
 * Shows one anchor's profile page: a zooming header with avatar, counts and follow and blacklist
 * controls, a paged list of the anchor's posts, and call dialogs whose content depends on the
 * anchor's online state. Network requests run on plain worker threads and pass results to
 * loadHandler by message number, and loadHandler updates the views on the main thread. Shared
 * fields such as anchorDetailStr, anchorEntityStr, isConcern, isAddBlackList and onlineStatus
 * carry data between the two sides. The follow, blacklist, call and message actions send the uid
 * and id fields that loadDatas sets. Scrolling to the last row loads the next page, and coming
 * back to the screen applies like and comment counts stored in SPUtil to the last tapped row.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.zennonia.R;
import com.zennonia.adapter.CommentAdapter;
import com.zennonia.call.ChatRoom;
import com.zennonia.chat.ChatActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.AnchorDialogEntity;
import com.zennonia.domain.BlackListData;
import com.zennonia.domain.MyPagerMoods;
import com.zennonia.domain.OtherAnchorData;
import com.zennonia.domain.Person2;
import com.zennonia.domain.Say2;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.ui.CircleImageView;
import com.zennonia.ui.PullToZoomListView;
import com.zennonia.utils.DensityUtil;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播主页
 *
 */
public class AnchorDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XRefreshView.XRefreshViewListener {
	public static long lastRefreshTime;
	private RelativeLayout rl_anchorDetailBack;// 返回键
	private CircleImageView iv_head;// 主播头像
	private TextView hostshowfollownum;// 主播关注个数
	private TextView homepagerradio;
	private TextView homepagersign;// 主播个性签名
	private TextView hostpagername;// 主播名字
	private ImageView anchor_follow;// 未拉黑时显示
	private ImageView anchor_nofollow;// 已拉黑时显示
	private ImageView iv_call;// 弹出框通话
	private TextView lineView;
	private View viewline;
	int onFlag = 0;

	/**
	 * Starts true and is recomputed on every scroll as whether the last row is in view; an idle
	 * scroll state while it is true requests the next page.
	 */
	private boolean isBottom = true;
	private PullToZoomListView pullToZoomListView;

	private TextView tv_diantai;// 电台
	private TextView tv_name;// 名字
	private CircleImageView callIv_head;// 头像
	private TextView tv_timeOnline;// 时间
	private TextView tv_timeNoline;// 时间
	private TextView tv_dayOnline;
	private TextView tv_dayNoline;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private TextView label5;
	private RelativeLayout rl_labelContainer;
	private TextView cost;
	private RelativeLayout rl_sendMsg;
	private RelativeLayout rl_sendMsgputong;
	private RelativeLayout rl_call;
	private RelativeLayout rl_back;
	private ImageButton dialogexit;// 弹框关闭
	private ImageView iv_isFollow;// 是否关注按钮
	private TextView hostshowlikenum;// 主播粉丝数
	private ImageView iv_anchorBack;// 整个头布局的返回键
	private ImageButton nolineDialogexit;// 弹窗退出按钮
	private ImageButton callingdialogexit;// 弹窗退出按钮
	private CircleCornorDialog followDialog;// 黑名单弹框
	private View followDialogView;// 黑名单对话框
	private RelativeLayout hostshowradio;
	private RelativeLayout rl_renqi;
	private RelativeLayout rl_guanzhu;
	private RelativeLayout rl_addToBlackList;
	private TextView tv_addOrcancel;
	private CircleCornorDialog callDialog;
	private View headView;
	/**
	 * Set from the profile's isConCern string, true when that string starts with t, and flipped
	 * after each follow request that gets a 200 reply; addOrCancel mirrors it as 1 or 0.
	 */
	private boolean isConcern;// 判断该主播是否被关注
	/**
	 * Assigned only by the first parse branch of parserData; when true, message 1 hides the
	 * popularity and follow count rows.
	 */
	boolean service;
	/**
	 * Taken from the intent, -1 when absent; the stats screens and the post detail intent use it,
	 * while the requests use id, which loadDatas reads again from the same extra.
	 */
	private int anchorid;
	private String uid;
	/**
	 * Changes only when loadDatas gets a 200 reply; message 1 and onRefresh both parse whatever it
	 * holds when they run.
	 */
	private String anchorDetailStr;// 主播详情服务的json串
	/**
	 * Cleared and refilled by showAnchorData; messages 4 to 6 and the four suggestion container
	 * clicks each parse it again.
	 */
	private String anchorEntityStr;// 弹框服务json串
	private View callDialogView;
	/**
	 * The value addOrCancelFollow sends: 1 while the anchor is followed, 0 while not.
	 */
	private int addOrCancel;
	private CircleCornorDialog callnolineDialog;
	private CircleCornorDialog callingDialog;
	private View callnolineDialogView;
	private View callingDialogView;
	private RelativeLayout rl_anchorContainer1, rl_anchorContainer2,
			rl_anchorContainer3, rl_anchorContainer4;// 主播容器
	private CircleImageView dialoghostpic1, dialoghostpic2, dialoghostpic3,
			dialoghostpic4;// 主播的头像
	private TextView dialoghostname1, dialoghostname2, dialoghostname3,
			dialoghostname4;// 主播的名字
	private TextView dialoghostdiantai1, dialoghostdiantai2, dialoghostdiantai3,
			dialoghostdiantai4;

	private CommentAdapter commentAdapter;

	private boolean isAddBlackList;
	/**
	 * The value addToBalckList sends: 1 while the anchor is blacklisted, 0 while not, as set by
	 * messages 1 and 3.
	 */
	private int addBlackList;
	String tag;
	/**
	 * pos to pos3 come from the intent, -1 when absent, and are only copied into SPUtil under the
	 * same key names in onCreate.
	 */
	private int pos;
	private int pos1;
	private int pos2;
	private int pos3;
	/**
	 * Anchor id read again from the intent by every loadDatas call and 0 before the first one; the
	 * follow, blacklist, online check and chat actions send it.
	 */
	private int id;
	/**
	 * callId, callName, callUrl and callAuthor are overwritten by each parserOnlineData that gets
	 * past JSON parsing, and go to ChatRoom when the call button in the online dialog is tapped.
	 */
	private String callName;
	private String callUrl;
	private int callId;
	private String callAuthor;
	/**
	 * 0, 1 or 2 as mapped by parserOnlineData; it keeps its last value when a parse throws.
	 */
	private int onlineStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_detail);
		onFlag = 0;
		viewline = findViewById(R.id.viewline);
		ll_bootom = (LinearLayout) findViewById(R.id.ll_bootom);
		this.anchorid = getIntent().getIntExtra("anchorid", -1);
		this.tag = getIntent().getStringExtra("tag");
		this.pos = getIntent().getIntExtra("pos", -1);
		this.pos1 = getIntent().getIntExtra("pos1", -1);
		this.pos2 = getIntent().getIntExtra("pos2", -1);
		this.pos3 = getIntent().getIntExtra("pos3", -1);
		// The four positions and the viewed anchor id are stored in SPUtil before any view setup,
		// under fixed keys.
		SPUtil.writeInt(this, "pos", pos);
		SPUtil.writeInt(this, "pos1", pos1);
		SPUtil.writeInt(this, "pos2", pos2);
		SPUtil.writeInt(this, "pos3", pos3);
		SPUtil.writeInt(this, "seeAnchorID", anchorid);
		// initViews queues messages 3 and 0, and onRefresh then starts a second request for page
		// one; message 0 leads to the header being filled and onRefresh fills the list, each
		// parsing anchorDetailStr as it stands when it runs.
		initViews();
		onRefresh();
	}

	private void initViews() {
		rl_anchorDetailBack = (RelativeLayout) findViewById(R.id.rl_anchorDetailBack);
		hostpagername = (TextView) findViewById(R.id.hostpagername);
		anchor_follow = (ImageView) findViewById(R.id.anchor_follow);
		anchor_nofollow = (ImageView) findViewById(R.id.anchor_nofollow);

		// 通话弹窗
		callDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_call,
				null);
		iv_call = (ImageView) callDialogView.findViewById(R.id.iv_call);
		// Three dialog views are inflated once here and reused: messages 4, 5 and 6 fill and show
		// callDialog, callnolineDialog and callingDialog.
		callDialog = new CircleCornorDialog(this, 0, 0, callDialogView,
				R.style.dialog2);
		label1 = (TextView) callDialogView.findViewById(R.id.label1);
		label2 = (TextView) callDialogView.findViewById(R.id.label2);
		label3 = (TextView) callDialogView.findViewById(R.id.label3);
		label4 = (TextView) callDialogView.findViewById(R.id.label4);
		label5 = (TextView) callDialogView.findViewById(R.id.label5);
		cost = (TextView) callDialogView.findViewById(R.id.cost);
		tv_name = (TextView) callDialogView.findViewById(R.id.tv_name);
		tv_diantai = (TextView) callDialogView.findViewById(R.id.tv_diantai);
		callIv_head = (CircleImageView) callDialogView.findViewById(R.id.iv_head);
		tv_dayOnline = (TextView) callDialogView.findViewById(R.id.tv_dayOnline);
		tv_timeOnline = (TextView) callDialogView.findViewById(R.id.tv_timeOnline);
		rl_labelContainer = (RelativeLayout) callDialogView
				.findViewById(R.id.rl_labelContainer);
		rl_sendMsgputong = (RelativeLayout) findViewById(R.id.rl_sendMsgputong);

		dialogexit = (ImageButton) callDialogView.findViewById(R.id.dialogexit);
		callDialog.setCanceledOnTouchOutside(false);
		// 头布局
		headView = LayoutInflater.from(this).inflate(R.layout.anchor_head, null);

		// 获取头布局中的控件
		rl_guanzhu = (RelativeLayout) headView.findViewById(R.id.rl_guanzhu);// 关注粉丝信息
		hostshowradio = (RelativeLayout) headView.findViewById(R.id.hostshowradio);
		rl_renqi = (RelativeLayout) headView.findViewById(R.id.rl_renqi);
		rl_renqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent renqiguanzhuintent = new Intent(AnchorDetailActivity.this,
						RenQiGuanZhuActivity.class);
				renqiguanzhuintent.putExtra("tag", "renqi");
				// Both rows open the same activity with the anchor id as a string and differ only
				// in the tag extra, renqi or guanzhu.
				renqiguanzhuintent.putExtra("anchorid", anchorid + "");
				startActivity(renqiguanzhuintent);
			}
		});
		rl_guanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent renqiguanzhuintent = new Intent(AnchorDetailActivity.this,
						RenQiGuanZhuActivity.class);
				renqiguanzhuintent.putExtra("tag", "guanzhu");
				renqiguanzhuintent.putExtra("anchorid", anchorid + "");
				startActivity(renqiguanzhuintent);
			}
		});
		iv_head = (CircleImageView) headView.findViewById(R.id.circlepic);// 头像
		iv_isFollow = (ImageView) headView.findViewById(R.id.iv_isFollow);
		hostshowlikenum = (TextView) headView.findViewById(R.id.hostshowlikenum);
		homepagerradio = (TextView) headView.findViewById(R.id.homepagerradio);
		homepagersign = (TextView) headView.findViewById(R.id.homepagersign);
		iv_anchorBack = (ImageView) headView.findViewById(R.id.iv_anchorBack);
		hostshowfollownum = (TextView) headView.findViewById(R.id.hostshowfollownum);

		followDialogView = LayoutInflater.from(this).inflate(
				R.layout.add_blacklistview, null);
		followDialog = new CircleCornorDialog(this, 0, 0, followDialogView,
				R.style.dialog2);
		// The blacklist dialog takes two thirds of the display width and one sixth of its height;
		// on a 1080 by 1920 display that is 720 by 320 pixels.
		followDialog.getWindow().setLayout(
				(AnchorDetailActivity.this.getWindowManager().getDefaultDisplay()
						.getWidth() * 2) / 3,
				AnchorDetailActivity.this.getWindowManager().getDefaultDisplay()
						.getHeight() / 6);

		callnolineDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_callnoline, null);
		callnolineDialog = new CircleCornorDialog(this, 0, 0, callnolineDialogView,
				R.style.dialog2);
		rl_anchorContainer1 = (RelativeLayout) callnolineDialogView
				.findViewById(R.id.rl_anchorContainer1);
		rl_anchorContainer2 = (RelativeLayout) callnolineDialogView
				.findViewById(R.id.rl_anchorContainer2);
		// The offline dialog layout reuses the ids tv_dayOnline and tv_timeOnline, so these two
		// fields point into callnolineDialogView, not into callDialogView.
		tv_dayNoline = (TextView) callnolineDialogView
				.findViewById(R.id.tv_dayOnline);
		tv_timeNoline = (TextView) callnolineDialogView
				.findViewById(R.id.tv_timeOnline);
		dialoghostpic1 = (CircleImageView) callnolineDialogView
				.findViewById(R.id.dialoghostpic1);
		dialoghostpic2 = (CircleImageView) callnolineDialogView
				.findViewById(R.id.dialoghostpic2);
		dialoghostname1 = (TextView) callnolineDialogView
				.findViewById(R.id.dialoghostname1);
		dialoghostname2 = (TextView) callnolineDialogView
				.findViewById(R.id.dialoghostname2);
		dialoghostdiantai1 = (TextView) callnolineDialogView
				.findViewById(R.id.dialoghostdiantai1);
		dialoghostdiantai2 = (TextView) callnolineDialogView
				.findViewById(R.id.dialoghostdiantai2);

		nolineDialogexit = (ImageButton) callnolineDialogView
				.findViewById(R.id.nolinedialogexit);

		callingDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_calling, null);
		callingDialog = new CircleCornorDialog(this, 0, 0, callingDialogView,
				R.style.dialog2);

		dialoghostpic3 = (CircleImageView) callingDialogView
				.findViewById(R.id.dialoghostpic3);
		dialoghostpic4 = (CircleImageView) callingDialogView
				.findViewById(R.id.dialoghostpic4);
		dialoghostname3 = (TextView) callingDialogView
				.findViewById(R.id.dialoghostname3);
		dialoghostname4 = (TextView) callingDialogView
				.findViewById(R.id.dialoghostname4);
		dialoghostdiantai3 = (TextView) callingDialogView
				.findViewById(R.id.dialoghostdiantai3);
		dialoghostdiantai4 = (TextView) callingDialogView
				.findViewById(R.id.dialoghostdiantai4);
		callingdialogexit = (ImageButton) callingDialogView
				.findViewById(R.id.callingdialogexit);
		rl_anchorContainer3 = (RelativeLayout) callingDialogView
				.findViewById(R.id.rl_anchorContainer3);
		rl_anchorContainer4 = (RelativeLayout) callingDialogView
				.findViewById(R.id.rl_anchorContainer4);

		tv_addOrcancel = (TextView) followDialogView
				.findViewById(R.id.tv_addOrcancel);
		// None of the four dialogs closes on an outside touch; each one is closed by its own exit
		// control, handled in onClick.
		followDialog.setCanceledOnTouchOutside(false);
		callnolineDialog.setCanceledOnTouchOutside(false);
		callingDialog.setCanceledOnTouchOutside(false);
		rl_back = (RelativeLayout) followDialogView.findViewById(R.id.rl_back);
		rl_call = (RelativeLayout) findViewById(R.id.rl_call);
		rl_sendMsg = (RelativeLayout) findViewById(R.id.rl_sendMsg);
		rl_addToBlackList = (RelativeLayout) followDialogView
				.findViewById(R.id.rl_addToBlackList);
		rl_back.setOnClickListener(this);
		rl_sendMsg.setOnClickListener(this);
		anchor_nofollow.setOnClickListener(this);
		anchor_follow.setOnClickListener(this);
		nolineDialogexit.setOnClickListener(this);
		rl_anchorContainer1.setOnClickListener(this);
		rl_anchorContainer2.setOnClickListener(this);
		rl_anchorContainer3.setOnClickListener(this);
		rl_anchorContainer4.setOnClickListener(this);
		rl_anchorDetailBack.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		callingdialogexit.setOnClickListener(this);
		dialogexit.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		rl_addToBlackList.setOnClickListener(this);
		rl_sendMsgputong.setOnClickListener(this);
		// Runs before the profile loads, with isAddBlackList still false, so the follow icon shows
		// and the dialog asks to add; the confirmation text changes only when message 3 runs
		// again.
		loadHandler.sendEmptyMessage(3);
		iv_isFollow.setOnClickListener(this);
		anchor_follow.setOnClickListener(this);
		// Starts the header load; message 0 hands off to message 1 when the request ends.
		this.loadHandler.sendEmptyMessage(0);
		pullToZoomListView = (PullToZoomListView) findViewById(R.id.pull_to_zoom_listview);
		pullToZoomListView.setOnItemClickListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.anchor_detail_rl_title);
		lineView = (TextView) findViewById(R.id.anchor_detail_my_line);
		// 设置下拉缩放的背景图
		pullToZoomListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		pullToZoomListView.getHeaderView().setImageResource(R.drawable.hostshowbg); // 设置缩放的图片
		pullToZoomListView.setmHeaderHeight(DensityUtil.dip2px(this, 260)); // 这里最好跟缩放的图片比例一致
		// The listener drives paging and also fades the title bar in as the header scrolls off the
		// top.
		pullToZoomListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With too few rows to fill the screen, the last row is always in view, so every
				// idle event requests another page.
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadNextPageData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Counts include the header. For example, with 12 items and items 5 to 11 visible,
				// 5 + 7 == 12, so isBottom becomes true.
				AnchorDetailActivity.this.isBottom = firstVisibleItem
						+ visibleItemCount == totalItemCount;
				View myview = pullToZoomListView.getHeaderContainer();
				if (myview != null) {
					Log.i("a", "myView ------------ !null");
					// Positive once the header container has moved up past the list top; 0 or
					// negative while it is at rest or pulled down.
					int top = -myview.getTop();
					int height = myview.getHeight();
					Log.i("a", "Anchor --> height:" + height);
					// 随滚动距离逐渐加深标题栏的不透明度
					if (top < height / 10) {
						// An alpha byte of zero makes both colours fully transparent. The bands
						// below raise the alpha as top grows; with a 600 pixel header, top 250
						// lies in [200, 300) and gives alpha 0x88.
						rl_title.setBackgroundColor(0xfffdf6);
						lineView.setBackgroundColor(0xdbb880);
					} else if (top >= height / 10 && top < height / 9) {
						rl_title.setBackgroundColor(0x11fffdf6);
						lineView.setBackgroundColor(0x11dbb880);
					} else if (top >= height / 9 && top < height / 8) {
						rl_title.setBackgroundColor(0x22fffdf6);
						lineView.setBackgroundColor(0x22dbb880);
					} else if (top >= height / 8 && top < height / 7) {
						rl_title.setBackgroundColor(0x33fffdf6);
						lineView.setBackgroundColor(0x33dbb880);
					} else if (top >= height / 7 && top < height / 6) {
						rl_title.setBackgroundColor(0x44fffdf6);
						lineView.setBackgroundColor(0x44dbb880);
					} else if (top >= height / 6 && top < height / 5) {
						rl_title.setBackgroundColor(0x55fffdf6);
						lineView.setBackgroundColor(0x55dbb880);
					} else if (top >= height / 5 && top < height / 4) {
						rl_title.setBackgroundColor(0x66fffdf6);
						lineView.setBackgroundColor(0x66dbb880);
					} else if (top >= height / 4 && top < height / 3) {
						rl_title.setBackgroundColor(0x77fffdf6);
						lineView.setBackgroundColor(0x77dbb880);
					} else if (top >= height / 3 && top < height / 2) {
						rl_title.setBackgroundColor(0x88fffdf6);
						lineView.setBackgroundColor(0x88dbb880);
					} else if (top >= height / 2 && top < height * 2 / 3) {
						rl_title.setBackgroundColor(0x99fffdf6);
						lineView.setBackgroundColor(0x99dbb880);
					} else if (top >= height * 2 / 3 && top < height * 3 / 4) {
						rl_title.setBackgroundColor(0xbbfffdf6);
						lineView.setBackgroundColor(0xbbdbb880);
					} else if (top >= height * 3 / 4 && top < height * 4 / 5) {
						rl_title.setBackgroundColor(0xddfffdf6);
						lineView.setBackgroundColor(0xdddbb880);
					} else if (top >= height * 4 / 5 && top < height * 5 / 6) {
						rl_title.setBackgroundColor(0xfffffdf6);
						lineView.setBackgroundColor(0xffdbb880);
					} else if (top >= height * 5 / 6 && top < height * 6 / 7) {
						rl_title.setBackgroundColor(0xfffffdf6);
						lineView.setBackgroundColor(0xffdbb880);
					} else if (top >= height * 6 / 7 && top < height * 7 / 8) {
						rl_title.setBackgroundColor(0xfffffdf6);
						lineView.setBackgroundColor(0xffdbb880);
					} else {
						// Past seven eighths of the height, the first pass leaves the bar
						// transparent and raises firstScroll, and each later pass makes it opaque.
						// A height of 0 with top 0 also fails every band test and lands here.
						if (firstScroll == 1) {
							rl_title.setBackgroundColor(0xfffdf6);
							lineView.setBackgroundColor(0xdbb880);
							firstScroll += 1;
						} else {
							rl_title.setBackgroundColor(0xfffffdf6);
							lineView.setBackgroundColor(0xffdbb880);
						}
					}
				} else {
					Log.i("a", "myView ------------ null");
				}
			}
		});
		// headView goes into the same container whose top position drives the title fade above.
		pullToZoomListView.getHeaderContainer().addView(headView);
		pullToZoomListView.setHeaderView();
	}

	/**
	 * Moves pagerNum on before the request, so loadDatas builds its URL for the new page. The
	 * zero-delay post followed by a new thread keeps the network call off the main thread.
	 */
	protected void loadNextPageData() {
		pagerNum++;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// This request's own reply is parsed. A failed request gives null, and the
						// next scroll asks for the same page again.
						MyPagerMoods moods = parserData(loadDatas());
						if (moods == null) {
							pagerNum--;
							return;
						}
						// Message 8 appends the posts on the main thread and tells the adapter.
						loadHandler.obtainMessage(8, moods.getSay2()).sendToTarget();
					}
				}).start();
			}
		}, 0);
	}

	/**
	 * Sets the follow icon, logs one analytics event and mirrors isConcern into addOrCancel, 1
	 * when followed and 0 when not, which the next follow tap sends.
	 */
	private void changeFollowStatus() {
		if (isConcern) {
			MobclickAgent.onEvent(this, "olreg_zy_tjgz");
			iv_isFollow.setImageResource(R.drawable.follow);
			addOrCancel = 1;
		} else {
			MobclickAgent.onEvent(this, "olreg_zy_qxgz");
			iv_isFollow.setImageResource(R.drawable.anchor_addfollow);
			addOrCancel = 0;
		}
	}

	/**
	 * Messages: 0 loads the page off the main thread, 1 fills the header, 2 applies a follow
	 * change, 3 applies the blacklist state, 4, 5 and 6 show the online, offline and busy dialogs,
	 * 7 shows a toast, 8 appends a page to the list and 9 creates the adapter.
	 */
	private Handler loadHandler = new Handler() {
		// Runs on the main thread that created this handler, so each case may touch views; workers
		// only post messages here.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

				// After a failed request message 1 still parses anchorDetailStr, so it shows the
				// previous body, or nothing if no body has arrived yet.
				case 0:
					new Thread(new Runnable() {

						@Override
						public void run() {
							loadDatas();
							loadHandler.sendEmptyMessage(1);
						}
					}).start();
					break;

				case 1:
					if (anchorDetailStr != null) {
						MyPagerMoods moods = parserData(anchorDetailStr);
						if (moods != null) {
							// 设置主播头像
							Picasso.with(AnchorDetailActivity.this)
									.load(moods.getPerson2().getUrl())
									.placeholder(R.drawable.defaulthead)
									.error(R.drawable.defaulthead).into(iv_head);
							System.out.println("moods=========" + service);
							if (service) {
								rl_renqi.setVisibility(View.GONE);
								rl_guanzhu.setVisibility(View.GONE);
							}
							// 设置主播名字
							hostpagername.setText(moods.getPerson2().getNickNmae());
							homepagerradio.setText(moods.getPerson2().getAuth());
							// 设置个性签名
							homepagersign.setText(moods.getPerson2().getSign());
							// 关注数
							hostshowfollownum.setText(moods.getPerson2().getConcern()
									+ "");
							// 喜欢该主播的数量
							hostshowlikenum.setText(moods.getPerson2().getConcerned()
									+ "");
							// 判断是否是关注和是否拉黑该主播
							// 关注
							String str = moods.getPerson2().getIsConCern();
							// Only the first letter matters: any value starting with t counts as
							// followed, anything else as not followed.
							if (str.startsWith("t")) {
								isConcern = true;
							} else {
								isConcern = false;
							}
							if (isConcern) {
								// 你已关注
								MobclickAgent.onEvent(AnchorDetailActivity.this,
										"olreg_zy_tjgz");
								iv_isFollow.setImageResource(R.drawable.follow);
								// The tag extra picks which SPUtil key records the follow state: d
								// writes changefollow0, f changefollow1, p changefollow2 and c
								// changefollow3; a null tag or any other first letter writes
								// nothing.
								if (tag != null) {
									if (tag.startsWith("d")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow0", "true");
									}
									if (tag.startsWith("f")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow1", "true");
									}
									if (tag.startsWith("p")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow2", "true");
									}
									if (tag.startsWith("c")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow3", "true");
									}
								}
							} else {
								// 未关注
								MobclickAgent.onEvent(AnchorDetailActivity.this,
										"olreg_zy_qxgz");
								iv_isFollow
										.setImageResource(R.drawable.anchor_addfollow);
								if (tag != null) {
									if (tag.startsWith("d")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow0", "false");
									}
									if (tag.startsWith("f")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow1", "false");
									}
									if (tag.startsWith("p")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow2", "false");
									}
									if (tag.startsWith("c")) {
										SPUtil.writeString(AnchorDetailActivity.this,
												"changefollow3", "false");
									}
								}
							}
							// 是否是签约主播
							boolean isContract = false;
							// A value starting with t shows the call and message buttons; anything
							// else hides the follow icon, the radio row and both count rows, hides
							// the bottom bar and shows rl_sendMsgputong instead.
							if (moods.getPerson2().getIsContract().startsWith("t")) {
								isContract = true;
							} else {
								iv_isFollow.setVisibility(View.GONE);
								hostshowradio.setVisibility(View.GONE);
								rl_renqi.setVisibility(View.GONE);
								rl_guanzhu.setVisibility(View.GONE);
								isContract = false;
							}
							if (isContract) {
								// 主播
								rl_call.setVisibility(View.VISIBLE);
								rl_sendMsg.setVisibility(View.VISIBLE);
							} else {
								// 用户
								ll_bootom.setVisibility(View.GONE);
								rl_sendMsgputong.setVisibility(View.VISIBLE);
							}

							// Gives the next follow tap the opposite request from the current
							// state.
							if (isConcern) {
								addOrCancel = 1;
							} else {
								addOrCancel = 0;
							}

							String isBlack = moods.getPerson2().getIsBlack();
							Log.i("Tag", "isBlack = " + isBlack);
							// Same first-letter rule as isConCern; the icons switch here, but the
							// dialog text waits for message 3.
							if (isBlack.startsWith("t")) {
								isAddBlackList = true;
							} else {
								isAddBlackList = false;
							}
							if (isAddBlackList) {
								// 已拉黑
								MobclickAgent.onEvent(AnchorDetailActivity.this,
										"olreg_zy_jrhmd");
								anchor_nofollow.setVisibility(View.VISIBLE);
								anchor_follow.setVisibility(View.GONE);
								addBlackList = 1;
							} else {
								// 未拉黑
								MobclickAgent.onEvent(AnchorDetailActivity.this,
										"olreg_zy_ychmd");
								anchor_nofollow.setVisibility(View.GONE);
								anchor_follow.setVisibility(View.VISIBLE);
								addBlackList = 0;
							}
							// Repeats the icon and addOrCancel work above from the same isConcern
							// value.
							changeFollowStatus();
						}
					}
					break;

				case 2:
					// Sent by addOrCancelFollow after a 200 reply has flipped isConcern; it
					// redraws the icon and writes the new state under the tag's key.
					addOrCancel = isConcern ? 1 : 0;
					if (isConcern) {
						// 关注
						MobclickAgent.onEvent(AnchorDetailActivity.this,
								"olreg_zy_tjgz");
						iv_isFollow.setImageResource(R.drawable.follow);
						// Same tag-to-key mapping as in message 1, now recording the state after
						// the follow request.
						if (tag != null) {
							if (tag.startsWith("d")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow0", "true");
							}
							if (tag.startsWith("f")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow1", "true");
							}
							if (tag.startsWith("p")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow2", "true");
							}
							if (tag.startsWith("c")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow3", "true");
							}
						}
					} else {
						// 未关注
						MobclickAgent.onEvent(AnchorDetailActivity.this,
								"olreg_zy_qxgz");
						iv_isFollow.setImageResource(R.drawable.anchor_addfollow);
						if (tag != null) {
							if (tag.startsWith("d")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow0", "false");
							}
							if (tag.startsWith("f")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow1", "false");
							}
							if (tag.startsWith("p")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow2", "false");
							}
							if (tag.startsWith("c")) {
								SPUtil.writeString(AnchorDetailActivity.this,
										"changefollow3", "false");
							}
						}
					}
					break;
				case 3:
					// Redraws the blacklist icons from isAddBlackList and sets the only
					// confirmation text the dialog gets. When the anchor is blacklisted, the
					// follow icon is also drawn as not followed, while isConcern stays as it is.
					if (isAddBlackList) {
						anchor_nofollow.setVisibility(View.VISIBLE);
						anchor_follow.setVisibility(View.GONE);
						// 已拉黑
						MobclickAgent.onEvent(AnchorDetailActivity.this,
								"olreg_zy_jrhmd");
						tv_addOrcancel.setText("确认移除黑名单?");
						iv_isFollow.setImageResource(R.drawable.anchor_addfollow);
						addBlackList = 1;
					} else {
						// 未拉黑
						MobclickAgent.onEvent(AnchorDetailActivity.this,
								"olreg_zy_ychmd");
						anchor_nofollow.setVisibility(View.GONE);
						anchor_follow.setVisibility(View.VISIBLE);
						tv_addOrcancel.setText("确认加入黑名单?");
						addBlackList = 0;
					}
					break;
				case 4:
					// Online call dialog. All five labels are made visible first, so each size
					// branch below only has to hide the ones it does not fill.
					if (anchorEntityStr != null) {
						label1.setVisibility(View.VISIBLE);
						label2.setVisibility(View.VISIBLE);
						label3.setVisibility(View.VISIBLE);
						label4.setVisibility(View.VISIBLE);
						label5.setVisibility(View.VISIBLE);
						AnchorDialogEntity entity = parserOnlineData(anchorEntityStr);
						if (entity != null) {
							Picasso.with(AnchorDetailActivity.this)
									.load(entity.getUrl())
									.placeholder(R.drawable.defaulthead)
									.error(R.drawable.defaulthead).into(callIv_head);
							String costText = entity.getCost() + "";
							// Trims a trailing .0 from the double's text: a cost of 2.0 gives
							// "2.0" and then "2", 10.0 gives "10", and 1.5 stays "1.5".
							if (costText.endsWith("0")) {
								costText = costText.substring(0, costText.length() - 2);
							}
							System.out.println("cost========" + costText);
							cost.setText("资费标准 ：" + costText + "元/分钟");
							tv_name.setText(entity.getName());
							tv_diantai.setText(entity.getAuthor());
							// The week value 每天 hides the day line and puts the days into the time
							// line; any other value keeps the time line as 每天 plus the call time.
							if (entity.getCallWeek().equals("每天")) {
								tv_dayOnline.setVisibility(View.GONE);
								tv_timeOnline.setText("在线时间：每天" + entity.getCallTime());
							} else {
								// Only week values other than the full seven-day list are shown in
								// the day line; for that list the day view keeps whatever
								// visibility it had before.
								if (!entity.getCallWeek().equals("每周一,二,三,四,五,六,日")) {
									tv_dayOnline.setVisibility(View.VISIBLE);
									tv_dayOnline.setText(entity.getCallWeek());
								}
								Log.i("i", "时间1:::::" + entity.getCallWeek());
								tv_timeOnline.setText("每天" + entity.getCallTime());
							}
							List<String> labels = entity.getLabelList();
							int size = labels.size();
							// No labels hides the whole container; counts 1 to 5 fill that many
							// labels in order, from label1 on.
							if (size == 0) {
								rl_labelContainer.setVisibility(View.GONE);
							} else {
								rl_labelContainer.setVisibility(View.VISIBLE);
								if (size == 1) {
									label1.setText(labels.get(0));
									label2.setVisibility(View.GONE);
									label3.setVisibility(View.GONE);
									label4.setVisibility(View.GONE);
									label5.setVisibility(View.GONE);
								} else if (size == 2) {
									label1.setText(labels.get(0));
									label2.setText(labels.get(1));
									label3.setVisibility(View.GONE);
									label4.setVisibility(View.GONE);
									label5.setVisibility(View.GONE);
								} else if (size == 3) {
									label1.setText(labels.get(0));
									label2.setText(labels.get(1));
									label3.setText(labels.get(2));
									label4.setVisibility(View.GONE);
									label5.setVisibility(View.GONE);
								} else if (size == 4) {
									label1.setText(labels.get(0));
									label2.setText(labels.get(1));
									label3.setText(labels.get(2));
									label4.setText(labels.get(3));
									label5.setVisibility(View.GONE);
								} else if (size == 5) {
									label1.setText(labels.get(0));
									label2.setText(labels.get(1));
									label3.setText(labels.get(2));
									label4.setText(labels.get(3));
									label5.setText(labels.get(4));
								}
							}

							// Shown only when the stored body parses; a null parse leaves the
							// dialog closed with the labels already made visible.
							callDialog.show();
						}
					}
					break;
				case 5:
					// Bodies shorter than 20 characters are skipped, and so is a reply that does not
					// parse or holds fewer than the two suggested anchors the dialog shows.
					if (anchorEntityStr != null
							&& anchorEntityStr.length() >= 20) {
						AnchorDialogEntity noLineEntity = parserOnlineData(anchorEntityStr);
						if (noLineEntity == null || noLineEntity.getDataList().size() < 2) {
							break;
						}
						if (noLineEntity.getCallWeek().equals("每天")) {
							tv_dayNoline.setVisibility(View.GONE);
							tv_timeNoline
									.setText("在线时间：每天" + noLineEntity.getCallTime());
						} else {
							if (!noLineEntity.getCallWeek().equals("每周一,二,三,四,五,六,日")) {
								tv_dayNoline.setVisibility(View.VISIBLE);
								tv_dayNoline.setText("在线时间:" + noLineEntity.getCallWeek());
							}
							Log.i("i", "时间2:::::" + noLineEntity.getCallWeek());
							tv_timeNoline.setText("每天" + noLineEntity.getCallTime());
						}
						System.out.println("entity===========" + noLineEntity);
						// 设置主播的名字

						dialoghostname1.setText((noLineEntity.getDataList()
								.get(0)).getrName());
						dialoghostname2.setText((noLineEntity.getDataList()
								.get(1)).getrName());
						// 电台

						dialoghostdiantai1.setText((noLineEntity.getDataList()
								.get(0)).getrAuthor());
						dialoghostdiantai2.setText((noLineEntity.getDataList()
								.get(1)).getrAuthor());
						// 设置在线主播图片
						Picasso.with(AnchorDetailActivity.this)
								.load((noLineEntity.getDataList().get(0)).getrUrl())
								.placeholder(R.drawable.defaulthead)
								.error(R.drawable.defaulthead).into(dialoghostpic1);
						Picasso.with(AnchorDetailActivity.this)
								.load((noLineEntity.getDataList().get(1)).getrUrl())
								.placeholder(R.drawable.defaulthead)
								.error(R.drawable.defaulthead).into(dialoghostpic2);
						callnolineDialog.show();
					}
					break;
				case 6:
					// Busy dialog: like message 5 but with no length check and no schedule lines,
					// and it needs at least two suggested anchors.
					if (anchorEntityStr != null) {
						AnchorDialogEntity entity = parserOnlineData(anchorEntityStr);
						if (entity != null && entity.getDataList().size() >= 2) {
							// 设置主播的名字
							dialoghostname3.setText((entity.getDataList().get(0))
									.getrName());
							dialoghostname4.setText((entity.getDataList().get(1))
									.getrName());
							// 电台
							dialoghostdiantai3.setText((entity.getDataList()
									.get(0)).getrAuthor());
							dialoghostdiantai4.setText((entity.getDataList()
									.get(1)).getrAuthor());
							// 设置在线主播图片
							Picasso.with(AnchorDetailActivity.this)
									.load((entity.getDataList().get(0)).getrUrl())
									.placeholder(R.drawable.defaulthead)
									.error(R.drawable.defaulthead)
									.into(dialoghostpic3);
							Picasso.with(AnchorDetailActivity.this)
									.load((entity.getDataList().get(1)).getrUrl())
									.placeholder(R.drawable.defaulthead)
									.error(R.drawable.defaulthead)
									.into(dialoghostpic4);

							callingDialog.show();
						}
					}
					break;
				case 7:
					Toast.makeText(AnchorDetailActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					// msg.obj is the Say2 list that loadNextPageData sends.
					List<Say2> sayList = (List<Say2>) msg.obj;
					// Like keys continue from the current size, so they must be written before
					// addAll. With 10 rows already shown and a page of 3, the keys are 10, 11 and
					// 12.
					for (int i = 0; i < sayList.size(); i++) {
						if (sayList.get(i).getIsSupport().startsWith("t")) {
							isLiked.put(says.size() + i, true);
						} else {
							isLiked.put(says.size() + i, false);
						}
					}
					says.addAll(sayList);
					// Message 9 makes the adapter after the first page. Until then the rows wait in
					// says.
					if (commentAdapter != null) {
						commentAdapter.notifyDataSetChanged();
					}
					break;
				case 9:
					// The adapter gets the same says list and isLiked map, so later changes to
					// them show after notifyDataSetChanged.
					if (says != null && isLiked != null) {
						commentAdapter = new CommentAdapter(AnchorDetailActivity.this,
								says, isLiked);
						pullToZoomListView.setAdapter(commentAdapter);
					}
					break;
			}
		}
	};
	private LinearLayout ll_bootom;
	private int initNum = 1;
	/**
	 * The page the next loadDatas call requests: 1 after onRefresh, raised by loadNextPageData and
	 * lowered again after a failed load.
	 */
	private int pagerNum = 1;
	/**
	 * Starts at 1, so the deepest scroll band leaves the title transparent only on its first hit.
	 */
	private int firstScroll = 1;
	/**
	 * Rows the adapter shows: page one from onRefresh and later pages from message 8.
	 */
	private List<Say2> says = new ArrayList<Say2>();
	private List<BlackListData> blListDatas = new ArrayList<BlackListData>();
	private RelativeLayout rl_title;
	/**
	 * Each open instance of this activity has its own map. Keys are row indexes into says, and the
	 * adapter receives this same map.
	 */
	private HashMap<Integer, Boolean> isLiked = new HashMap<Integer, Boolean>();

	/**
	 * Blocking POST for the profile and one page of posts, so each caller runs it on a worker
	 * thread. It also sets uid and id, which the follow, blacklist and online requests send.
	 */
	private String loadDatas() {
		uid = SPUtil.readString(this, "uid", "");
		id = getIntent().getIntExtra("anchorid", -1);
		// The URL carries the anchor id, the viewer's stored id ("-1" when none is stored) and the
		// current pagerNum.
		String urlStr = URLConstants.myHome(String.valueOf(id),
				SPUtil.readString(this, "id", "-1"), pagerNum);
		String cookie = SPUtil.readString(this, "Cookies", "-1");
		HttpClient client = new DefaultHttpClient();
		try {
			// The allTalk header is the Base64 of Md5.MD5 applied to a fixed string joined with
			// the day of the year, 1 to 366, so it changes each calendar day; the same header is
			// built for every request in this class.
			HttpPost postMethod = new HttpPost(urlStr);
			// 设置请求头信息
			postMethod.setHeader(
					"allTalk",
					new BASE64Encoder().encode((Md5.MD5("HEADER_SALT_PLACEHOLDER"
							+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)))
							.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			HttpResponse resp = client.execute(postMethod);
			// Any status other than 200 falls through and returns null, as do both exceptions.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String entityStr = EntityUtils.toString(entity);
				System.out.println("entity===========" + entityStr);
				// The field changes only on a 200 reply. After any other status or an IOException,
				// it still holds the previous body, and the header and first-page loads parse that.
				// The reply itself is returned, and null after a failure.
				this.anchorDetailStr = entityStr;
				return entityStr;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the profile JSON into a MyPagerMoods. The first attempt also needs auth and service
	 * in person; if any field there is missing or has the wrong type, a second attempt reads the
	 * rest without those two, and null is returned when that fails too or when the input is null.
	 */
	private MyPagerMoods parserData(String entityStr) {
		try {
			System.out.println("data===========" + entityStr);
			if (entityStr != null) {
				JSONObject pagetMoodObj = new JSONObject(entityStr);
				int code = pagetMoodObj.getInt("code");
				JSONObject personObj = pagetMoodObj.getJSONObject("person");
				String auth = personObj.getString("auth");
				int concern = personObj.getInt("concern");
				String concerned = personObj.getString("concerned");
				int id = personObj.getInt("id");
				String isBlack = personObj.getString("isBlack");
				String isConCern = personObj.getString("isConCern");
				String isContract = personObj.getString("isContract");
				String nickNmae = personObj.getString("nickNmae");
				// service is assigned in the middle of parsing, so an exception on a later field
				// still leaves the new value, and the second attempt never changes it.
				service = personObj.getBoolean("service");
				System.out.println(service + "===========ahhahhahah");
				String sign = personObj.getString("sign");
				String url = personObj.getString("url");

				Person2 person = new Person2(auth, concern, concerned, id,
						isContract, isBlack, isConCern, nickNmae, sign, url);
				List<Say2> sayList = new ArrayList<Say2>();
				JSONArray sayArr = pagetMoodObj.getJSONArray("say");
				// Each post needs all eight fields; one bad entry throws and sends the whole body
				// to the second attempt, which reads the same fields again.
				for (int i = 0; i < sayArr.length(); i++) {
					JSONObject sayObj = sayArr.getJSONObject(i);
					int commontCount = sayObj.getInt("commontCount");
					String content = sayObj.getString("content");
					String day = sayObj.getString("day");
					String isSupport = sayObj.getString("isSupport");
					String month = sayObj.getString("month");
					int sid = sayObj.getInt("sid");
					int supportCount = sayObj.getInt("supportCount");
					String time = sayObj.getString("time");
					Say2 say = new Say2(commontCount, content, day, isSupport,
							month, sid, supportCount, time);
					sayList.add(say);
				}
				return new MyPagerMoods(code, person, sayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				JSONObject pagetMoodObj = new JSONObject(entityStr);
				int code = pagetMoodObj.getInt("code");
				JSONObject personObj = pagetMoodObj.getJSONObject("person");
				int concern = personObj.getInt("concern");
				String concerned = personObj.getString("concerned");
				int id = personObj.getInt("id");
				String isBlack = personObj.getString("isBlack");
				String isConCern = personObj.getString("isConCern");
				String isContract = personObj.getString("isContract");
				String nickNmae = personObj.getString("nickNmae");
				String sign = personObj.getString("sign");
				String url = personObj.getString("url");

				// Without auth the nine-argument Person2 constructor is used.
				Person2 person = new Person2(concern, concerned, id, isContract,
						isBlack, isConCern, nickNmae, sign, url);
				List<Say2> sayList = new ArrayList<Say2>();
				JSONArray sayArr = pagetMoodObj.getJSONArray("say");
				for (int i = 0; i < sayArr.length(); i++) {
					JSONObject sayObj = sayArr.getJSONObject(i);
					int commontCount = sayObj.getInt("commontCount");
					String content = sayObj.getString("content");
					String day = sayObj.getString("day");
					String month = sayObj.getString("month");
					String isSupport = sayObj.getString("isSupport");
					int sid = sayObj.getInt("sid");
					int supportCount = sayObj.getInt("supportCount");
					String time = sayObj.getString("time");
					Say2 say = new Say2(commontCount, content, day, isSupport,
							month, sid, supportCount, time);
					sayList.add(say);
				}
				return new MyPagerMoods(code, person, sayList);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 添加关注主播
	 *
	 * @param addOrCancel
	 *            0代表关注，1代表取关
	 */
	private void addOrCancelFollow(final int addOrCancel) {
		// The request runs on its own thread and sends uid and id from loadDatas. Nothing is shown
		// when it fails, and isConcern changes only on a 200 reply.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cookie = SPUtil.readString(AnchorDetailActivity.this,
						"Cookies", "");
				String key = SPUtil.readString(AnchorDetailActivity.this, "key",
						"");
				String urlStr = URLConstants.addOrCancelFollowAnchor(uid,
						String.valueOf(id), addOrCancel);
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				NameValuePair keyParam = new BasicNameValuePair("key", key);
				// cid is the stored weiyibiaozhi value if there is one, else the stored cid, else
				// an empty string.
				NameValuePair cidParam = new BasicNameValuePair("cid",
						SPUtil.readString(AnchorDetailActivity.this,
								"weiyibiaozhi", SPUtil.readString(
										AnchorDetailActivity.this, "cid", "")));
				params.add(keyParam);
				params.add(cidParam);

				try {
					HttpEntity keyEntity = new UrlEncodedFormEntity(params,
							HTTP.UTF_8);
					HttpPost postMethod = new HttpPost(urlStr);
					// 设置请求头信息
					postMethod
							.setHeader(
									"allTalk",
									new BASE64Encoder()
											.encode((Md5
													.MD5("HEADER_SALT_PLACEHOLDER"
															+ Calendar
															.getInstance()
															.get(
																	Calendar.DAY_OF_YEAR)))
													.getBytes()));
					postMethod.setHeader("Cookie", cookie);
					postMethod.setEntity(keyEntity);
					HttpResponse resp = client.execute(postMethod);
					if (resp.getStatusLine().getStatusCode() == 200) {
						// Written on this worker and read by message 2 on the main thread, which
						// is queued right after.
						isConcern = !isConcern;
						loadHandler.sendEmptyMessage(2);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Routes every control registered in initViews; the four rl_anchorContainer cases open
		// another instance of this activity for a suggested anchor.
		switch (v.getId()) {
			case R.id.rl_anchorDetailBack:
				finish();
				break;
			case R.id.anchor_follow:
				followDialog.show();
				break;
			case R.id.anchor_nofollow:
				// Message 3 refreshes the icons and the confirmation text as the dialog opens.
				loadHandler.sendEmptyMessage(3);
				followDialog.show();
				break;
			case R.id.rl_sendMsg:
				// 友盟统计
				MobclickAgent.onEvent(this, "olreg_zy_fxsx");

				Intent intent = new Intent(this, ChatActivity.class);
				// Sends id, which is 0 until loadDatas has run once.
				intent.putExtra("anchorID", id);
				startActivity(intent);
				break;
			case R.id.rl_call:
				MobclickAgent.onEvent(this, "olreg_zy_sqth");
				// The online check blocks, so it and the choice of dialog run on a worker; the
				// dialog itself is shown later by the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						showAnchorData();
						// onlineStatus comes from parserOnlineData inside showAnchorData. If the
						// request fails, the value from the previous check picks the message, which
						// then finds no body and shows nothing. 0 shows the offline dialog, 1 the
						// call dialog, and anything else the busy dialog.
						if (onlineStatus == 0) {
							loadHandler.sendEmptyMessage(5);
						} else if (onlineStatus == 1) {
							loadHandler.sendEmptyMessage(4);
						} else {
							loadHandler.sendEmptyMessage(6);
						}
					}
				}).start();
				break;
			case R.id.rl_sendMsgputong:
				Intent sendintent = new Intent(this, ChatActivity.class);
				sendintent.putExtra("anchorID", id);
				startActivity(sendintent);
				break;
			case R.id.rl_back:
				followDialog.dismiss();
				break;
			case R.id.rl_addToBlackList:
				// Message 3 is queued first with the state before the request; addToBalckList then
				// runs on this worker and queues message 3 again after a 200 reply.
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadHandler.sendEmptyMessage(3);
						addToBalckList();
					}
				}).start();
				break;
			case R.id.iv_isFollow:
				// The update flag is written on every tap, even when the blacklist check below
				// stops the request.
				SPUtil.writeString(this, "followdataupdate", "true");
				if (isAddBlackList) {
					Toast.makeText(this, "主播已被加入黑名单,请移除黑名单再关注", Toast.LENGTH_LONG)
							.show();
				} else {
					// Sends 0 when not followed and 1 when followed, as the Javadoc of
					// addOrCancelFollow describes.
					addOrCancelFollow(addOrCancel);
				}
				break;
			case R.id.iv_call:
				Intent callIntent = new Intent(this, ChatRoom.class);
				callIntent
						.putExtra("anchorId", String.valueOf(callId) + "");
				callIntent.putExtra("call", true);
				callIntent.putExtra("name", callName);
				callIntent.putExtra("url", callUrl);
				callIntent.putExtra("author", callAuthor);
				callIntent.putExtra("UID", uid);
				callIntent.putExtra("COOLIE",
						SPUtil.readString(this, "Cookies", ""));
				callIntent
						.putExtra("KEY", SPUtil.readString(this, "key", ""));
				startActivity(callIntent);
				break;

			case R.id.dialogexit:
				callDialog.dismiss();
				break;
			case R.id.callingdialogexit:
				callingDialog.dismiss();
				break;
			case R.id.rl_anchorContainer3:// 通话中弹窗的主播3
				// Parses anchorEntityStr again. The busy dialog opens only with two or more
				// suggestions, so index 0 exists; tapping the viewer's own id shows a toast
				// instead of opening the profile.
				AnchorDialogEntity dataEntity = parserOnlineData(anchorEntityStr);
				Intent intent3 = new Intent(this, AnchorDetailActivity.class);
				intent3.putExtra("anchorid",
						Integer.parseInt(dataEntity.getDataList().get(0)
								.getrId()));
				if (SPUtil.readString(this, "id", "").equals(
						dataEntity.getDataList().get(0).getrId())) {
					Toast.makeText(this, "自己不能拨打自己的电话哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					intent3.putExtra("isConcern", true);
					startActivity(intent3);
				}

				break;
			case R.id.rl_anchorContainer4:// 通话中弹窗的主播4
				AnchorDialogEntity dataEntity1 = parserOnlineData(anchorEntityStr);
				Intent intent4 = new Intent(this, AnchorDetailActivity.class);
				intent4.putExtra("anchorid",
						Integer.parseInt(dataEntity1.getDataList().get(1)
								.getrId()));
				if (SPUtil.readString(this, "id", "").equals(
						dataEntity1.getDataList().get(1).getrId())) {
					Toast.makeText(this, "自己不能拨打自己的电话哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					intent4.putExtra("isConcern", true);
					startActivity(intent4);
				}
				break;
			case R.id.nolinedialogexit:
				callnolineDialog.dismiss();

				break;
			case R.id.rl_anchorContainer1:// 不在线弹窗的主播1
				// Offline dialog, first suggestion; the same rules as container 3, using index 0
				// of the offline reply.
				AnchorDialogEntity dataEntity2 = parserOnlineData(anchorEntityStr);
				Intent intent2 = new Intent(this, AnchorDetailActivity.class);
				intent2.putExtra("anchorid",
						Integer.parseInt(dataEntity2.getDataList().get(0)
								.getrId()));
				if (SPUtil.readString(this, "id", "").equals(
						dataEntity2.getDataList().get(0).getrId())) {
					Toast.makeText(this, "自己不能拨打自己的电话哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					intent2.putExtra("isConcern", true);
					startActivity(intent2);
				}

				break;
			case R.id.rl_anchorContainer2:// 不在线弹窗的主播2
				AnchorDialogEntity dataEntity3 = parserOnlineData(anchorEntityStr);
				Intent intent5 = new Intent(this, AnchorDetailActivity.class);
				intent5.putExtra("anchorid",
						Integer.parseInt(dataEntity3.getDataList().get(1)
								.getrId()));
				if (SPUtil.readString(this, "id", "").equals(
						dataEntity3.getDataList().get(1).getrId())) {
					Toast.makeText(this, "自己不能拨打自己的电话哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					intent5.putExtra("isConcern", true);
					startActivity(intent5);
				}
				break;
		}
	}

	/**
	 * Blocking POST for the anchor's online status, run on the call button's worker. A 400 reply
	 * queues the busy toast, and a 200 reply stores the body and parses it; other statuses and IO
	 * errors leave anchorEntityStr null.
	 */
	private void showAnchorData() {
		String urlStr = URLConstants
				.lookAnchorData(uid);
		String key = SPUtil.readString(this, "key", "");
		String cookie = SPUtil.readString(this, "Cookies", "");
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair keyParam = new BasicNameValuePair("key", key);
		// id is the anchor id set by loadDatas, not the viewer's id.
		NameValuePair idParam = new BasicNameValuePair("id", String.valueOf(id)
				+ "");
		params.add(keyParam);
		params.add(idParam);
		// Cleared first, so that after a failed request the dialog messages find no body.
		anchorEntityStr = null;

		try {
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost postMethod = new HttpPost(urlStr);
			// 设置请求头信息
			postMethod.setHeader("allTalk", new BASE64Encoder()
					.encode((Md5.MD5("HEADER_SALT_PLACEHOLDER"
							+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)))
							.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			if (resp.getStatusLine().getStatusCode() == 400) {
				loadHandler.sendEmptyMessage(7);
			}
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entitye = resp.getEntity();
				anchorEntityStr = EntityUtils.toString(entitye);
				// Parsed here only to set the call fields and onlineStatus; the dialog messages
				// parse the stored body again.
				parserOnlineData(anchorEntityStr);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析在线主播数据
	 */
	public AnchorDialogEntity parserOnlineData(String entityStr) {
		// The opt getters give defaults for missing keys: an empty string, 0, NaN for cost and
		// null for arrays. So only a body that is not a JSON object, or a label entry that
		// getString rejects, throws and makes this return null.
		AnchorDialogEntity entity = null;
		try {
			if (entityStr == null) {
				return null;
			}
			JSONObject obj = new JSONObject(entityStr);
			String author = obj.optString("author");
			String callTime = obj.optString("callTime");
			String weekCall = obj.optString("callWeek");
			int code = obj.optInt("code");
			double cost = obj.optDouble("cost");
			List<OtherAnchorData> dataList = new ArrayList<OtherAnchorData>();
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = array.optJSONObject(i);
					String rAuthor = ob.optString("rAuthor");
					String rId = ob.optString("rId");
					String rName = ob.optString("rName");
					String rUrl = ob.optString("rUrl");
					OtherAnchorData data = new OtherAnchorData(rAuthor, rId,
							rName, rUrl);
					dataList.add(data);
				}
			}
			int id = obj.optInt("id");
			List<String> labelList = new ArrayList<String>();
			JSONArray arr = obj.optJSONArray("label");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					String label = arr.getString(i);
					labelList.add(label);
				}
			}
			String name = obj.optString("name");
			// The key is onlineStaus; a missing key reads as 0 and picks the offline branch.
			int onlineStaus = obj.optInt("onlineStaus");
			String url = obj.optString("url");
			// Set for every body that gets this far, whatever its status, so the online dialog's
			// call button uses the latest reply.
			callId = id;
			callName = name;
			callUrl = url;
			callAuthor = author;
			// 0 builds the offline entity with schedule and suggestions, 1 the online one with
			// labels and name, and any other value is stored as 2 with only code and suggestions,
			// so 3 also becomes 2.
			if (onlineStaus == 0) {
				onlineStatus = 0;
				entity = new AnchorDialogEntity(callTime, weekCall, code, cost,
						dataList, id, onlineStaus, url);
			} else if (onlineStaus == 1) {
				onlineStatus = 1;
				entity = new AnchorDialogEntity(author, callTime, weekCall,
						code, cost, id, labelList, name, onlineStaus, url);
			} else {
				onlineStatus = 2;
				entity = new AnchorDialogEntity(code, dataList, onlineStaus);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Blocking POST that sends addBlackList, run on the worker started in onClick. On a 200 reply
	 * isAddBlackList flips and message 3 redraws; the dialog is dismissed after any reply, but not
	 * after an exception.
	 */
	private void addToBalckList() {
		String cookie = SPUtil.readString(this, "Cookies", "");
		String key = SPUtil.readString(this, "key", "");
		String urlStr = URLConstants.addOrDeleteBlackList(uid,
				String.valueOf(id), addBlackList);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair keyParam = new BasicNameValuePair("key", key);
		params.add(keyParam);
		try {
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost postMethod = new HttpPost(urlStr);
			// 设置请求头信息
			postMethod.setHeader("allTalk", new BASE64Encoder()
					.encode((Md5.MD5("HEADER_SALT_PLACEHOLDER"
							+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)))
							.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			if (resp.getStatusLine().getStatusCode() == 200) {
				Message msg = loadHandler.obtainMessage();
				msg.obj = 200;
				msg.what = 3;
				isAddBlackList = !isAddBlackList;
				loadHandler.sendMessage(msg);
			}
			followDialog.dismiss();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Row index of the last tapped post, the list position minus 1 for the header; onRestart
	 * updates that row.
	 */
	public int item_position;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Tapping the first post gives position 1 and item_position 0; a tap on the header gives
		// -1 and opens nothing.
		item_position = position - 1;
		MobclickAgent.onEvent(this, "olreg_zy_djss");
		if (position - 1 >= 0) {
			Intent intent = new Intent();
			// getItemAtPosition is given the raw position, with the header counted.
			Say2 say = (Say2) parent.getItemAtPosition(position);
			int sid = say.getSid();
			int commontCount = say.getCommontCount();
			int supportCount = say.getSupportCount();
			intent.setClass(this, SayDetail.class);
			intent.putExtra("sayid", sid);
			intent.putExtra("user_id", String.valueOf(anchorid));
			intent.putExtra("commontCount", commontCount);
			intent.putExtra("supportCount", supportCount);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				says.clear();
				pagerNum = 1;
				// get data
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadDatas();

						if (anchorDetailStr != null) {
							try {
								// If parserData returns null, getSay2 throws NullPointerException,
								// which is caught, so message 9 is not sent and no adapter is made
								// on this pass.
								MyPagerMoods moods = parserData(anchorDetailStr);
								List<Say2> sayList = moods.getSay2();
								for (int i = 0; i < sayList.size(); i++) {
									if (sayList.get(i).getIsSupport()
											.startsWith("t")) {
										// Key i matches the row index, because says was cleared
										// just before this.
										isLiked.put(i, true);
									} else {
										isLiked.put(i, false);
									}
								}

								says.addAll(sayList);
								loadHandler.sendEmptyMessage(9);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						} else {
							// The first page failed: the page number goes back, so that the next
							// scroll asks for the first page, and the adapter is made for the pages
							// loaded later.
							pagerNum--;
							loadHandler.sendEmptyMessage(9);
						}
					}
				}).start();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRelease(float direction) {

	}

	private long time1;
	private long time2;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AnchorDetailActivity");
		MobclickAgent.onResume(this);
		// Seconds since the epoch at resume; onPause subtracts this value.
		time1 = (new Date().getTime()) / 1000;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resuming at 1000 s and pausing at 1045 s records "45" in the map and 45 as the event
		// value.
		time2 = (new Date().getTime()) / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time", String.valueOf(time2 - time1) + "");
		Log.i("time", "页面停留时间:" + (time2 - time1) + "s");
		MobclickAgent.onEventValue(this, "olreg_zy_tlsj ", map,
				(int) (time2 - time1));
		MobclickAgent.onPageEnd("AnchorDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// Applies like and comment changes stored under the SPUtil keys dianzan_zan and
		// add_pinglun to the row at item_position, then clears both keys.
		super.onRestart();
		onFlag = 1;
		String isZan = SPUtil.readString(this, "dianzan_zan", "");
		try {
			Say2 say2 = says.get(item_position);
			String isSupport = say2.getIsSupport();
			int num_support = say2.getSupportCount();
			boolean liked = false;
			if (isZan.startsWith("t")) {
				liked = true;
			} else {
				liked = false;
			}
			// Only a non-empty value that differs from the row's isSupport text changes it. For
			// example, a row with "false" and 4 likes and a stored "true" becomes "true" with 5
			// likes and a true key in isLiked.
			if (!isZan.equals(isSupport)) {
				if (!"".equals(isZan)) {
					if (liked) {
						num_support++;
						say2.setSupportCount(num_support);
						say2.setIsSupport("true");
						// 更改小心心的状态
						isLiked.put(item_position, true);
					} else {
						num_support--;
						say2.setSupportCount(num_support);
						say2.setIsSupport("false");
						// 更改小心心的状态
						isLiked.put(item_position, false);
					}
				}

			}
			// Cleared only when the row exists; an out-of-range index, such as -1 after a header
			// tap, skips this and leaves the stored value in place.
			SPUtil.writeString(this, "dianzan_zan", "");

			int add_pinglun = SPUtil.readInt(this, "add_pinglun", 0);
			int num_comment = say2.getCommontCount();
			// Adds the stored count to the row: 7 comments with 2 stored gives 9.
			if (add_pinglun != 0) {
				say2.setCommontCount(num_comment + add_pinglun);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// Reset outside the try, so it is cleared even when the row index was out of range.
		SPUtil.writeInt(this, "add_pinglun", 0);
		// The adapter exists only after message 9, so before then the changed rows simply wait in
		// says.
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}

}
