/*
 * Binds a list of Say2 posts to list rows, showing day, month, time, URL-decoded text, like count
 * and comment count. Like state sits in a static map keyed by row position, so each constructor
 * call replaces it for every instance. Tapping the like area flips that entry, adjusts the post's
 * count locally, starts a background POST to like or unlike, and redraws the list. Tapping the
 * comment count opens SayDetail, and the delete label hands sid and position to the constructor's
 * Handler as a what=3 message.
 */
package com.zennonia.adapter;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.activity.SayDetail;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.Say2;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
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

public class MyAdapter extends BaseAdapter {
	/**
	 * 点赞和取消点赞
	 */
	private int zanOrCancel = 0;
	Context mContext;
	/**
	 * 数据源
	 */
	private List<Say2> says;

	/**
	 * 说说点赞状态，点赞未点赞
	 */
	private static HashMap<Integer, Boolean> isLiked;
	/**
	 * 删除说说
	 */
	private static final int DELETE = 0;
	private static final int DELETESAY = 1;

	private Handler mhandler;

	public static HashMap<Integer, Boolean> getisLiked() {
		return isLiked;
	}

	public static void setisLiked(HashMap<Integer, Boolean> isLiked) {
		MyAdapter.isLiked = isLiked;
	}

	/**
	 * The isSelected map becomes the static isLiked for all instances; the handler receives the
	 * delete requests built in getView.
	 */
	public MyAdapter(Context context, List<Say2> says,
			HashMap<Integer, Boolean> isSelected, Handler handler) {
		this.mContext = context;
		this.says = says;
		this.mhandler = handler;
		isLiked = isSelected;
	}

	public List<Say2> getSays() {
		return says;
	}

	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list without notifying; call update afterwards so the view redraws.
	 */
	public void setSays(List<Say2> says) {
		this.says = says;
	}

	@Override
	public int getCount() {
		return says == null ? 0 : says.size();
	}

	@Override
	public Object getItem(int position) {
		return says.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated once and its holder stored as the tag; recycled rows reuse that
		// holder, so every field below must be set on each call or old values show.
		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.item_hostshow, null);
			holder = new ViewHolder();
			holder.hostmoodday = (TextView) convertView
					.findViewById(R.id.hostmoodday);
			holder.hostshowlvmoods = (TextView) convertView
					.findViewById(R.id.tv_say);
			holder.hostmoodlikenum = (TextView) convertView
					.findViewById(R.id.hostmoodlikenum);
			holder.hostmoodcommentnum = (TextView) convertView
					.findViewById(R.id.hostmoodcommentnum);
			holder.hostmoodmoon = (TextView) convertView
					.findViewById(R.id.hostmoodmoon);
			holder.hostshowlvdetailtime = (TextView) convertView
					.findViewById(R.id.hostshowtime);

			holder.delete_say = (TextView) convertView
					.findViewById(R.id.delete_say);

			holder.dianzansay = (ImageView) convertView
					.findViewById(R.id.dianzansay);
			holder.dianzanorcancel = (RelativeLayout) convertView
					.findViewById(R.id.dianzanorcancel);

			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Say2 moods = says.get(position);
		// Captured here for the delete listener, which puts it in its message.
		int sid = moods.getSid();

		holder.hostmoodday.setText(moods.getDay());
		String content = moods.getContent();
		String str = "";
		try {
			// Content arrives URL-encoded, e.g. "a%20b+c" becomes "a b c"; if the charset is
			// rejected, str stays empty.
			str = URLDecoder.decode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.hostshowlvmoods.setText(str);
		holder.hostmoodlikenum
				.setText(String.valueOf(moods
						.getSupportCount()));
		// A negative comment count is shown as "0"; the like count above is shown as is.
		if (moods.getCommontCount() < 0) {
			holder.hostmoodcommentnum.setText("0");
		} else {
			holder.hostmoodcommentnum.setText(String
					.valueOf(moods.getCommontCount()));
		}
		holder.hostshowlvdetailtime.setText(moods.getTime());
		holder.hostmoodmoon.setText(moods.getMonth());

		/**
		 * 点击小图标给说说点赞和取消点赞
		 * 
		 */
		holder.dianzanorcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike path: the count drops by one but is floored at zero, so 3 becomes 2,
				// while 1 or 0 both become 0.
				if (isLiked.get(position)) {
					isLiked.put(position, false);
					zanOrCancel = 1;
					addOrCancelZan(zanOrCancel, position);
					setisLiked(isLiked);
					if ((moods.getSupportCount() - 1) <= 0) {
						moods.setSupportCount(0);
					} else {
						moods.setSupportCount(moods.getSupportCount() - 1);
					}
					// notifyDataSetChanged reruns getView, which redraws the icon from the updated
					// map.
					notifyDataSetChanged();

				} else {
					// Like path: records an analytics event, then adds one to the count, e.g. 0
					// becomes 1.
					MobclickAgent.onEvent(mContext, "olreg_wo_dz");
					isLiked.put(position, true);
					zanOrCancel = 0;
					addOrCancelZan(zanOrCancel, position);
					setisLiked(isLiked);
					moods.setSupportCount(moods.getSupportCount() + 1);
					notifyDataSetChanged();

				}
			}
		});

		/**
		 * 点击评论图标跳转到说说详情界面
		 * 
		 */
		holder.hostmoodcommentnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Say2 say = says.get(position);
				int sid = say.getSid();
				int commontCount = say.getCommontCount();
				int supportCount = say.getSupportCount();
				intent.setClass(mContext, SayDetail.class);
				intent.putExtra("sayid", sid);
				// The user id comes from preferences, defaulting to "-1" when none is stored.
				intent.putExtra("user_id", SPUtil.readString(mContext, "id", "-1"));
				// Passed one-based, the same numbering as the "zan" preference keys, so row 0
				// sends 1.
				intent.putExtra("position", position + 1);
				intent.putExtra("commontCount", commontCount);
				intent.putExtra("supportCount", supportCount);
				mContext.startActivity(intent);
			}
		});

		// Each bind writes the row's like state under "zan" plus the one-based position, e.g. a
		// liked row 0 writes "zan1" = true, so stored flags follow the map at draw time.
		if (isLiked.get(position)) {
			holder.dianzansay.setBackgroundResource(R.drawable.yidianzan);
			SPUtil.writeBoolean(mContext, "zan" + (position + 1), true);
			System.out.println("zan1=====" + (position + 1));
		} else {
			holder.dianzansay.setBackgroundResource(R.drawable.dianzan_light);
			SPUtil.writeBoolean(mContext, "zan" + (position + 1), false);
			System.out.println("zan2=====" + (position + 1));
		}

		holder.delete_say.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is left to the handler's owner: it gets what=3 with the post id under
				// "sid" and the row under "location".
				Message msg = mhandler.obtainMessage();
				msg.what = 3;
				Bundle b = new Bundle();
				b.putInt("sid", sid);
				b.putInt("location", position);
				msg.setData(b);
				msg.sendToTarget();
			}
		});
		return convertView;
	}

	/**
	 * Each call starts its own thread; the caller has already changed local state, nothing here
	 * reports back, and errors are only printed.
	 */
	private void addOrCancelZan(final int zanOrCancel, final int position) {
		new Thread(new Runnable() {
			private String urlStr;

			@Override
			public void run() {
				String uid = SPUtil.readString(mContext, "uid", "");
				// The post id is read on the worker thread from whatever says holds at that
				// position when the thread runs.
				int sid = says.get(position).getSid();
				String cookie = SPUtil.readString(mContext, "Cookies", "");// 读取Cookies
				String key = SPUtil.readString(mContext, "key", "");// 读取key
				// Flag 0 builds the add-like URL and 1 the delete-like URL, both from the stored
				// uid and the post id.
				if (zanOrCancel == 0) {
					urlStr = URLConstants.addZan(uid, sid);
				} else if (zanOrCancel == 1) {
					urlStr = URLConstants.deleteZan(uid, sid);
				}

				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				NameValuePair keyParam = new BasicNameValuePair("key", key);
				params.add(keyParam);
				try {
					HttpEntity keyEntity = new UrlEncodedFormEntity(params,
							"UTF-8");

					HttpPost postMethod = new HttpPost(urlStr);

					// Header value: the current day of year is appended to a fixed string, e.g.
					// day 45 adds "45", the result goes through Md5.MD5 and its bytes are
					// Base64-encoded, so the value changes daily.
					postMethod
							.setHeader(
									"allTalk",
									new BASE64Encoder()
											.encode(Md5.MD5(
													"HEADER_SALT_PLACEHOLDER"
															+ Calendar
																	.getInstance()
																	.get(Calendar.DAY_OF_YEAR))
													.getBytes()));
					postMethod.setHeader("Cookie", cookie);
					postMethod.setEntity(keyEntity);

					HttpResponse resp = client.execute(postMethod);

					if (resp.getStatusLine().getStatusCode() == 200) {
						resp.getEntity();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public class ViewHolder {
		public TextView hostmoodlikenum;
		public TextView hostmoodcommentnum;
		public TextView hostmoodmoon;
		public TextView hostmoodday;
		public TextView hostshowlvmoods;
		public TextView hostshowlvdetailtime;
		public TextView delete_say;

		public ImageView dianzansay;
		public RelativeLayout dianzanorcancel;
		public RelativeLayout rl_item;
	}
}
