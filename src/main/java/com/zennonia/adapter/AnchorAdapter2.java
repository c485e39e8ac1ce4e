/*
 * Binds a list of OuTuiData anchors to rows that show an avatar, a name, a second text line taken
 * from getAuthor, and a follow toggle, for the rating-sorted list. Follow state lives in a static
 * map from row position to Boolean, which the caller supplies and every instance of this class
 * shares, so building a new adapter replaces the map any earlier one sees. Tapping the toggle
 * flips the map entry, sends the change to the server on a background thread through
 * addOrCancelFollow, and redraws the list. Tapping the avatar opens AnchorDetailActivity with the
 * row's id, follow state and position.
 */
package com.zennonia.adapter;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.cache.AsyncImageLoader;
import com.zennonia.cache.ImageCacheManager;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.OuTuiData;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 主播列表适配器,评分排行
 */

public class AnchorAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<OuTuiData> ouTuiDatas;
	/**
	 * Set to 1 for unfollow or 0 for follow just before each request, and only carries that value
	 * into addOrCancelFollow.
	 */
	private int addOrCancel;
	/**
	 * Holds the ViewHolder of whichever row getView bound last and is overwritten on every call,
	 * so only code running inside that call can rely on it.
	 */
	private ViewHolder vh;
	private AsyncImageLoader imageLoader;
	/**
	 * Static, so it is shared by all instances, and keyed by list position rather than anchor id;
	 * it must hold an entry for every position getView binds, or unboxing the missing value throws
	 * a NullPointerException.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private Handler mHandler;

	public AnchorAdapter2(Context context, List<OuTuiData> ouTuiDatas,
			HashMap<Integer, Boolean> mIsSelected, Handler mHandler) {
		mContext = context;
		this.ouTuiDatas = ouTuiDatas;
		isSelected = mIsSelected;
		this.mHandler = mHandler;
		// 实例化出最终需要的图片加载类对象
		ImageCacheManager cache = new ImageCacheManager(context);
		// The loader is backed by the memory cache and the placard file cache and serves the
		// avatars in getView.
		imageLoader = new AsyncImageLoader(context,
				cache.getMemoryCache(), cache
						.getPlacardFileCache());
	}

	/*
	 * 追加列表数据
	 */
	public void addAll(List<OuTuiData> ouTuiDatas) {
		// Appends to the same list object passed to the constructor but adds no isSelected entries
		// for the new positions; the caller has to add them before the rows are bound.
		this.ouTuiDatas.addAll(ouTuiDatas);
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		AnchorAdapter2.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return ouTuiDatas != null ? ouTuiDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ouTuiDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 关注或取消关注, num为0表示关注, 1表示取消关注
	 */
	private void addOrCancelFollow(final int num, final int position) {
		// Runs on its own thread because the HTTP call blocks; nothing is reported back to the UI,
		// and the map change made before this call stays whatever the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = SPUtil.readString(mContext, "uid", "");// 本人
				// The list is read at request time on this thread, so the target is whatever item
				// sits at this position by then.
				String gzUid = String.valueOf(ouTuiDatas.get(position)
						.getId());// 关注的对象
				String cookie = SPUtil.readString(mContext, "Cookies",
						"");
				String key = SPUtil.readString(mContext, "key", "");
				// 链接
				String url = URLConstants.addOrCancelFollowAnchor(uid,
						gzUid, num);
				HttpClient httpClient = new DefaultHttpClient();

				List<NameValuePair> postParameters = new LinkedList<NameValuePair>();
				NameValuePair keyParam = new BasicNameValuePair("key", key);
				// cid uses the stored weiyibiaozhi value, falls back to the stored cid, and then
				// to an empty string.
				NameValuePair cidParam = new BasicNameValuePair("cid", SPUtil.readString(mContext, "weiyibiaozhi", SPUtil.readString(mContext, "cid", "")));
				postParameters.add(keyParam);
				postParameters.add(cidParam);
				
				UrlEncodedFormEntity entity;
				try {
					// url格式编码
					entity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					HttpPost uhr = new HttpPost(url);
					// 校验头: 固定前缀加当天在一年中的序号, 取MD5后再Base64编码
					String allTalk = new BASE64Encoder().encode(Md5.MD5("HEADER_SALT" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes());
					uhr.setHeader("allTalk", allTalk);//header加密
					uhr.setHeader("Cookie", cookie);
					//设置参数实体
				    uhr.setEntity(entity);
					HttpResponse response = httpClient.execute(uhr);
					// Only a 200 response body is read and printed; any other status is dropped
					// without notice.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String message = EntityUtils.toString(response
								.getEntity());
						System.out.println("==========" + message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}).start();
	}

	/** 显示主播信息的控件 */
	private class ViewHolder {
		private ImageView hostHead;
		private TextView tv_hostName;
		private TextView tv_hostMood;
		private CheckBox btn_follow;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final int pos = position;
		// Only new rows are inflated and have their child views looked up; recycled rows take the
		// cached holder from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_anchor, null);
			vh.hostHead = (ImageView) convertView.findViewById(R.id.circlepic);
			vh.tv_hostName = (TextView) convertView.findViewById(R.id.HostName);
			vh.tv_hostMood = (TextView) convertView.findViewById(R.id.HostMood);
			vh.btn_follow = (CheckBox) convertView
					.findViewById(R.id.followbutton);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String picUrl = ouTuiDatas.get(position).getUrl();
		vh.hostHead.setTag(picUrl);
		// 传递控件对象,加载异步图片
		Bitmap bmp = imageLoader.loadBitmap(vh.hostHead, picUrl, true);
		// A null result shows the default head, so a recycled row never keeps the previous row's
		// avatar.
		if (bmp == null) {
			vh.hostHead.setImageResource(R.drawable.defaulthead);
		} else {
			vh.hostHead.setImageBitmap(bmp);
		}

		// 主播名称
		vh.tv_hostName.setText(ouTuiDatas.get(position).getName());
		// 心情
		vh.tv_hostMood.setText(ouTuiDatas.get(position).getAuthor());

		// 关注
		vh.btn_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the row's id with the stored id parsed as an int; with no stored id, -1
				// is used, and a stored value that is not a number makes parseInt throw.
				if (ouTuiDatas.get(pos).getId() == Integer
						.parseInt(SPUtil.readString(mContext,
								"id", "-1"))) {
					Toast.makeText(mContext, "自己不能关注自己", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The map is flipped before the request starts and before the redraw, so the
					// toggle shows the new state at once: an entry of true becomes false and num 1
					// (unfollow) is sent.
					if (isSelected.get(pos)) {
						MobclickAgent.onEvent(mContext, "olreg_outui_qxgz");//统计
						isSelected.put(pos, false);
						addOrCancel = 1; // 点取消关注
						SPUtil.writeString(mContext, "followdataupdate", "true");
						addOrCancelFollow(addOrCancel, pos);// 关注接口
						setIsSelected(isSelected);
						notifyDataSetChanged();
					} else {
						MobclickAgent.onEvent(mContext, "olreg_outui_tjgz");//统计
						isSelected.put(pos, true);
						addOrCancel = 0; // 关注
						SPUtil.writeString(mContext, "followdataupdate", "true");
						addOrCancelFollow(addOrCancel, pos);// 关注接口
						setIsSelected(isSelected);
						notifyDataSetChanged();
					}
				}
			}
		});

		// Background and checked state are both set from the map on every bind, since a recycled
		// CheckBox would otherwise keep the previous row's state.
		if (isSelected.get(pos)) {
			vh.btn_follow.setBackgroundResource(R.drawable.follow);
		} else {
			vh.btn_follow.setBackgroundResource(R.drawable.addfollow);
		}
		// 关注按钮
		vh.btn_follow.setChecked(isSelected.get(pos));
		vh.hostHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only other users' rows open the detail screen; the user's own row shows a toast
				// instead.
				if (ouTuiDatas.get(pos).getId() != Integer
						.parseInt(SPUtil.readString(mContext,
								"id", "-1"))) {
					// 点击头像到主播详细信息
					Intent intent = new Intent(mContext,
							AnchorDetailActivity.class);
					intent.putExtra("anchorid", ouTuiDatas.get(pos).getId());
					// The follow state goes out twice, as a boolean under isConcern and as the
					// text true or false under isConcern1.
					intent.putExtra("isConcern", isSelected.get(pos));// 当前id是否关注过？
					intent.putExtra("isConcern1", "" + isSelected.get(pos));
					// 当前被点击项的position下标
					intent.putExtra("pos2", pos);
					// The position is sent under pos2, and the tag pingfenSort names this list as
					// the source.
					intent.putExtra("tag", "pingfenSort");
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "请到个人主页查看个人信息",Toast.LENGTH_SHORT).show();
				}
			}

		});

		return convertView;
	}
}
