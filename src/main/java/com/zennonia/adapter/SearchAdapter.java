/*
 * Binds SearchData results to rows with avatar, name, author, raw sign and a follow toggle icon.
 * Follow state is a static map keyed by position, rebuilt in the constructor from each item's
 * isConcern. Tapping the icon shows a toast when the result is the current user, otherwise flips
 * the entry, posts a follow or unfollow request on a background thread and redraws. Tapping the
 * row opens AnchorDetailActivity with the anchor id and follow state, again skipping the current
 * user.
 */
package com.zennonia.adapter;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.SearchData;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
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
import org.apache.http.util.EntityUtils;

public class SearchAdapter extends BaseAdapter{
	private Context mContext;
	private List<SearchData> searchList;	
	/**
	 * 0 asks to follow and 1 to unfollow; passed as num to URLConstants.addOrCancelFollowAnchor.
	 */
	private int addOrCancel;
	/**
	 * Static, so a new adapter's constructor replaces the map for every instance; getView unboxes
	 * get(position), so each shown row needs an entry.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	
	public SearchAdapter(Context mContext,List<SearchData> searchList){
		this.mContext = mContext;
		this.searchList = searchList;
		isSelected = new HashMap<Integer, Boolean>();
		// searchList must be non-null here even though getCount tolerates null; e.g. items with
		// isConcern true, false, true give {0=true, 1=false, 2=true}.
		for(int i=0;i<searchList.size();i++){
			getIsSelected().put(i,searchList.get(i).isConcern());
		}
	}
	/**
	 * Lets other classes read or replace the shared follow map.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		SearchAdapter.isSelected = isSelected;
	}
	@Override
	public int getCount() {
		return searchList!=null?searchList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
			vh.iv_head = (CircleImageView) convertView.findViewById(R.id.follow_item_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_diantai = (TextView) convertView.findViewById(R.id.tv_diantai);
			vh.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			vh.iv_follow = (ImageView) convertView.findViewById(R.id.iv_follow);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		Picasso.with(mContext).load(searchList.get(position).getUrl()).into(vh.iv_head);	
		vh.tv_name.setText(searchList.get(position).getName());
		vh.tv_diantai.setText(searchList.get(position).getAuthor());
		// Unlike the other search adapter, the sign is shown without URL decoding.
		vh.tv_msg.setText(searchList.get(position).getSign());
		vh.iv_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int anchorid=searchList.get(position).getId();//主播id
				// Following yourself only shows a short toast (duration 0 is LENGTH_SHORT). A
				// missing stored "id" reads as -1.
				if(anchorid==Integer.parseInt(SPUtil.readString
						(mContext, "id", "-1")))
					Toast.makeText(mContext, "自己不能关注自己哦！", Toast.LENGTH_SHORT).show();
				else{
					// Currently followed: mark false and send flag 1; otherwise mark true and send
					// flag 0. The map changes before the request, and the redraw picks the icon
					// from it.
					if (isSelected.get(position)) {
						isSelected.put(position, false);
						addOrCancel = 1;
						addOrCancelFollow(addOrCancel, position);
						setIsSelected(isSelected);
						notifyDataSetChanged();
					} else {
						isSelected.put(position, true);
						addOrCancel = 0;
						addOrCancelFollow(addOrCancel, position);// 添加关注，并更新视图
						setIsSelected(isSelected);
						notifyDataSetChanged();
					}
				}
				
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int anchorid=searchList.get(position).getId();//主播id
				if(anchorid!=Integer.parseInt(SPUtil.readString
						(mContext, "id", "-1"))){
					Intent intent=new Intent(mContext,AnchorDetailActivity.class);
					intent.putExtra("anchorid", anchorid);
					// The cast makes putExtra take the Serializable overload for the boxed
					// Boolean.
					intent.putExtra("isConcern", (Serializable) isSelected.get(position));
					mContext.startActivity(intent);	
				}
				
			}
		});
		// The icon reflects the map and is set on every bind because rows are recycled.
		if (isSelected.get(position)) {
			vh.iv_follow.setBackgroundResource(R.drawable.alredyfollow);
		} else {
			vh.iv_follow.setBackgroundResource(R.drawable.anchorfollow);
		}
		return convertView;
	}
	
	/**
	 * One thread per tap; the anchor id is read from the list and uid, cookie and key from
	 * preferences when it runs, and network errors are only printed.
	 */
	private void addOrCancelFollow(final int num, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = SPUtil.readString(mContext, "uid", "");
				String anchorId = String.valueOf(searchList.get(position).getId());
				String cookie = SPUtil.readString(mContext, "Cookies", "");
				String key = SPUtil.readString(mContext, "key", "");
				String urlStr = URLConstants.addOrCancelFollowAnchor(uid,anchorId,num);
				HttpClient client = new DefaultHttpClient();

				List<NameValuePair> params = new LinkedList<NameValuePair>();
				// key参数，这里是UrlEncodedFormEntity，已经使用了URLEncoder.encode，所以不用担心%问题
				NameValuePair keyParam = new BasicNameValuePair("key", key);
				// cid is the "weiyibiaozhi" preference, falling back to the "cid" preference and
				// then to "".
				NameValuePair cidParam = new BasicNameValuePair("cid",SPUtil.readString
						(mContext, "weiyibiaozhi",SPUtil.readString(mContext, "cid", "")));
				params.add(keyParam);
				params.add(cidParam);
				try {
					HttpEntity keyEntity = new UrlEncodedFormEntity(params,
							"UTF-8");

					HttpPost postMethod = new HttpPost(urlStr);

					// Same daily header as the like request: a fixed string with the day of year
					// appended, run through Md5.MD5 and Base64-encoded, so it changes each day.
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

					// Only a 200 response has its body read to a string and printed; other
					// statuses are ignored.
					if (resp.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = resp.getEntity();
						System.out.println("信息是-------》"+EntityUtils.toString(entity));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	
	/**
	 * Holds the five views of one search row.
	 */
	private class ViewHolder{
		private CircleImageView iv_head;
		private TextView tv_name;
		private TextView tv_diantai;
		private ImageView	iv_follow;
		private TextView tv_msg;
	}
}
