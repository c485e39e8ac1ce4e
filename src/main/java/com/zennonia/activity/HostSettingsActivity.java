/*
 * Profile settings screen that shows the user's avatar, nickname, phone, signature, labels, points
 * and blacklist count, and lets the user edit these or log out. Profile fields are read from
 * SPUtil preferences when cached, otherwise fetched from the server. Every network call runs on a
 * new thread and hands its result to mHandler, whose message codes update views on the main
 * thread. Background threads leave their results in shared fields (settingStr, size, labelList,
 * labelSelect) before sending a message, so the handler reads those fields only after the matching
 * message arrives. Avatar changes go from camera or album through a crop screen to a multipart
 * upload, which is followed by a profile refetch.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.adapter.LabelAdapter;
import com.zennonia.cache.AsyncImageLoader;
import com.zennonia.cache.ImageCacheManager;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.BlackListData;
import com.zennonia.domain.LabelEbtity;
import com.zennonia.domain.LabelSelect;
import com.zennonia.domain.LabelTotal;
import com.zennonia.domain.SettingEntity;
import com.zennonia.headcut.ClipImageActivity;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.HttpRequestUtils;
import com.zennonia.utils.Md5;
import com.zennonia.utils.ParserDataUtils;
import com.zennonia.utils.SPUtil;
import com.tordero.actionsheet.baoyz.ActionSheet;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable row and every dialog button and dispatches on the view id, so
 * a new button needs both a listener in initview and a case in onClick.
 */
public class HostSettingsActivity extends Activity implements View.OnClickListener {
	private ImageButton host_setting_exit;
	private RelativeLayout host_setting_host, setting_updatePwd;
	private RelativeLayout host_setting_chakanmingxi, host_setting_jifen;
	private CircleImageView iv_head;
	private TextView tv_name, tv_phoneNum, tv_mood, tv_settingJiFen,
			tv_blacklistNum, tv_label;
	private RelativeLayout setting_head, setting_name, setting_lable,
			setting_phone, setting_mood, setting_time, setting_blackname;

	// 设置

	private ImageView iv_brand_back;
	private RelativeLayout rl_settingBack;
	private AsyncImageLoader imageLoader;

	// 选择照片
	private final int START_ALBUM_REQUESTCODE = 1;
	/**
	 * Request codes for startActivityForResult; CROP_RESULT_CODE is passed to ClipImageActivity as
	 * its request code, and code 4 (blacklist) is used as a literal in onClick and
	 * onActivityResult.
	 */
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE = 3;
	/**
	 * Computed once when the class loads, so every capture in one process run reuses one file name
	 * under external storage; the CAMERA_WITH_DATA result builds the same path from it.
	 */
	public static final String TMP_PATH = System.currentTimeMillis() + ".jpg";
	private String fileName;

	/**
	 * Read from preferences in onCreate, with empty strings when absent; key and cookie go with
	 * every request and uid is built into each URL.
	 */
	private String uid, key, cookie;
	/**
	 * Nicknames matching this are rejected: an 11-digit string whose first three characters fit
	 * one of the listed prefixes, e.g. "13812345678" matches as "138" followed by eight digits.
	 */
	private String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|(17[0-9]))\\d{8}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_setting);

		// Credentials must be loaded before initview, because initview may start an updateLabel
		// thread that builds its URL and request from uid, key and cookie.
		uid = SPUtil.readString(this, "uid", "");
		cookie = SPUtil.readString(this, "Cookies", "");
		key = SPUtil.readString(this, "key", "");
		initview();
		
	}

	/**
	 * Picks the profile source from the cached preference values: all required fields cached means
	 * a local decode, a cached network image URL and name means a Picasso load, otherwise a full
	 * server fetch that ends in handler message 2.
	 */
	private void initData() {
		String user_img = SPUtil.readString(HostSettingsActivity.this,
				"user_img", "");
		String user_img_net = SPUtil.readString(HostSettingsActivity.this,
				"user_img_net", "");
		String user_name = SPUtil.readString(HostSettingsActivity.this,
				"user_name", "");
		String user_phone = SPUtil.readString(HostSettingsActivity.this,
				"user_phone", "");
		String user_sign = SPUtil.readString(HostSettingsActivity.this,
				"user_sign", "");
		String user_lable = SPUtil.readString(HostSettingsActivity.this,
				"user_lable", "");
		String isContract = SPUtil.readString(HostSettingsActivity.this,
				"contract", "");
		// For values starting with "t" the label is also a required field; an empty or missing
		// value falls to the else branch here, while initview hides the extra rows only for
		// exactly "false".
		if (isContract.startsWith("t")) {
			if (user_img.isEmpty() || user_name.isEmpty() || user_phone.isEmpty()
					|| user_sign.isEmpty() || user_lable.isEmpty()) {
				// With no cached network image URL or name, the whole profile is fetched off the main
				// thread. Handler message 2 then fills the views and writes the text fields back
				// to preferences.
				if (user_img_net.isEmpty() || user_name.isEmpty()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							getSettingData();

						}
					}).start();
					Log.i("tag", "设置界面,网络加载数据");
				} else {
					// Picasso loads asynchronously and shows the default head both while loading
					// and if loading fails; the text fields still come from preferences.
					Picasso.with(HostSettingsActivity.this).load(user_img_net)
					.placeholder(R.drawable.defaulthead)
					.error(R.drawable.defaulthead).into(iv_head);
			tv_name.setText(user_name);
			tv_phoneNum.setText(user_phone);
			tv_mood.setText(user_sign);
			tv_settinglabel.setText(user_lable);
			tv_settingJiFen.setText(SPUtil.readString(
					HostSettingsActivity.this, "myScore", "0"));
				}
				
			} else {
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, which
				// leaves the avatar view with no image.
				iv_head.setImageBitmap(BitmapFactory.decodeFile(user_img));
				tv_name.setText(user_name);
				tv_phoneNum.setText(user_phone);
				tv_mood.setText(user_sign);
				tv_settinglabel.setText(user_lable);
				tv_settingJiFen.setText(SPUtil.readString(
						HostSettingsActivity.this, "myScore", "0"));
				Log.i("tag", "设置界面,本地加载数据");
			}
		} else {
			// Label is left out of the completeness test here because initview hides the label row
			// for non-contract users.
			if (user_img.isEmpty() || user_name.isEmpty() || user_phone.isEmpty()
					|| user_sign.isEmpty()) {
				if (user_img_net.isEmpty() || user_name.isEmpty()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							getSettingData();

						}
					}).start();
					Log.i("tag", "设置界面,网络加载数据");
				} else {
					Picasso.with(HostSettingsActivity.this).load(user_img_net)
							.placeholder(R.drawable.defaulthead)
							.error(R.drawable.defaulthead).into(iv_head);
					tv_name.setText(user_name);
					tv_phoneNum.setText(user_phone);
					tv_mood.setText(user_sign);
					tv_settinglabel.setText(user_lable);
					tv_settingJiFen.setText(SPUtil.readString(
							HostSettingsActivity.this, "myScore", "0"));
				}
				
			} else {
				iv_head.setImageBitmap(BitmapFactory.decodeFile(user_img));
				tv_name.setText(user_name);
				tv_phoneNum.setText(user_phone);
				tv_mood.setText(user_sign);
				tv_settinglabel.setText(user_lable);
				tv_settingJiFen.setText(SPUtil.readString(
						HostSettingsActivity.this, "myScore", "0"));
				Log.i("tag", "设置界面,本地加载数据");
			}
		}
	}

	@Override
	protected void onResume() {
		// The MobclickAgent page-start and resume calls pair with the page-end and pause calls in
		// onPause.
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("HostSettingsActivity");
		MobclickAgent.onResume(this);
		// Blacklist count is refetched on every resume; the result reaches the view through
		// handler message 0.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getBlackListData();
			}
		}).start();

		// Runs on every resume, so values written to preferences by message 2 or other screens
		// show up when the user returns here.
		initData();
	};

	/**
	 * Binds views, hides rows by account type, and builds the edit dialogs once, so each show
	 * reuses the same view and keeps any text typed earlier.
	 */
	private void initview() {
		ImageCacheManager imageCacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this,
				imageCacheMgr.getMemoryCache(),
				imageCacheMgr.getPlacardFileCache());
		iv_brand_back = (ImageView) findViewById(R.id.iv_brand_back);

		setting_head = (RelativeLayout) findViewById(R.id.host_setting_host);
		setting_name = (RelativeLayout) findViewById(R.id.host_setting_name);
		setting_lable = (RelativeLayout) findViewById(R.id.host_setting_lable);
		setting_phone = (RelativeLayout) findViewById(R.id.host_setting_phone);
		setting_mood = (RelativeLayout) findViewById(R.id.host_setting_mood);
		setting_time = (RelativeLayout) findViewById(R.id.host_setting_time);
		host_setting_jifen = (RelativeLayout) findViewById(R.id.host_setting_jifen);
		rl_settingBack = (RelativeLayout) findViewById(R.id.rl_settingBack);
		setting_updatePwd = (RelativeLayout) findViewById(R.id.host_setting_updatepsw);
		setting_blackname = (RelativeLayout) findViewById(R.id.host_setting_blackname);

		host_setting_exit = (ImageButton) findViewById(R.id.host_setting_exit);
		tv_settingJiFen = (TextView) findViewById(R.id.tv_settingJiFen);
		host_setting_host = (RelativeLayout) findViewById(R.id.host_setting_host);
		host_setting_chakanmingxi = (RelativeLayout) findViewById(R.id.host_setting_chakanmingxi);
		iv_head = (CircleImageView) findViewById(R.id.settingcirclepic);
		tv_blacklistNum = (TextView) findViewById(R.id.tv_blacklistNum);
		tv_name = (TextView) findViewById(R.id.tv_settingName);
		tv_phoneNum = (TextView) findViewById(R.id.tv_settingPhone);
		tv_mood = (TextView) findViewById(R.id.tv_settingMood);// 个性签名

		tv_settinglabel = (TextView) findViewById(R.id.tv_settinglabel);// 标签
		String isContract = SPUtil.readString(this, "contract", "");
		// Only the exact value "false" takes this branch: label, do-not-disturb time, blacklist
		// and points rows are hidden, and the details row is shown instead.
		if ("false".equals(isContract)) {
			setting_lable.setVisibility(View.GONE);
			setting_time.setVisibility(View.GONE);
			setting_blackname.setVisibility(View.GONE);
			host_setting_jifen.setVisibility(View.GONE);
			host_setting_chakanmingxi.setVisibility(View.VISIBLE);

			String isLoginother = SPUtil.readString(this, "loginother", "");
			System.out.println("isLoginother======" + isLoginother);
			// Users flagged as logged in another way also lose the phone and password rows.
			if ("true".equals(isLoginother)) {
				setting_phone.setVisibility(View.GONE);
				setting_updatePwd.setVisibility(View.GONE);
				host_setting_jifen.setVisibility(View.GONE);
			}

		} else {
			// For other users the label grid is filled at start: updateLabel posts the current
			// selection, which is still the empty initial list, then message 4 builds the grid
			// from what parserLabel stored.
			new Thread(new Runnable() {

				@Override
				public void run() {
					updateLabel();// 获取标签
					mHandler.sendEmptyMessage(4);
				}
			}).start();

		}

		// Inflated with a null parent because each view becomes the content of a
		// CircleCornorDialog rather than of this layout.
		lableDialogView = LayoutInflater.from(this).inflate(
				R.layout.view_labledialog, null);
		nameDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_updatename, null);
		phoneDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_updatephonenumer, null);
		moodDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_updateqianming, null);
		exitDualogView = LayoutInflater.from(this).inflate(
				R.layout.exitdialog, null);

		gv_label = (GridView) lableDialogView.findViewById(R.id.gv_label);
		

		rl_certain = (RelativeLayout) lableDialogView
				.findViewById(R.id.rl_certain);
		rl_cacel = (RelativeLayout) lableDialogView
				.findViewById(R.id.rl_cancel);

		rl_exitCertain = (RelativeLayout) exitDualogView
				.findViewById(R.id.rl_exitcertain);
		rl_exitBack = (RelativeLayout) exitDualogView
				.findViewById(R.id.rl_exitback);

		edt_name = (EditText) nameDialogView.findViewById(R.id.edt_name);
		edt_mood = (EditText) moodDialogView.findViewById(R.id.edt_mood);
		edt_number = (EditText) phoneDialogView.findViewById(R.id.edt_number);

		rl_nameback = (RelativeLayout) nameDialogView.findViewById(R.id.rl_nameback);
		rl_namecertain = (RelativeLayout) nameDialogView.findViewById(R.id.rl_namecertain);
		rl_phoneback = (RelativeLayout)phoneDialogView.findViewById(R.id.rl_phoneback);
		rl_phonecertain = (RelativeLayout)phoneDialogView.findViewById(R.id.rl_phonecertain);
		rl_moodback = (RelativeLayout)moodDialogView.findViewById(R.id.rl_moodback);
		rl_moodcertain = (RelativeLayout)moodDialogView.findViewById(R.id.rl_moodcertain);

		nameDialog = new CircleCornorDialog(this, 0, 0, nameDialogView,
				R.style.dialog2);
		lableDialog = new CircleCornorDialog(this, 0, 0, lableDialogView,
				R.style.dialog2);
		phoneDialog = new CircleCornorDialog(this, 0, 0, phoneDialogView,
				R.style.dialog2);
		moodDialog = new CircleCornorDialog(this, 0, 0, moodDialogView,
				R.style.dialog2);
		exitDialog = new CircleCornorDialog(this, 0, 0, exitDualogView,
				R.style.dialog2);

		// Sizes are fractions of the display; on a 1080x1920 display the name, mood and exit
		// dialogs get 720x384 and the label dialog 1080*520/720=780 by 1920*688/1280=1032, while
		// the phone dialog keeps its default size.
		nameDialog.getWindow().setLayout(
				(getWindowManager().getDefaultDisplay().getWidth()) * 2 / 3,
				getWindowManager().getDefaultDisplay().getHeight() / 5);
		moodDialog.getWindow().setLayout(
				(getWindowManager().getDefaultDisplay().getWidth()) * 2 / 3,
				getWindowManager().getDefaultDisplay().getHeight() / 5);
		lableDialog.getWindow().setLayout(
				(getWindowManager().getDefaultDisplay().getWidth()) * 520 / 720,
				getWindowManager().getDefaultDisplay().getHeight() * 688 / 1280);
		
		exitDialog.getWindow().setLayout(
				(getWindowManager().getDefaultDisplay().getWidth()) * 2 / 3,
				getWindowManager().getDefaultDisplay().getHeight() / 5);

		// These dialogs ignore touches outside them, so they close only through their own buttons
		// or a successful update.
		nameDialog.setCanceledOnTouchOutside(false);
		lableDialog.setCanceledOnTouchOutside(false);
		phoneDialog.setCanceledOnTouchOutside(false);
		moodDialog.setCanceledOnTouchOutside(false);

		rl_cacel.setOnClickListener(this);
		rl_certain.setOnClickListener(this);
		rl_nameback.setOnClickListener(this);
		rl_namecertain.setOnClickListener(this);
		rl_phoneback.setOnClickListener(this);
		rl_phonecertain.setOnClickListener(this);
		rl_moodback.setOnClickListener(this);
		rl_moodcertain.setOnClickListener(this);
		rl_exitBack.setOnClickListener(this);
		setting_time.setOnClickListener(this);// 免打扰
		host_setting_exit.setOnClickListener(this);
		setting_updatePwd.setOnClickListener(this);
		rl_exitCertain.setOnClickListener(this);
		rl_settingBack.setOnClickListener(this);
		host_setting_chakanmingxi.setOnClickListener(this);
		host_setting_host.setOnClickListener(this);
		setting_lable.setOnClickListener(this);
		setting_name.setOnClickListener(this);
		setting_phone.setOnClickListener(this);
		setting_mood.setOnClickListener(this);
		setting_blackname.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_settingBack:
			finish();
			break;

		case R.id.host_setting_host:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_sctx");
			showActionSheet(R.style.ActionSheetStyleIOS7);
			break;
		case R.id.host_setting_name:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_xgnc");
			nameDialog.show();

			break;
		case R.id.host_setting_lable:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_xgbq");
			// Label state is fetched without sending a selection, and the grid is rebuilt by
			// message 4; the dialog opens at once and its grid fills when that message arrives.
			new Thread(new Runnable() {

				@Override
				public void run() {
					updateLabel2();
					mHandler.sendEmptyMessage(4);
				}
			}).start();
			lableDialog.show();
			break;
		case R.id.host_setting_phone:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_sjh");
			break;
		case R.id.host_setting_mood:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_xgqm");
			moodDialog.show();
			break;
		case R.id.host_setting_time:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_jtsj");
			CommonUtils.startActivity(HostSettingsActivity.this,
					DateSettingActivity.class);
			break;

		case R.id.host_setting_updatepsw:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_xgmm");
			CommonUtils.startActivity(HostSettingsActivity.this,
					UpdatePwdActivity.class);
			break;
		case R.id.host_setting_blackname:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_hmd");
			Intent intent = new Intent(this, BlackListActivity.class);
			// Request code 4 is matched in onActivityResult, which reads the "num" extra into the
			// blacklist count.
			startActivityForResult(intent, 4);
			break;
		case R.id.host_setting_chakanmingxi:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_wdmx");
			CommonUtils.startActivity(HostSettingsActivity.this,
					MyDetail.class);
			break;
		case R.id.host_setting_exit:
			exitDialog.show();
			break;
		case R.id.rl_exitback:
			exitDialog.dismiss();
			break;
		case R.id.rl_exitcertain:
			MobclickAgent.onEvent(HostSettingsActivity.this, "olreg_sz_txzh");
			// The server-side cid is cleared on a background thread while logout carries on
			// without waiting for its reply.
			new Thread(new Runnable() {
				public void run() {
					clearCID();
				}
			}).start();
			// The huanXinId is saved as up_account before the credential and profile keys are
			// blanked, so the next initData finds nothing cached.
			SPUtil.writeString(HostSettingsActivity.this, "up_account",
					SPUtil.readString(this, "huanXinId", ""));
			SPUtil.writeString(HostSettingsActivity.this, "username", "");
			SPUtil.writeString(HostSettingsActivity.this, "password", "");
			SPUtil.writeString(HostSettingsActivity.this, "user_img", "");
			SPUtil.writeString(HostSettingsActivity.this, "user_img_net", "");
			SPUtil.writeString(HostSettingsActivity.this, "user_name", "");
			SPUtil.writeString(HostSettingsActivity.this, "user_phone", "");
			SPUtil.writeString(HostSettingsActivity.this, "user_lable", "");
			SPUtil.writeString(HostSettingsActivity.this, "user_sign", "");
			SPUtil.writeString(HostSettingsActivity.this, "loginother", "false");
			Log.i("set", "isThird2 = " + LoginActivity.isThird2);
			// The third-party flags are static fields on LoginActivity, so they are reset here to
			// keep a later login from reusing them.
			if (LoginActivity.isThird2) {// 第三方登陆
				SPUtil.writeString(this, "login_name", "");
				LoginActivity.isThird1 = false;
				LoginActivity.isThird2 = false;
			}
			// 友盟统计
			exitDialog.dismiss();
			MobclickAgent.onProfileSignOff();
			Intent goMainIntent = new Intent(HostSettingsActivity.this,
					LoginActivity.class);
			startActivity(goMainIntent);

			finish();
			break;
		
		case R.id.rl_nameback:
			nameDialog.dismiss();
			break;
		case R.id.rl_namecertain:
			final String name = edt_name.getText().toString().trim();
			// A nickname that matches the pattern gets a toast and no request; any other text,
			// including an empty one, is sent to updateName.
			if (name.matches(regex)) {
				Toast.makeText(this, "您输入的昵称格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						updateName(name);
					}
				}).start();
			}
			break;
		case R.id.rl_phoneback:
			phoneDialog.dismiss();
			break;
		case R.id.rl_phonecertain:
			edt_number.getText().toString().trim();
			break;
		case R.id.rl_moodback:
			moodDialog.dismiss();
			break;
		case R.id.rl_moodcertain:
			final String mood = edt_mood.getText().toString().trim();
			new Thread(new Runnable() {

				@Override
				public void run() {
					updateMood(mood);
				}
			}).start();
			break;
		case R.id.rl_cancel:
			lableDialog.dismiss();
			break;
		case R.id.rl_certain:
			// Posts the current haveLabelList; message 4 rebuilds the grid from the response, then
			// message 1 closes the dialogs and refetches the profile, and both messages are sent
			// whether or not the request succeeded.
			new Thread(new Runnable() {

				@Override
				public void run() {
					updateLabel();
					mHandler.sendEmptyMessage(4);
					mHandler.sendEmptyMessage(1);
				}
			}).start();
			break;
		}
	}

	/**
	 * Posts the stored cid under the "cid" parameter to a URL built from the stored "id"; the
	 * response is not read.
	 */
	private void clearCID() {
		String urlStr = URLConstants.clearCID(SPUtil.readString(
				HostSettingsActivity.this, "id", ""));
		HttpRequestUtils.requestInternet(urlStr, key, cookie,
				"cid",
				SPUtil.readString(HostSettingsActivity.this, "cid", ""), null,
				null, null, null, null);
	}

	/**
	 * 更新签名
	 * 
	 * @param mood
	 */
	private void updateMood(String mood) {

		// Only a successful response sends message 1, which closes the dialogs and refetches the
		// profile; on failure the mood dialog stays open with its text.
		String urlStr = URLConstants.updateSign(uid);
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				"userSign", mood, null, null, null, null, null);
		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 更新昵称
	 * 
	 * @param name
	 */
	private void updateName(String name) {
		// Unlike the other update calls, this one passes mHandler to requestInternet as its last
		// argument.
		String urlStr = URLConstants.updataName(uid);
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				"nickName", name, null, null, null, null, mHandler);
		System.out.println("uopdate===========" + jsonStr);

		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 更新标签,获取标签
	 */
	private void updateLabel() {
		// Joins the selected labels with commas and no trailing separator, e.g. ["a","b","c"]
		// gives "a,b,c" and an empty list gives an empty value.
		String urlStr = URLConstants.settingLabel(uid);
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < haveLabelList.size(); i++) {
			if (i == haveLabelList.size() - 1) {
				sBuilder.append(haveLabelList.get(i));
			} else {
				sBuilder.append(haveLabelList.get(i)).append(",");
			}
		}
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				"label", sBuilder.toString(), null, null, null, null, null);
		// The LabelEbtity returned by parserLabel is dropped; what counts is that parserLabel sets
		// labelList and labelSelect for message 4.
		if (jsonStr != null) {
			System.out.println("setting=========" + jsonStr);
			if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
				parserLabel(jsonStr);
			}
		}
	}

	/**
	 * Same endpoint as updateLabel but with no parameters, so it only reads the label state and
	 * refreshes labelList and labelSelect.
	 */
	private void updateLabel2() {
		String urlStr = URLConstants.settingLabel(uid);
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				null, null, null, null, null, null, null);
		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			parserLabel(jsonStr);

		}
	}

	/**
	 * Expects "code" plus "labelSelect" and "labelTotal" objects keyed "0" to "8"; optString
	 * yields "" for a missing key, so labelTotal {"0":"x"} gives a nine-entry list of "x" and
	 * eight empty strings.
	 */
	private LabelEbtity parserLabel(String entityStr) {
		if (entityStr == null) {
			return null;
		}
		try {
			LabelEbtity labelEntity = null;
			JSONObject jsonObject = new JSONObject(entityStr);
			// getInt and getJSONObject throw JSONException when the key is missing; the catch then
			// returns null and the fields labelList and labelSelect keep their earlier values.
			int code = jsonObject.getInt("code");
			// 显示tags
			JSONObject jSelect = jsonObject.getJSONObject("labelSelect");
			String tag1 = jSelect.optString("0");
			String tag2 = jSelect.optString("1");
			String tag3 = jSelect.optString("2");
			String tag4 = jSelect.optString("3");
			String tag5 = jSelect.optString("4");
			String tag6 = jSelect.optString("5");
			String tag7 = jSelect.optString("6");
			String tag8 = jSelect.optString("7");
			String tag9 = jSelect.optString("8");
			// 所有tags
			JSONObject jTotal = jsonObject.getJSONObject("labelTotal");
			String label1 = jTotal.optString("0");
			String label2 = jTotal.optString("1");
			String label3 = jTotal.optString("2");
			String label4 = jTotal.optString("3");
			String label5 = jTotal.optString("4");
			String label6 = jTotal.optString("5");
			String label7 = jTotal.optString("6");
			String label8 = jTotal.optString("7");
			String label9 = jTotal.optString("8");
			// A new list, so the one the shown grid holds never changes off the main thread;
			// message 4 then builds the grid from this one.
			labelList = new ArrayList<String>();
			labelList.add(label1);
			labelList.add(label2);
			labelList.add(label3);
			labelList.add(label4);
			labelList.add(label5);
			labelList.add(label6);
			labelList.add(label7);
			labelList.add(label8);
			labelList.add(label9);

			// Kept in a field because message 4 hands it to the LabelAdapter along with labelList.
			labelSelect = new LabelSelect(tag1, tag2, tag3, tag4, tag5, tag6,
					tag7, tag8, tag9);
			LabelTotal labelTotal = new LabelTotal(label1, label2, label3,
					label4, label5, label6, label7, label8, label9);
			labelEntity = new LabelEbtity(code, labelSelect, labelTotal);
			return labelEntity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*------------------------------------------------------------ 照片 HEADPIC-----------------------------------------------------------------*/

	public void showActionSheet(int resid) {
		ActionSheet.init(this).setTheme(resid).setTitle("")
				.setItemTexts("拍照", "选取现有的")
				.setItemClickListener(new ActionSheet.ItemClikListener() {
					@Override
					public void onitemClick(ActionSheet actionSheet, int index) {
						switch (index) {
						case 0:
							startCapture();
							break;

						case 1:
							startAlbum();
							break;
						}
					}
				}).setCancelText("取消").show();
		;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			// Code 4 has no case in the switch below, so it is handled only here.
			if (requestCode == 4) {
				int listNum = data.getIntExtra("num", 0);
				tv_blacklistNum.setText(""+listNum);
			}
			
			
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// Album results carry a Uri that is turned into a file path before cropping; a
				// null path is passed on as is.
				startCropImageActivity(getFilePath(data.getData()));
				break;
			case CAMERA_WITH_DATA:
				// The camera intent carries EXTRA_OUTPUT, so the photo is at this fixed path
				// rather than in the returned intent.
				String path = Environment.getExternalStorageDirectory() + "/"
						+ TMP_PATH;
				startCropImageActivity(path);
				break;
			case CROP_RESULT_CODE:
				// ClipImageActivity returns the cropped file path in the "crop_image" extra.
				final String cropPath = data
						.getStringExtra("crop_image");
				System.out.println("hahah=======" + cropPath);
				BitmapFactory.decodeFile(cropPath);
				this.path = cropPath;
				// The upload runs off the main thread; on HTTP 200 it refetches the profile, which
				// redraws the avatar through message 2.
				new Thread(new Runnable() {

					@Override
					public void run() {
						upHead(cropPath);
					}
				}).start();

				break;
			}

		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param path
	 */
	private void startCropImageActivity(String path) {
		// The crop screen returns with CROP_RESULT_CODE as its request code, which
		// onActivityResult dispatches to the upload.
		ClipImageActivity.startActivity(this, path, CROP_RESULT_CODE);
	}

	/**
	 * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on the external images
	 * collection when no app handles the first.
	 */
	private void startAlbum() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, START_ALBUM_REQUESTCODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, START_ALBUM_REQUESTCODE);
			} catch (Exception t) {
				e.printStackTrace();
			}
		}

	}

	private void startCapture() {
		// With EXTRA_OUTPUT set, the camera writes the full image to the TMP_PATH file and may
		// return no data in its result intent.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
		startActivityForResult(intent, CAMERA_WITH_DATA);
		
	}

	/**
	 * A "file" Uri already holds the path; any other scheme is resolved through the content
	 * resolver, and a FileNotFoundException leaves the result null.
	 */
	public String getFilePath(Uri mUri) {
		String path = null;
		try {
			if (mUri.getScheme().equals("file")) {
				path = mUri.getPath();
			} else {
				path = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException ex) {

		}

		return path;

	}

	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {

		// Queries all columns and moves to the first row; getColumnIndexOrThrow throws
		// IllegalArgumentException when the DATA column is absent.
		Cursor cursor = this.getContentResolver().query(mUri, null, null, null,
				null);
		cursor.moveToFirst();
		int data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		System.out.println("路径是" + cursor.getString(data));

		// Reads the file path column of the first row, wherever the provider puts it.
		return cursor.getString(data);

	}

	/**
	 * Sends a multipart POST with the key as a string part and the cropped file as the "file"
	 * part.
	 */
	private void upHead(String fileName) {
		String urlStr = URLConstants.upHead(uid);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		System.out.println("filename====" + fileName);

		try {
			FileBody fileInput = new FileBody(new File(fileName));
			StringBody sBody = new StringBody(key);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("key", sBody);

			entity.addPart("file", fileInput);
			HttpPost postMethod = new HttpPost(urlStr);
			// The allTalk header is the Base64 of the MD5 of a fixed string followed by the
			// current day of year (1 to 366), so its value changes daily; on day 45 the input ends
			// in "45".
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("ALLTALK_SALT_PLACEHOLDER"
					+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(entity);

			HttpResponse resp = client.execute(postMethod);
			System.out.println("照片code===="
					+ resp.getStatusLine().getStatusCode());
			// Only HTTP 200 triggers the profile refetch, which runs on this same upload thread;
			// other codes and IO errors are only printed.
			if (resp.getStatusLine().getStatusCode() == 200) {
				getSettingData();

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only from background threads; the raw JSON is parked in settingStr for message 2, and
	 * a null response sends nothing, so the views keep their values.
	 */
	private void getSettingData() {
		String urlStr = URLConstants.settingLook(uid);
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				null, null, null, null, null, null, null);
		if (jsonStr != null) {
			settingStr = jsonStr;
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Passes 1 as the second argument to checkBlackList; the number of parsed entries becomes
	 * size, which message 0 shows.
	 */
	private void getBlackListData() {
		String urlStr = URLConstants.checkBlackList(uid, 1);
		String jsonStr = HttpRequestUtils.requestInternet(urlStr, key, cookie,
				null, null, null, null, null, null, null);
		if (HttpRequestUtils.isRequestSuccess(jsonStr)) {
			List<BlackListData> blackListDatas = ParserDataUtils
					.parserBlackData(jsonStr);
			size = blackListDatas.size();
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * every message here is handled on that thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				tv_blacklistNum.setText(""+size);
				break;
			case 1:
				// Dismisses all three edit dialogs whichever update succeeded, then refetches the
				// profile on a new thread.
				nameDialog.dismiss();
				lableDialog.dismiss();
				moodDialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						getSettingData();
					}
				}).start();
				break;
			case 2:
				// 得到数据之后得解析我的信息
				SettingEntity entity = ParserDataUtils.parserSettingData(
						HostSettingsActivity.this, settingStr);
				
				// A null entity from the parser skips the redraw and leaves the cached preferences
				// untouched.
				if (entity != null) {
					String user_img = SPUtil.readString(
							HostSettingsActivity.this, "user_img", "");
					// An empty cached path, or one ending in "download", means there is no usable
					// local file, so the server URL is loaded instead.
					if (user_img.isEmpty() || user_img == ""
							|| user_img.endsWith("download")) {
						Picasso.with(HostSettingsActivity.this)
								.load(entity.getUrl())
								.placeholder(R.drawable.defaulthead)
								.error(R.drawable.defaulthead).into(iv_head);
					} else// 本地图片已经存在
					{
						Bitmap bitmap = BitmapFactory.decodeFile(user_img);
						iv_head.setImageBitmap(bitmap);
					}
					// 更新昵称
					if (LoginActivity.isThird1
							&& entity.getName().equals("偶聊用户:")) {
						tv_name.setText(LoginActivity.third_name);
						new Thread() {
							public void run() {
								updateName(LoginActivity.third_name);
							};
						}.start();

						LoginActivity.isThird1 = false;
						LoginActivity.third_name = "";
					} else {
						tv_name.setText(entity.getName());
					}
					tv_phoneNum.setText(entity.getPhone());
					tv_mood.setText(entity.getSign());
					tv_settinglabel.setText(entity.getLable());
					tv_settingJiFen.setText(SPUtil.readString(
							HostSettingsActivity.this, "myScore", "0"));
					// Text fields are written back so the next initData can take the local branch;
					// the avatar path is not written here.
					SPUtil.writeString(HostSettingsActivity.this, "user_name",
							entity.getName());
					SPUtil.writeString(HostSettingsActivity.this, "user_lable",
							entity.getLable());
					SPUtil.writeString(HostSettingsActivity.this, "user_phone",
							entity.getPhone());
					SPUtil.writeString(HostSettingsActivity.this, "user_sign",
							entity.getSign());
					Log.i("tag", "user_img:" + user_img + "\nuser_name:"
							+ entity.getName() + "\nuser_label:"
							+ entity.getLable() + "\nuser_phone:"
							+ entity.getPhone() + "\nuser_sign:"
							+ entity.getSign());
				}
				break;
			case 3:
				// Whoever sends message 3 supplies the current label selection as msg.obj; the
				// next rl_certain click posts this list.
				haveLabelList = (List<String>) msg.obj;
				break;
			case 4:
				// A new adapter is built each time so the grid picks up the lists that parserLabel
				// last replaced.
				labelAdapter = new LabelAdapter(HostSettingsActivity.this,
						labelList, mHandler, labelSelect);
				labelAdapter.notifyDataSetChanged();
				gv_label.setAdapter(labelAdapter);
				break;
			case 5:
				// Only lookHead runs here, on its own thread; its reply is printed and not used.
				new Thread(new Runnable() {

					@Override
					public void run() {
						lookHead();

					}
				}).start();
				break;
			case 6:
				Toast.makeText(HostSettingsActivity.this, "昵称已被注册",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Hand-off between getSettingData on a background thread and message 2 on the main thread.
	 */
	private String settingStr;
	private GridView gv_label;
	private CircleCornorDialog lableDialog;
	private View lableDialogView;
	private CircleCornorDialog nameDialog;
	private View nameDialogView;
	private CircleCornorDialog phoneDialog;
	private View phoneDialogView;
	private CircleCornorDialog moodDialog;
	private View moodDialogView;
	private CircleCornorDialog timerDialog;
	private CircleCornorDialog exitDialog;
	private View exitDualogView;
	private RelativeLayout rl_certain, rl_cacel;
	private RelativeLayout rl_exitCertain, rl_exitBack;
	private EditText edt_name, edt_mood, edt_number;
	private RelativeLayout rl_nameback, rl_namecertain;
	private RelativeLayout rl_phoneback, rl_phonecertain;
	private RelativeLayout rl_moodback, rl_moodcertain;
	private LabelAdapter labelAdapter;
	private LabelSelect labelSelect;
	/**
	 * Starts empty so a message 4 before any successful parse shows an empty grid rather than
	 * failing.
	 */
	private List<String> labelList = new ArrayList<String>();
	/**
	 * Current label selection, replaced by message 3 and joined by updateLabel when the selection
	 * is posted.
	 */
	private List<String> haveLabelList = new ArrayList<String>();
	private TextView tv_settinglabel;
	/**
	 * Blacklist count written by getBlackListData and shown by message 0.
	 */
	private int size;
	private String path;

	/**
	 * Posts the key as a UTF-8 form field with the same allTalk and Cookie headers as upHead; on
	 * HTTP 200 the body is read and printed.
	 */
	private void lookHead() {
		String urlStr = URLConstants.lookHead(uid, fileName);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		NameValuePair keyParam = new BasicNameValuePair("key", key);
		params.add(keyParam);
		try {
			HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
			HttpPost postMethod = new HttpPost(urlStr);
			postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("ALLTALK_SALT_PLACEHOLDER"
					+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
			postMethod.setHeader("Cookie", cookie);
			postMethod.setEntity(keyEntity);

			HttpResponse resp = client.execute(postMethod);
			System.out.println("查看返回值=====" + resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				String entityStr = EntityUtils.toString(resp.getEntity());
				System.out.println(entityStr);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ends the MobclickAgent page and session started in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("HostSettingsActivity");
		MobclickAgent.onPause(this);
	}
}
