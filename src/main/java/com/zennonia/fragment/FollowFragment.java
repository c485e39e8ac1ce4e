/*
 * Shows the user's followed anchors in a pull-to-refresh list with a swipe menu, and lets the user
 * open an anchor's detail page, unfollow an anchor after a confirm dialog, or call one through a
 * call dialog. Network requests run on new threads and report back through loadHandler, whose
 * message codes load, merge into newfaList, show dialogs, remove rows and undo a page number. The
 * fields entityStr, anchorEntityStr, anchorId, pageNum and pos carry data between those threads
 * and the handler. onCreateView must run before any message is handled, because it reads the
 * credentials and builds every view and dialog the handler touches.
 */
package com.zennonia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.FollowSearchActivity;
import com.zennonia.activity.LoginActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.adapter.FollowAdapter;
import com.zennonia.call.ChatRoom;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.AnchorDialogEntity;
import com.zennonia.domain.FollowAnchorData;
import com.zennonia.pulltorefresh.RefreshTime;
import com.zennonia.swipemenulistview.SwipeMenu;
import com.zennonia.swipemenulistview.SwipeMenuCreator;
import com.zennonia.swipemenulistview.SwipeMenuItem;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.ui.CircleImageView;
import com.zennonia.ui.PullToRefreshSwipeMenuListView;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.HttpRequestUtils;
import com.zennonia.utils.NetWorkUtils;
import com.zennonia.utils.ParserDataUtils;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the list's refresh and load-more listener and the click listener for the dialog
 * buttons and the search bar; onClick tells them apart by view id.
 */
public class FollowFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener,
		View.OnClickListener {
	/**
	 * Every list that parserAnchorData builds is appended here, repeats included; this field is
	 * only ever added to.
	 */
	private List<FollowAnchorData> faList = new ArrayList<FollowAnchorData>();
	/**
	 * Backing list of the adapter; case 1 adds to it without repeating ids, and case 4 and
	 * cancelFollow index it by position.
	 */
	private ArrayList<FollowAnchorData> newfaList = new ArrayList<FollowAnchorData>();
	private Activity activity;
	private PullToRefreshSwipeMenuListView lv_follow;
	private FollowAdapter followAdapter;
	private String url;
	/**
	 * Read once in onCreateView and sent with every request and passed on to ChatRoom.
	 */
	private String uid, cookie, key;
	private ImageButton dialogexit;
	private TextView label1, label2, label3, label4, label5, cost, tv_name,
			tv_diantai, tv_dayOnline, tv_timeOnline;
	private ImageView iv_search, iv_call;
	/**
	 * anchorId is set by message 2; name, author and url are filled by message 3 and sent to
	 * ChatRoom when the call icon is pressed.
	 */
	private String anchorId, name, author;
	private String anchorEntityStr;
	private RelativeLayout rl_labelContainer, rl_back, rl_certain, rl_search;
	private String entityStr;
	public static long lastRefreshTime;
	private CircleImageView iv_head;
	/**
	 * Page asked for by the next loadFollowData call: onRefresh resets it to 1, onLoadMore raises
	 * it, and message 7 lowers it again.
	 */
	private int pageNum = 1;
	private int initNum = 1;
	/**
	 * Row whose swipe menu was used, kept until the user confirms the unfollow.
	 */
	private int pos;
	private CircleCornorDialog callDialog, cancelFollowDialog;
	private View callDialogView, cancelFollowDialogView;
	private RelativeLayout tl_tipCOntainer;
	
	private String mStrTestIP = "";
	private int mNTestPort = 0;
	int mNEnv = 0, mNEnvAPP = 0, mNAPPID = 0;
	byte[] mSzTestSignkey = new byte[0];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException if the host is not a MainActivity.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_follow, container, false);
		// 获取ID、Cookie和Key
		uid = SPUtil.readString(activity, "uid", "");
		// Sent as the cookie with every request; "-1" is used when none is stored.
		cookie = SPUtil.readString(activity, "Cookies", "-1");
		key = SPUtil.readString(activity, "key", "");
		initListView(view);
		return view;
	}

	@SuppressLint("InflateParams")
	private void initListView(View view) {
		lv_follow = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.lv_follow);
		callDialogView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_call, null);
		cancelFollowDialogView = LayoutInflater.from(activity).inflate(
				R.layout.cancelfollowdialog, null);
		rl_certain = (RelativeLayout) cancelFollowDialogView
				.findViewById(R.id.rl_exitcertain);
		tl_tipCOntainer = (RelativeLayout) view
				.findViewById(R.id.tl_tipCOntainer);
		rl_back = (RelativeLayout) cancelFollowDialogView
				.findViewById(R.id.rl_exitback);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		iv_call = (ImageView) callDialogView.findViewById(R.id.iv_call);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		callDialog = new CircleCornorDialog(activity, 0, 0, callDialogView,
				R.style.dialog2);
		cancelFollowDialog = new CircleCornorDialog(activity, 0, 0,
				cancelFollowDialogView, R.style.dialog2);
		dialogexit = (ImageButton) callDialogView.findViewById(R.id.dialogexit);
		label1 = (TextView) callDialogView.findViewById(R.id.label1);
		label2 = (TextView) callDialogView.findViewById(R.id.label2);
		label3 = (TextView) callDialogView.findViewById(R.id.label3);
		label4 = (TextView) callDialogView.findViewById(R.id.label4);
		label5 = (TextView) callDialogView.findViewById(R.id.label5);
		cost = (TextView) callDialogView.findViewById(R.id.cost);
		tv_name = (TextView) callDialogView.findViewById(R.id.tv_name);
		tv_diantai = (TextView) callDialogView.findViewById(R.id.tv_diantai);
		iv_head = (CircleImageView) callDialogView.findViewById(R.id.iv_head);
		tv_dayOnline = (TextView) callDialogView
				.findViewById(R.id.tv_dayOnline);
		tv_timeOnline = (TextView) callDialogView
				.findViewById(R.id.tv_timeOnline);
		rl_labelContainer = (RelativeLayout) callDialogView
				.findViewById(R.id.rl_labelContainer);
		// The unfollow dialog takes 8/12 of the screen width and a fifth of its height, e.g. 720
		// by 384 pixels on a 1080 by 1920 screen.
		cancelFollowDialog
				.getWindow()
				.setLayout(
						8 * activity.getWindowManager()
								.getDefaultDisplay().getWidth() / 12,
						activity.getWindowManager().getDefaultDisplay()
								.getHeight() / 5);
		// Both dialogs close only through their own buttons.
		callDialog.setCanceledOnTouchOutside(false);
		cancelFollowDialog.setCanceledOnTouchOutside(false);
		lv_follow.setPullRefreshEnable(true);
		lv_follow.setPullLoadEnable(true);
		lv_follow.setXListViewListener(this);
		dialogexit.setOnClickListener(this);
		iv_search.setClickable(false);
		rl_search.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		rl_certain.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		// The adapter is bound to newfaList itself, so changes to that list appear after
		// notifyDataSetChanged.
		followAdapter = new FollowAdapter(activity, newfaList, loadHandler);
		lv_follow.setAdapter(followAdapter);
		// 创建menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF5, 0x30,
						0x27)));
				// Ninety density-independent pixels, e.g. 180 pixels at density 2.0.
				openItem.setWidth(dp2px(90));
				openItem.setTitle("取消关注");
				openItem.setTitleSize(13);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		// 设置创建者
		lv_follow.setMenuCreator(creator);
		// A cached string shorter than 20 characters starts a network load (message 0); a longer
		// one is merged at once through message 1, whose arg1 of 0 keeps the list from being
		// cleared.
		String str = SPUtil.readString(activity, "followdata", "");
		if (str.length() < 20) {
			loadHandler.sendEmptyMessage(0);
		} else {
			System.out.println("hahahhaha");
			entityStr = str;
			parserAnchorData(entityStr);
			loadHandler.sendEmptyMessage(1);
		}
		// 取消关注
		lv_follow
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Saved so that the confirm button, handled later in onClick, knows which
						// row to unfollow.
						pos = position;
						switch (index) {
						case 0:
							// 取消关注
							cancelFollowDialog.show();
							break;
						}
					}
				});
		lv_follow
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MobclickAgent.onEvent(getActivity(), "olreg_gz_grzy");
						Intent intent = new Intent(activity,
								AnchorDetailActivity.class);
						// The click position is reduced by one to index newfaList, so position 1
						// opens newfaList.get(0).
						intent.putExtra("anchorid", newfaList.get(position - 1)
								.getId());
						intent.putExtra("isConcern", true);
						startActivity(intent);
					}
				});
	}

	/**
	 * Message codes: 0 loads from the network, 1 merges entityStr into the list, 2 fetches anchor
	 * details, 3 shows the call dialog, 4 refreshes after an unfollow, 5 and 6 show errors, 7 takes
	 * back the page number of a next page that did not come.
	 */
	private Handler loadHandler = new Handler() {
		// The handler is created with the fragment on the main thread, so these cases may touch
		// views; worker threads reach them only by sending messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 从网络加载关注列表
			case 0:
				// The load runs on its own thread, and the refresh indicator is stopped at once
				// without waiting for the result.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadFollowData();
					}
				}).start();
				lv_follow.stopRefresh();
				break;
			// 更新数据
			case 1:
				// Nothing happens when entityStr is null or fails to parse.
				if (entityStr != null) {
					List<FollowAnchorData> upfaList = parserAnchorData(entityStr);
					if (upfaList == null) {
					} else {
						// arg1 holds the page number from loadFollowData, so a first page replaces
						// the list.
						if (msg.arg1 == 1) {
							newfaList.clear();
						}
						// 防止集合添加重复数据
						for (FollowAnchorData obj : upfaList) {
							// An item is added only when no item of newfaList has its id: each item
							// prints as "FollowAnchorData [id=<id>]" in newfaList.toString().
							if (!newfaList.toString().contains(
									"[id=" + obj.getId() + "]")) {
								newfaList.add(obj);
							}
						}
						// Both branches notify the adapter; initNum only counts whether the first
						// merge has happened.
						if (initNum == 1) {
							followAdapter.notifyDataSetChanged();
							initNum++;
						} else
							followAdapter.notifyDataSetChanged();
					}
				}

				break;
			// 点击Item，查看主播资料
			case 2:
				// arg1 carries the anchor id.
				anchorId = String.valueOf(msg.arg1);
				// 记录
				SPUtil.writeString(activity, "anchorid",
						String.valueOf(anchorId));
				// Message 3 is sent whether or not the fetch worked; case 3 tells the two apart by
				// anchorEntityStr.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showAnchorData();
						loadHandler.sendEmptyMessage(3);
					}
				}).start();
				break;
			// 显示dialog
			case 3:

				// All five labels are shown first, so labels hidden for an earlier anchor with
				// fewer labels come back.
				label1.setVisibility(View.VISIBLE);
				label2.setVisibility(View.VISIBLE);
				label3.setVisibility(View.VISIBLE);
				label4.setVisibility(View.VISIBLE);
				label5.setVisibility(View.VISIBLE);
				if (anchorEntityStr == null) {
					Toast.makeText(activity,
							"暂时无法获取主播信息，请稍候重试",
							Toast.LENGTH_SHORT).show();
				} else {
					// shown only with this anchor's details
					callDialog.show();
					AnchorDialogEntity entity = ParserDataUtils
							.getAnchorEntity(anchorEntityStr);
					System.out.println("anchorEntityStr==" + anchorEntityStr);
					String costString = String.valueOf(entity.getCost());
					// Drops the last two characters when the text ends in "0", e.g. "2.0" becomes
					// "2", while "2.5" is kept.
					if (costString.endsWith("0")) {
						costString = costString.substring(0,
								costString.length() - 2);
					}
					System.out.println("cost========"
							+ costString);
					cost.setText("资费标准 ：" + costString + "元/分钟");
					author = entity.getAuthor();
					name = entity.getName();
					url = entity.getUrl();
					Picasso.with(activity).load(entity.getUrl())
							.into(iv_head);
					tv_name.setText(entity.getName());
					tv_diantai.setText(entity.getAuthor());
					// When the week value is "每天" the separate day line is hidden and the time
					// line carries the whole text.
					if (entity.getCallWeek().equals("每天")) {
						tv_dayOnline.setVisibility(View.GONE);
						tv_timeOnline.setText("在线时间：每天"
								+ entity.getCallTime());
					} else {
						tv_dayOnline.setVisibility(View.VISIBLE);
						tv_dayOnline.setText("在线时间：   "
								+ entity.getCallWeek());
						tv_timeOnline.setText("每天" + entity.getCallTime());
					}
					List<String> label = new ArrayList<String>();
					label = entity.getLabelList();
					int length = label.size();
					// With no labels the container is hidden; with one to five, that many labels
					// get text and the rest are hidden.
					if (length == 0) {
						rl_labelContainer.setVisibility(View.GONE);
					} else {
						rl_labelContainer.setVisibility(View.VISIBLE);
						if (length == 1) {
							label1.setText(label.get(0));
							label2.setVisibility(View.GONE);
							label3.setVisibility(View.GONE);
							label4.setVisibility(View.GONE);
							label5.setVisibility(View.GONE);
						} else if (length == 2) {
							label1.setText(label.get(0));
							label2.setText(label.get(1));
							label3.setVisibility(View.GONE);
							label4.setVisibility(View.GONE);
							label5.setVisibility(View.GONE);
						} else if (length == 3) {
							label1.setText(label.get(0));
							label2.setText(label.get(1));
							label3.setText(label.get(2));
							label4.setVisibility(View.GONE);
							label5.setVisibility(View.GONE);
						} else if (length == 4) {
							label1.setText(label.get(0));
							label2.setText(label.get(1));
							label3.setText(label.get(2));
							label4.setText(label.get(3));
							label5.setVisibility(View.GONE);
						} else if (length == 5) {
							label1.setText(label.get(0));
							label2.setText(label.get(1));
							label3.setText(label.get(2));
							label4.setText(label.get(3));
							label5.setText(label.get(4));
						}
					}
				}
				break;
			// 取消关注
			case 4:
				// The item (arg1) leaves newfaList here, on the main thread, with the notify.
				newfaList.remove(msg.arg1);
				cancelFollowDialog.dismiss();
				followAdapter.notifyDataSetChanged();
				// The adapter is set again after the notify, which rebinds the list to newfaList.
				lv_follow.setAdapter(followAdapter);
				break;
			case 5:
				Toast.makeText(activity, "获取数据异常，请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(activity, "账号在别处登录，请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			// A next page that did not come: the page number goes back, so that the next pull asks
			// for it again.
			case 7:
				// Undoes the increment made by onLoadMore.
				pageNum--;
				break;
			}
		}
	};

	private void onLoad() {
		// Stops both indicators and shows the last stored refresh time.
		lv_follow.setRefreshTime(RefreshTime.getRefreshTime(this.getActivity()));
		lv_follow.stopRefresh();
		lv_follow.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Runs two seconds later on the main thread; it stamps the time as month-day hour:minute,
		// writes "false" to the update flag so onHiddenChanged no longer shows the tip, and
		// restarts from page 1.
		loadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				RefreshTime.setRefreshTime(activity, df.format(new Date()));
				SPUtil.writeString(activity, "followdataupdate", "false");
				tl_tipCOntainer.setVisibility(View.GONE);
				initNum = 1;
				pageNum = 1;
				loadHandler.sendEmptyMessage(0);
				lv_follow.setRefreshTime(RefreshTime
						.getRefreshTime(getActivity()));

			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// A zero delay still puts the work on the main thread; onLoad stops the indicator before
		// the request even begins.
		loadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// Raised before the worker thread starts, so loadFollowData reads the new page
				// number.
				pageNum++;
				// 获取列表数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!loadFollowData()) {
							loadHandler.sendEmptyMessage(7);
						}
					}
				}).start();

			}
		}, 0);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 获取关注列表
	private boolean loadFollowData() {
		// Without an active network nothing is requested and no message is sent. Returns whether
		// the page came.
		if (NetWorkUtils.checkEnable(getActivity())) {
			// Asks for the current page of this user's followed anchors.
			String urlStr = URLConstants.lookingFollow(uid, pageNum);
			String jsonStr = HttpRequestUtils.requestInternet(urlStr, key,
					cookie, null, null, null, null, null, null, null);
			System.out.println("jsonStr==" + jsonStr);
			// The answer "209" (requestInternet's return for that code) shows the case 6 toast,
			// opens LoginActivity and finishes the host activity. A list that merely holds "209"
			// somewhere, or no answer (null), is no such answer.
			if ("208".equals(jsonStr)) {

			}
			if ("209".equals(jsonStr)) {
				loadHandler.sendEmptyMessage(6);
				CommonUtils.startActivity(activity, LoginActivity.class);
				activity.finish();
			}
			// On page 1 case 1 clears the list (on the main thread) before merging the new results.
			// Later pages are appended.
			if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
					entityStr = jsonStr;
					parserAnchorData(jsonStr);
					loadHandler.obtainMessage(1, pageNum, 0).sendToTarget();
					return true;
			}
		}
		return false;
	}

	// 解析主播的粗略资料
	private List<FollowAnchorData> parserAnchorData(String jsonStr) {
		// Each element of the "data" array must have author, id, name, onlineStaus, sign and url;
		// any missing field, or a missing "code" or "data", raises JSONException and the method
		// returns null.
		try {
			if (jsonStr == null) {
				return null;
			}
			JSONObject jo = new JSONObject(jsonStr);
			// The value is not used, but the call throws if "code" is missing or not a number.
			jo.getInt("code");
			List<FollowAnchorData> followList = new ArrayList<FollowAnchorData>();
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				String author = obj.getString("author");
				int id = obj.getInt("id");
				String name = obj.getString("name");
				int onlinestaus = obj.getInt("onlineStaus");
				String sign = obj.getString("sign");
				String url = obj.getString("url");
				FollowAnchorData anchorData = new FollowAnchorData(author, id,
						name, onlinestaus, sign, url);
				followList.add(anchorData);
			}
			faList.addAll(followList);
			return followList;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 取消关注
	private void cancelFollow(final int num, int position) {
		// The local uid hides the field and is read again from storage.
		String uid = SPUtil.readString(activity, "uid", "");
		String anchorId = String.valueOf(newfaList.get(position).getId() + "");
		// The id of the anchor being unfollowed is also saved under "deleteAnchorId".
		SPUtil.writeInt(activity, "deleteAnchorId", newfaList.get(position)
				.getId());
		// The only caller shown passes 1 as num.
		String urlStr = URLConstants.addOrCancelFollowAnchor(uid, anchorId, num);
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				null, null, null, null, null, null, null);
		// Message 4 removes the item, and is sent only on a successful response.
		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			// The row position travels in arg1 to case 4.
			loadHandler.obtainMessage(4, position, 0).sendToTarget();
		}
	}

	private void showAnchorData() {
		// The anchor id goes as the "id" parameter of the request.
		String urlStr = URLConstants.lookAnchorData(uid);
		// Cleared first, so a failed fetch shows no earlier anchor's details. Case 3 treats null
		// as having no anchor data.
		anchorEntityStr = null;
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				"id", anchorId + "", null, null, null, null, null);
		if (jsonStr != null && HttpRequestUtils.isRequestSuccess(jsonStr)) {
			anchorEntityStr = jsonStr;
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons from both dialogs and the search bar all come here.
		switch (v.getId()) {
		case R.id.rl_exitback:
			cancelFollowDialog.dismiss();
			break;
		case R.id.rl_exitcertain:
			MobclickAgent.onEvent(getActivity(), "olreg_gz_qxgz");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The request runs on a worker thread; pos is read when the thread starts.
					cancelFollow(1, pos);
				}
			}).start();
			break;
		case R.id.iv_call:
			MobclickAgent.onEvent(getActivity(), "olreg_gz_th");
			Intent intent = new Intent(activity, ChatRoom.class);
			// anchorId comes from the last message 2, and name, url and author from the last
			// message 3.
			intent.putExtra("anchorId", anchorId);
			// 标记为拨打
			intent.putExtra("call", true);
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			intent.putExtra("author", author);
			intent.putExtra("UID", uid);
			// The key "COOLIE" is used as written.
			intent.putExtra("COOLIE", cookie);
			intent.putExtra("KEY", key);
			startActivity(intent);
			break;
		case R.id.dialogexit:
			callDialog.dismiss();
			break;
		case R.id.rl_search:
			MobclickAgent.onEvent(getActivity(), "olreg_gz_ss");
			Intent searchIntent = new Intent(activity, FollowSearchActivity.class);
			startActivity(searchIntent);
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// entityStr is replaced by the cached string but is merged only if a later message 1
		// arrives before loadFollowData overwrites it.
		entityStr = SPUtil.readString(activity, "followdata", "");
		System.out.println("chage========" + entityStr);
		// The tip shows when the stored flag starts with "t", e.g. "true"; onRefresh hides it
		// again.
		if (SPUtil.readString(activity, "followdataupdate", "").startsWith("t")) {
			tl_tipCOntainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("FollowFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FollowFragment");
	}

}
