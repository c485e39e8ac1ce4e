/*
 * Shows one post with its author header, a strip of liker avatars and a paged list of comments,
 * and lets the user like or unlike it, comment, reply, delete comments and delete the whole post.
 * Each server call runs on a new background thread as an Apache HttpClient POST carrying the
 * stored key, the cookie and an "allTalk" header, and reports back through the handler, which
 * updates the shared lists datas and datas1 and the adapter on the main thread. onCreate must run
 * first: it binds views, reads the intent extras and starts loading page 1. Every successful
 * loadData posts INITVIEW, which appends that page and redraws the header. Pull-up loading raises
 * pagerNum, refresh resets it to 1, and counts of comments added here are mirrored into SPUtil
 * preferences.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.zennonia.R;
import com.zennonia.adapter.CommAdapter;
import com.zennonia.adapter.GridViewAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.Data;
import com.zennonia.domain.LookSayDetail;
import com.zennonia.domain.ReturnData;
import com.zennonia.domain.SupportLists;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.zennonia.xlistview.PullToRefresh;
import com.tordero.actionsheet.baoyz.ActionSheet;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

/**
 * One listener for every clickable view, dispatched by id in onClick; also the refresh and
 * load-more callbacks, the comment long-press and a touch hook that hides the popup.
 */
public class SayDetail extends Activity implements View.OnClickListener,PullToRefresh.OnRefreshListener,AdapterView.OnItemLongClickListener, View.OnTouchListener{
	private String url;//评论发布人的头像
	private String nickNmae;//评论发布人的昵称
	private String content;//评论内容
	private String conTime;//发布时间
	/**
	 * Set from the server in loadData and flipped locally on each like tap; it decides the popup's
	 * icon and text and whether the next tap adds or cancels the like.
	 */
	private Boolean isSupport = false;//是否赞过
	/**
	 * Comes only from the intent and is used only by judgeState to decide whether the comment area
	 * is shown at start.
	 */
	private int commontCount;//评论数量
	/**
	 * Text that is actually posted: built on the main thread in clickSend, then read by sendConn
	 * on the worker thread.
	 */
	private String commContent;//评论内容
	/**
	 * Comment object the server returns after a successful post; the MESSAGE case appends it to
	 * datas.
	 */
	private Data dataComm;
	
	private TextView detailhostname,detailmoods,detailtime,
	detaildelete,detail_dianzannum;
	private View detailpl;
	private ImageView detailcirclepic,dark_iv_brand_back,popups_say,iv_zan;
	private Button sendcommont;
	private EditText pinglun;
	/**
	 * what codes for handler messages; deleting a comment uses the literal 5 rather than a
	 * constant.
	 */
	private static final int INITVIEW = 0;
	private static final int MESSAGE = 1;
	private static final int DELETESAY = 2;
	private static final int REFRESH = 3; 
	private static final int MOREPINGLUN = 4;
	/**
	 * Comment page most recently parsed by loadData, assigned on the worker thread before INITVIEW
	 * is posted, so the handler sees the new page.
	 */
	private List<Data> datas1;
	/**
	 * Backing list of CommAdapter; pages are appended to it and it is cleared on refresh, so it
	 * holds pages 1..pagerNum in order.
	 */
	private List<Data> datas = new ArrayList<Data>();
	private ListView detailslvpinglun;
	private CommAdapter commAdapter;
	private String cookie;
	private String user_id;
	private String key;
	/**
	 * Static, so the last pull-refresh time outlives this activity and is restored into the next
	 * instance's refresh view.
	 */
	public static long lastRefreshTime;
	private XRefreshView refreshView;
	private LayoutInflater inflater;
	private GridView saygridview;
	/**
	 * sid is the post id from the intent; replyId and pinglunId are copied from the comment last
	 * long-pressed.
	 */
	private int supportCount, sid,replyId,pinglunId;
	private List<SupportLists> supportLists;
	private LinearLayout layout_gridview, layout_pin, layout_zan, layout_popup;
	private HorizontalScrollView hostdetailzan;
	private TextView show_zan_num, tv_zan;
	private PopupWindow popupWindow, pw;
	private int count;
//	检查是否使用线上或自己添加评论
	private int add_pinglun = 0;
	/**
	 * Two counters: my_add_pinglun when the logged-in user owns the post (UER_ID equals user_id),
	 * add_pinglun otherwise; each is written to preferences on every change.
	 */
	private int my_add_pinglun = 0;
	/**
	 * UER_ID is the stored "id" preference, set in initHeader; reply_sid is the comment a reply
	 * targets, and null means a plain comment.
	 */
	private String UER_ID,reply_sid,replyNmae;
	Boolean isZan;
	/**
	 * Both read from preferences with "-1" as the default when nothing is stored.
	 */
	private String local_sid,local_uid;
	/**
	 * sayid is the id field from the post detail response; uid is local_sid parsed to int on each
	 * long press.
	 */
	private int sayid,uid;
	private String sid_reply;
	private boolean myZan;
	/**
	 * List position sent by the caller; it forms the preference key "zan"+position that
	 * addOrCancelZan flips.
	 */
	private int position;
	private RelativeLayout rl_delback,rl_delcertain;
	private View delDialogView;
	private CircleCornorDialog  delDialog;
	/**
	 * Comment chosen by the last long press; both the delete menu and message 5 remove this object
	 * from datas.
	 */
	private Data dataDel;
	RelativeLayout hideedittext;

	/**
	 * Created as a field on the main thread, so every case below runs on the UI thread no matter
	 * which worker thread sent the message.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
			case INITVIEW:
				if(datas1!=null){
					datas.addAll(datas1);
				initView();
				}
				break;
			case MESSAGE:
				// Clearing the reply target makes the next send a plain comment again.
				reply_sid = null;
				System.out.println("shuaxin");
				detailpl.setVisibility(View.VISIBLE);
				if(dataComm!=null){
					datas.add(dataComm);
				}
				listviewShow();
				pinglun.setHint("评论");
				// The same ownership test as elsewhere picks which counter grows; ""+user_id turns
				// a null user id into the text null instead of throwing.
				if(UER_ID.equals("" +user_id)){
					my_add_pinglun++;
					SPUtil.writeInt(SayDetail.this, "my_add_pinglun", my_add_pinglun);
				}else {
					add_pinglun++;
					SPUtil.writeInt(SayDetail.this, "add_pinglun", add_pinglun);
				}
				// After showing the new comment at once, page 1 is reloaded 500 ms later, and that
				// reload replaces the locally appended entry with the server's list.
				onRefresh();
				break;
			case DELETESAY:
				finish();
				break;
			case REFRESH:
				// 首次加载失败时还没有适配器
				if(commAdapter != null){
					commAdapter.notifyDataSetChanged();
				}
				break;
			case MOREPINGLUN:
				// 这一页没取到（null）时页码退回，下次上拉重新请求这一页
				if(msg.obj == null){
					pagerNum--;
				}
				if(commAdapter != null){
					commAdapter.notifyDataSetChanged();
				}
				break;
			case 5://删除评论
				// Sent by deleteComment only after the server answered exactly {"code":200}; if
				// the comment was already removed locally this remove just returns false.
				datas.remove(dataDel);
				commAdapter.notifyDataSetChanged();
				System.out.println("dats------"+datas);
				break;
			default :break;
			}
		};
	};
	/**
	 * Page to request next, starting at 1; loadingMore raises it, onRefresh and onCreate reset it,
	 * and a failed load-more rolls it back.
	 */
	private int pagerNum = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Marks in preferences that the detail screen has been opened.
		SPUtil.writeBoolean(SayDetail.this, "out_saydetail", true);
//		getIntent中为进入说说详情发送过来的位置，接收后取得本位置对应的存值
		detailslvpinglun = (ListView) findViewById(R.id.detailslvpinglun);
		position = getIntent().getIntExtra("position", 0);
		myZan = SPUtil.readBoolean(SayDetail.this, "zan"+position, false);
		System.out.println("zan4====="+position);
		// The header is added before any adapter is set, which older ListView versions require; it
		// takes list position 0, so comment rows start at position 1.
		View view = LayoutInflater.from(this).inflate( R.layout.header_pager_dark, null);
		detailslvpinglun.addHeaderView(view);
		saygridview = (GridView) findViewById(R.id.saygridview);
		layout_gridview = (LinearLayout) view.findViewById(R.id.layout_gridview);
//		点击点赞区域时隐藏弹出框
		hostdetailzan = (HorizontalScrollView) view.findViewById(R.id.hostdetailzan);
		hostdetailzan.setOnClickListener(this);
		layout_gridview.setOnClickListener(this);
		detailpl = findViewById(R.id.detailpl);
		refreshView = (XRefreshView)findViewById(R.id.custom_view);
//		说说详情的长按事件
		detailslvpinglun.setOnItemLongClickListener(this);
		hideedittext = (RelativeLayout) findViewById(R.id.hideedittext);
		hideedittext.setOnClickListener(this);
		hideedittext.setOnTouchListener(this);
		refreshView.setPullRefreshEnable(true);
		refreshView.setPullLoadEnable(true);
		refreshView.restoreLastRefreshTime(lastRefreshTime); 
		refreshView.setAutoRefresh(false);
		// Pull-down here only stops the spinner at once and records the time; it does not refetch
		// data.
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.stopRefresh();
						lastRefreshTime = refreshView.getLastRefreshTime();
					}
				}, 0);
			}
			@Override
			public void onLoadMore() {
				// loadingMore waits 2000 ms before fetching, while the load-more indicator is
				// stopped right away, so new rows appear after the indicator has gone.
				loadingMore();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.stopLoadMore();
					}
				}, 0);
			}

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
		});
//		----删除说说提醒------------------------------------
			delDialogView = LayoutInflater.from(this).inflate(R.layout.deletedialog, null);
			rl_delback = (RelativeLayout) delDialogView.findViewById(R.id.rl_delback);
			rl_delcertain = (RelativeLayout) delDialogView.findViewById(R.id.rl_delcertain);
			rl_delback.setOnClickListener(this);
			rl_delcertain.setOnClickListener(this);
			// The dialog is sized to two thirds of the screen width and one fifth of its height,
			// e.g. 1080×1920 gives 720×384 pixels.
			delDialog = new CircleCornorDialog(this, 0, 0,
					delDialogView, R.style.dialog2);
			delDialog.getWindow().setLayout(
					getWindowManager().getDefaultDisplay().getWidth()*2/3,
					getWindowManager().getDefaultDisplay().getHeight()/5);	
//		----------------------------------------------------
		isZan = getIntent().getBooleanExtra("zan"+position,false);
		// Falls back to post id 527 when the caller sends no "sayid".
		sid = getIntent().getIntExtra("sayid", 527);
		user_id = getIntent().getStringExtra("user_id");
		supportCount = getIntent().getIntExtra("supportCount", 0);
		commontCount = getIntent().getIntExtra("commontCount", 0);
		dianzan = (RelativeLayout) view.findViewById(R.id.dianzan);
		dianzan.setVisibility(View.VISIBLE);
		dianzan.setOnClickListener(this);
		show_zan_num = (TextView) view.findViewById(R.id.show_zan_num);
		detail_dianzannum = (TextView) view.findViewById(R.id.detail_dianzannum);
		detail_dianzannum.setText(String.valueOf(supportCount));
		local_uid = SPUtil.readString(getApplicationContext(), "uid", "-1");
		local_sid = SPUtil.readString(getApplicationContext(), "id", "-1");
		// Resetting paging and the list before the first fetch keeps INITVIEW's append from
		// stacking onto old rows.
		pagerNum = 1;
		datas.clear();
		// Order matters: judgeState uses commontCount read above, initHeader sets UER_ID before
		// any click can compare it, and initDate then starts the fetch.
		judgeState();
		initHeader();
		initDate();
		
		sendcommont = (Button) findViewById(R.id.sendcommont);
		pinglun = (EditText) findViewById(R.id.pinglun);
		sendcommont.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 用按钮自己的窗口收起键盘；不消费触摸，发送的点击照常执行
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				// Returning false lets the click listener still receive the tap, so sending
				// follows the keyboard hiding.
				return false;
			}
		});
		
		sendCommont();
	}
//	监听回复键
	private void sendCommont() {
		sendcommont.setOnClickListener(this);
	}

//	封装开线程向服务器发送内容
	private void sendContent(final String replay_sid){
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendConn(replay_sid);
			}
		}).start();
	}
//	发送评论
	private void sendConn(String replay_sid){
		// Form fields are key and commont, plus replyId only when replying; the URL carries the
		// local "uid" preference and the post id.
		String urlStr = URLConstants.comment(local_uid, sid);
		String cookie = SPUtil.readString(getApplicationContext(),  "Cookies", "-1");
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();// 请求参数
		NameValuePair param1 = new BasicNameValuePair("key", SPUtil.readString(getApplicationContext(), "key", "-1"));
		NameValuePair param2 = new BasicNameValuePair("commont",commContent);
		NameValuePair param3 = new BasicNameValuePair("replyId",replay_sid);
		params.add(param1);
		params.add(param2);
		if(replay_sid!=null){
			params.add(param3);
		}
		
		try {
			// 设置请求的编码格式
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			// The header value is the MD5 of a fixed string joined to today's day of year (1 to
			// 366), then Base64 of that string's bytes, so it changes every day.
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
					.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			
			// A non-200 answer or an exception sends no message, so the user gets no feedback and
			// the typed text stays in the box.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				Gson gson = new Gson();
				ReturnData fromJson = gson.fromJson(json, ReturnData.class);
				// dataComm is assigned before the message is sent, so the handler reads the
				// freshly posted comment.
				dataComm = fromJson.getData(); 
				Log.i("a", "dataComm ========== "+dataComm);
				handler.obtainMessage(MESSAGE, "").sendToTarget();//将新评论交给handler处理
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
//	根据评论数量判断
	private void judgeState() {
		// A zero count leaves the comment area with its layout default; it is made visible later
		// once a comment is posted.
		if(commontCount!=0){
			detailpl.setVisibility(View.VISIBLE);
		}
	}
	private void initHeader() {
	
		TextView dark_tv_brand_title = (TextView) findViewById(R.id.dark_tv_brand_title);
		detailcirclepic = (ImageView) findViewById(R.id.detailcirclepic);
		detailhostname = (TextView) findViewById(R.id.detailhostname);
		detailmoods = (TextView) findViewById(R.id.detailmoods);
		detailtime = (TextView) findViewById(R.id.detailtime);
		// Owner check: the delete button only appears when the stored id equals the post author's
		// user_id passed in the intent.
		UER_ID = SPUtil.readString(SayDetail.this, "id", "-1");
		detaildelete = (TextView) findViewById(R.id.detaildelete);
		
		if(UER_ID.equals(""+user_id)){
			detaildelete.setVisibility(View.VISIBLE);
		}else {
			detaildelete.setVisibility(View.GONE);
		}
		detaildelete.setOnClickListener(this);
		dark_iv_brand_back = (ImageView) findViewById(R.id.dark_iv_brand_back);
		popups_say = (ImageView) findViewById(R.id.popups_say);
		layout_pin = (LinearLayout) findViewById(R.id.layout_pin);
		layout_zan = (LinearLayout) findViewById(R.id.layout_zan);
		layout_popup = (LinearLayout) findViewById(R.id.layout_popup);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		popups_say.setOnClickListener(this);
		dark_tv_brand_title.setText("详情");
		dark_iv_brand_back.setOnClickListener(this);
	}
//	----------------------------------------------------------------------------------
//	----------------------说说详情信息服务器链接获取---------------------------------------
	private void initDate() {
		new Thread(new Runnable() {
			public void run() {
				loadData();
			}		
		}).start();
	}

	/**
	 * Runs once per successful page load, so the avatar, name, text, time and liker strip are
	 * redrawn on every page, not just the first.
	 */
	private void initView() {
		Picasso.with(getApplicationContext())
				.load(url)
				.into(detailcirclepic);
		detailhostname.setText(nickNmae);
		String str = "";
		try {
			// Post text arrives URL-encoded, e.g. "a%20b" becomes "a b"; if decoding throws, the
			// text view is set to an empty string.
			str = URLDecoder.decode(content,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		detailmoods.setText(str);
		detailtime.setText(conTime);
//		-------------------点赞布局的显示-----------------------------
		gridviewShow();
//		----------评论的显示-------------------
		listviewShow();
	}
//	评论的显示
	private void listviewShow() {
		// 适配器只建一次，之后只刷新，列表停在原来的位置
		if(commAdapter == null){
			commAdapter = new CommAdapter(getApplicationContext(), datas);
			detailslvpinglun.setAdapter(commAdapter);
		}
		commAdapter.notifyDataSetChanged();
	}
	
//	点赞布局的显示
	private void gridviewShow() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Strip width is 50 dp per liker for the full list, while each column is 40 dp with 20 px
		// spacing; with 8 likers at density 3 the grid is 1200 px wide and columns are 120 px.
		int size = supportLists.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		float density = dm.density;
		int allWidth=(int) (50*size*density);  
		int itemWidth=(int)(40*density);  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		saygridview.setLayoutParams(params);
		saygridview.setColumnWidth(itemWidth);  
		saygridview.setHorizontalSpacing(20);   
		saygridview.setStretchMode(GridView.NO_STRETCH);  
		List<SupportLists> list = new ArrayList<SupportLists>();
		System.out.println("supportLists========"+supportLists);
		// More than five likers shows only the first five in 5 columns and a counter of the rest,
		// e.g. 8 likers shows 5 and "3"; five or fewer uses one column each.
		if(size > 5){
			for (int i = 0; i < 5;i++) {
				list.add(supportLists.get(i));
			}
			GridViewAdapter adapter = new GridViewAdapter(SayDetail.this, list);
			saygridview.setNumColumns(5); 
			saygridview.setAdapter(adapter);
			show_zan_num.setVisibility(View.VISIBLE);
			show_zan_num.setText(""+(size-5));
		}else {
			GridViewAdapter adapter = new GridViewAdapter(SayDetail.this, supportLists);
			saygridview.setNumColumns(size); 
			saygridview.setAdapter(adapter);
		}
		
	}
//	----------服务器获取数据并请求---------------------------------------------
	private boolean loadData() {
		String uid = SPUtil.readString(getApplicationContext(), "uid", "");
		String urlStr = URLConstants.sayDetail(uid,sid,pagerNum);
		String cookie = SPUtil.readString(getApplicationContext(),  "Cookies", "-1");
		System.out.println("saydetail访问地址  "+urlStr);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();// 请求参数
		String key = SPUtil.readString(getApplicationContext(), "key", "");
		NameValuePair keyParam = new BasicNameValuePair("key",key);
		params.add(keyParam);
		
		try {
			// 设置请求的编码格式
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
					.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println("saydetail----------------->"+resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				
				
				System.out.println("json-------" + json);
				Gson gson = new Gson();
				LookSayDetail lookSayDetail = gson.fromJson(json, LookSayDetail.class);
				content = lookSayDetail.getContent();
				conTime = lookSayDetail.getConTime();
				nickNmae = lookSayDetail.getNickNmae();
				url = lookSayDetail.getUrl();
//				本条说说是否点赞
				isSupport = lookSayDetail.getIsSupport();
				sayid = lookSayDetail.getId();
				count = lookSayDetail.getCount();
				supportLists = lookSayDetail.getSupportLists();
				datas1 = lookSayDetail.getData();
				handler.sendEmptyMessage(INITVIEW);
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Non-200 answers and I/O errors end up here; loadingMore turns this false into a null
		// message object so the page number is rolled back.
		return false;
	}
//	--------------------------------------------------------------
	private RelativeLayout dianzan;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hideedittext:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.dark_iv_brand_back:
			finish();
			break;
//		删除说说
		case R.id.rl_delback:
			delDialog.dismiss();
			break;
		// Resets the owner's like and comment preferences, starts the delete request, then sets
		// result code 100 and closes the screen without waiting for the server.
		case R.id.rl_delcertain:
			SPUtil.writeBoolean(SayDetail.this, "my_pinglun_delete", true);
			SPUtil.writeString(SayDetail.this, "my_dianzan_zan","");
			SPUtil.writeInt(SayDetail.this, "my_add_pinglun", 0);
			Log.i("a", "删除说说提醒1 ========== "+SPUtil.readBoolean(SayDetail.this, "my_pinglun_delete", false));
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteSay(String.valueOf(sid));
				}
			}).start();
			setResult(100);
			finish();
			break;
		case R.id.detaildelete:
			MobclickAgent.onEvent(SayDetail.this, "olreg_woss_scss");
			layout_popup.setVisibility(View.GONE);
			delDialog.show();
			break;
		case R.id.popups_say:
			// Analytics events differ for the owner's own post and someone else's; the popup icon
			// and text are set from isSupport before it is shown.
			if(UER_ID.equals(""+user_id)){
				MobclickAgent.onEvent(SayDetail.this, "olreg_woss_zky");
			}else {
				MobclickAgent.onEvent(SayDetail.this, "olreg_ss_zky");
			}
			
			System.out.println(myZan);
			if(isSupport){
				iv_zan.setImageResource(R.drawable.like);
				tv_zan.setText("已赞");
			}else {
				iv_zan.setImageResource(R.drawable.dianzan_light);
				tv_zan.setText("赞");
			}
			layout_popup.setVisibility(View.VISIBLE);
			//为弹出窗口实现监听类  
			layout_zan.setOnClickListener(this);  
			layout_pin.setOnClickListener(this);
			break;
		case R.id.layout_zan:
			layout_popup.setVisibility(View.GONE);
			if(UER_ID.equals(""+user_id)){
				MobclickAgent.onEvent(SayDetail.this, "olreg_woss_dz");
			}else {
				MobclickAgent.onEvent(SayDetail.this, "olreg_ss_dz");
			}
			// The like is updated optimistically: count, text, icon and flag change before the
			// request finishes, e.g. 4 likes already liked becomes 3 and cancel (1) is sent.
			if(isSupport){
				addOrCancelZan(1);
				supportCount = supportCount - 1;
				Toast.makeText(this, "取消赞", Toast.LENGTH_SHORT).show();
				tv_zan.setText("赞");
				if(UER_ID.equals(""+user_id)){
					SPUtil.writeString(SayDetail.this, "my_dianzan_zan", "false");
				}else {
					SPUtil.writeString(SayDetail.this, "dianzan_zan", "false");
				}
				Picasso.with(this).load(R.drawable.dianzan_light).into(iv_zan);
				isSupport = false;
			}else {
				addOrCancelZan(0);
				supportCount = supportCount + 1;
				Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
				tv_zan.setText("已赞");
				if(UER_ID.equals(""+user_id)){
					SPUtil.writeString(SayDetail.this, "my_dianzan_zan", "true");
				}else {
					SPUtil.writeString(SayDetail.this, "dianzan_zan", "true");
				}
				Picasso.with(this).load(R.drawable.like).into(iv_zan);
				isSupport = true;
			}
			detail_dianzannum.setText(supportCount+"");
			// Reloads page 1 after 500 ms, which also redraws the liker strip from the server's
			// list.
			onRefresh();
			break;
		case R.id.layout_pin:
			if(UER_ID.equals(""+user_id)){
				MobclickAgent.onEvent(SayDetail.this, "olreg_woss_zkypl");
			}else {
				MobclickAgent.onEvent(SayDetail.this, "olreg_zy_zkypl");
			}
			layout_popup.setVisibility(View.GONE);
			// The keyboard is requested 100 ms later from a Timer thread, after the popup has been
			// hidden.
			Timer timer = new Timer();
			timer.schedule(new TimerTask()  
			{  
				public void run()   
				{  
					InputMethodManager inputManager = (InputMethodManager)pinglun.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(pinglun, 0);
				}  
			}, 100);
			break;
		case R.id.dianzan:
			layout_popup.setVisibility(View.GONE);
			break;
		case R.id.hostdetailzan:
//			点击区域时隐藏弹出框
			layout_popup.setVisibility(View.GONE);
			break;
		case R.id.layout_gridview:
//			点击区域时隐藏弹出框
			layout_popup.setVisibility(View.GONE);
			break;
//		链接发送评论
		case R.id.sendcommont:
			MobclickAgent.onEvent(SayDetail.this, "olreg_woss_zjfb");
			layout_popup.setVisibility(View.GONE);
			// clickSend reads the hint before it is reset below, so a reply prefix is still
			// included in the text sent.
			clickSend(reply_sid);
			pinglun.setHint("评论");
			break;
		default:
			break;
		}

	}
//	删除说说 
	public void deleteSay(String delsid) {
		System.out.println("删除sid  "+delsid);
		String urlStr = URLConstants.deleteSay(SPUtil.readString(getApplicationContext(), "uid", "-1"), delsid);
		String cookie = SPUtil.readString(getApplicationContext(), "Cookies", "-1");
		System.out.println("deleteSay访问地址  "+urlStr);
		// 获取http客户端对象
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();// 请求参数
		NameValuePair param1 = new BasicNameValuePair("key", SPUtil.readString(getApplicationContext(), "key", "-1"));
		params.add(param1);
		System.out.println("params--"+params.toString());
		try {
			// 设置请求的编码格式
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
					.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println("deleteSay----------------->"+resp.getStatusLine().getStatusCode());
			if(resp.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				System.out.println("json="+json);
				handler.sendEmptyMessage(DELETESAY);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
//	--------------------发送评论---------
	private void clickSend(String reply_sid) {
		// With the default hint the typed text is sent as is; in reply mode the hint is prepended,
		// e.g. hint "回复@A：" and text "ok" give "回复@A：ok".
		if(pinglun.getHint().toString().trim().equals("评论")){
			commContent = pinglun.getText().toString().trim();
		}else {
			commContent = pinglun.getHint().toString().trim()+pinglun.getText().toString().trim();
		}
//		中文转码
		String coooment= "";
		try {
			// Round-trips through the platform default charset and back as UTF-8; on Android,
			// where the default is UTF-8, the text comes back unchanged.
			coooment = new String(commContent.getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		commContent = coooment;
		
		// Whitespace-only input is rejected after trim, but in reply mode the hint alone is enough
		// to pass this check.
		if (!TextUtils.isEmpty(commContent)) {
			sendContent(reply_sid);
		} else {
			Toast.makeText(getApplicationContext(), "发送内容不能为空哦", Toast.LENGTH_SHORT).show();
		}
	}
	
//	---------长按评论3状态------------------------------------------------
	private void stateThree(final String sid_reply) {
		// Reply-only menu: it sets the reply hint and target but does not open the keyboard.
		ActionSheet.init(this)
		.setTheme(R.style.ActionSheetStyleIOS7)
		.setTitle("")
		.setItemTexts("回复")
		.setItemClickListener(new ActionSheet.ItemClikListener() {
			@Override
			public void onitemClick(ActionSheet actionSheet, int index) {
				switch (index) {
				
				case 0:
					pinglun.setHint("回复@"+replyNmae+"：");
					reply_sid = sid_reply;
					break;
				}
			}
		}).setCancelText("取消").show();
		
	}
	//	---------长按评论2状态------------------------------------------------
	private void stateTwo(final String sid_reply, final int punglunId) {
		ActionSheet.init(this)
		.setTheme(R.style.ActionSheetStyleIOS7)
		.setTitle("")
		.setItemTexts("回复","删除")
		.setItemClickListener(new ActionSheet.ItemClikListener() {
			@Override
			public void onitemClick(ActionSheet actionSheet, int index) {
				switch (index) {
				
				case 0:
					pinglun.setHint("回复@"+replyNmae+"：");
					reply_sid = sid_reply;
					pinglun.setFocusable(true);
					InputMethodManager inputManager = 
							(InputMethodManager) pinglun.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput shows the keyboard when hidden and hides it when shown.
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
					break;
				case 1:
					datas.remove(dataDel);
					commAdapter.notifyDataSetChanged();
					if(datas == null){
						detailpl.setVisibility(View.INVISIBLE);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This reads the field pinglunId set by the long press, not a method
							// parameter.
							deleteComment(pinglunId);//删除评论
						}
					}).start();
					
					break;
				}
			}
		}).setCancelText("取消").show();
		
	}
	//	---------长按评论1状态------------------------------------------------
	private void stateOne(final String sid_reply,final int pinglunId) {
		ActionSheet.init(this)
		.setTheme(R.style.ActionSheetStyleIOS7)
		.setTitle("")
		.setItemTexts("回复","删除")
		.setItemClickListener(new ActionSheet.ItemClikListener() {
			@Override
			public void onitemClick(ActionSheet actionSheet, int index) {
				switch (index) {
				
				case 0:
					pinglun.setHint("回复@"+replyNmae+"：");
					reply_sid = sid_reply;
					pinglun.setFocusable(true);
					InputMethodManager inputManager = 
							(InputMethodManager) pinglun.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
					break;
				case 1:
					new Thread(new Runnable() {
						@Override
						public void run() {
							deleteComment(pinglunId);//删除评论
						}
					}).start();
					break;
				}
			}
		}).setCancelText("取消").show();
		
	}
//	-----------删除评论----------------
	private void deleteComment(int pinglunId) {
		// Always sends the key; sayId is added only when the comment's replyId differs from the
		// local user id parsed in the long press.
		String urlStr = URLConstants.delComment(SPUtil.readString(SayDetail.this, "uid", "-1"), pinglunId);
		String cookie = SPUtil.readString(SayDetail.this, "Cookies", "-1");
		System.out.println("deleteComment访问地址  "+urlStr);
		// 获取http客户端对象
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();// 请求参数
		NameValuePair param1 = new BasicNameValuePair("key", SPUtil.readString(SayDetail.this, "key", "-1"));
		NameValuePair param2 = new BasicNameValuePair("sayId",String.valueOf(sid));
		params.add(param1);
		System.out.println("pinglunId-----"+pinglunId);
		if(replyId != uid){
			params.add(param2);
		}
		System.out.println("params--"+params.toString());
		try {
			// 设置请求的编码格式
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
					"SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
					.getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);
			HttpResponse resp = client.execute(postMethod);
			System.out.println("deleteComment----------------->"+resp.getStatusLine().getStatusCode());
			if(resp.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = resp.getEntity();
				String json = EntityUtils.toString(entity);
				System.out.println("删除评论的json = "+json);
				// Success requires the body to be exactly {"code":200}; any other text, even with
				// extra spaces, leaves the counters and list as they are.
				if(json.equals("{\"code\":200}")){
					if(UER_ID.equals(""+user_id)){
						my_add_pinglun--;
						SPUtil.writeInt(SayDetail.this, "my_add_pinglun", my_add_pinglun);
					}else {
						add_pinglun--;
						SPUtil.writeInt(SayDetail.this, "add_pinglun", add_pinglun);
					}
					handler.sendEmptyMessage(5);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
//	----下拉刷新--------------------------------------------
	@Override
	public void onRefresh() {
		// After 500 ms both lists are cleared and page 1 is refetched; INITVIEW is posted inside
		// loadData before REFRESH, and since the handler processes messages in order, the new rows
		// are in place when REFRESH notifies.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(datas1 != null){
					datas1.clear();
				}
				datas.clear();
				pagerNum = 1;
				new Thread(new Runnable() {
					public void run() {
						loadData();
						handler.obtainMessage(REFRESH, "").sendToTarget();
					}		
				}).start();
			}
		}, 500);
	}
//	-------------------上拉获取更多评论------------------
	@Override
	public void loadingMore() {
		// The page number rises immediately and the fetch starts after 2000 ms; a success appends
		// through INITVIEW, and a failure rolls the number back.
		pagerNum++;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					public void run() {
						boolean loaded = loadData();
						System.out.println("datas------?"+datas);
						handler.obtainMessage(MOREPINGLUN, loaded ? "" : null).sendToTarget();
					}		
				}).start();
			}
		}, 2000);

	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		MobclickAgent.onEvent(SayDetail.this, "olreg_woss_pl");
		// Picks one of three menus: the detail id equals the local id, then reply and delete; the
		// comment's replyId equals the local id, then reply and delete; otherwise reply only.
		dataDel = (Data) parent.getItemAtPosition(position);
		// 列表头部没有对应的评论数据
		if(dataDel == null){
			return false;
		}
		replyId = dataDel.getReplyId();
		pinglunId = dataDel.getReplyCommontId();
		replyNmae = dataDel.getReplyNmae();
		sid_reply = String.valueOf(dataDel.getReplyId());
		// parseInt throws NumberFormatException if the stored "id" is not numeric; the default
		// "-1" parses to -1.
		uid = Integer.parseInt(local_sid);
		if(sayid == uid){
			stateOne(sid_reply,pinglunId);
			System.out.println("状态1");
			}else if(sid_reply.equals(local_sid)){
			stateTwo(sid_reply,-1);
			System.out.println("状态2");
			}else {
			stateThree(sid_reply);
			System.out.println("状态3");
		}
		return true;
	}
	
//	-----------点赞或取消赞联网------------
	private void addOrCancelZan(final int zanOrCancel) {
		new Thread(new Runnable() {
			private String urlStr;

			public void run() {
				String cookie = SPUtil.readString(SayDetail.this, "Cookies", "");
				String key = SPUtil.readString(SayDetail.this, "key", "");
				if(zanOrCancel == 0){
					urlStr = URLConstants.addZan(local_uid, sid);//点赞
				}else if(zanOrCancel == 1){
					urlStr = URLConstants.deleteZan(local_uid, sid);//取消点赞
				}
				// 获取http客户端对象
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new LinkedList<NameValuePair>();// 请求参数
				NameValuePair keyParam = new BasicNameValuePair("key", key);
				params.add(keyParam);

				try {
					// 设置请求的编码格式
					HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
					HttpPost postMethod = new HttpPost(urlStr);
					postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5(
							"SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
							.getBytes()));
					postMethod.setHeader("Cookie", cookie);
					postMethod.setEntity(keyEntity);
					HttpResponse resp = client.execute(postMethod);
					if (resp.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = resp.getEntity();
						// On a 200 answer the stored flag for this position is flipped whatever
						// the direction; on failure nothing is stored and the optimistic UI change
						// in onClick stays.
						if(SPUtil.readBoolean(SayDetail.this, "zan"+position, false)){
							SPUtil.writeBoolean(SayDetail.this, "zan"+position, false);
								}else {
									SPUtil.writeBoolean(SayDetail.this, "zan"+position, true);
						}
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
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Only the first touch-down hides the popup; moves and releases are ignored.
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
//			点击区域时隐藏弹出框
			layout_popup.setVisibility(View.GONE);
			break;
		default  :  break;
		}
		// 不消费触摸，同一区域的点击（收起键盘）照常执行
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking: onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("SayDetail"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SayDetail"); 
		MobclickAgent.onPause(this);
	}
}
