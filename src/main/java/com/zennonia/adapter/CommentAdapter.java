/*
 * Binds Say2 posts into rows showing day, month, time, decoded text, like count and comment count,
 * and handles two taps per row. Tapping the like area flips the caller's isLiked entry for that
 * position, adjusts the post's local support count, starts a background POST through
 * addOrCancelZan and redraws. Tapping the comment area opens SayDetail with the post's id and
 * counts and stores the position on the hosting AnchorDetailActivity. The isLiked map is shared
 * with the caller and needs an entry for every shown position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CommentAdapter extends BaseAdapter{
	Context mContext;
	private List<Say2> commentList;
	/**
	 * Supplied by the caller and keyed by list position; true means the post is liked. Every bind
	 * and every like click reads it.
	 */
	private HashMap<Integer ,Boolean> isLiked;
	
	private int zanOrCancel;  //1：代表取消点赞    0：代表添加点赞
	

	public CommentAdapter(Context context,List<Say2> commentList,HashMap<Integer ,Boolean> isLiked){
		mContext=context;
		this.commentList=commentList;
		this.isLiked=isLiked;
		
	}
	
	@Override
	public int getCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int pos, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_anchor_say, null);
			 vh.tv_day=(TextView)convertView.findViewById(R.id.hostmoodday);
			 vh.tv_month=(TextView)convertView.findViewById(R.id.hostmoodmoon);
			 vh.tv_say=(TextView)convertView.findViewById(R.id.tv_say);
			 vh.tv_date=(TextView)convertView.findViewById(R.id.hostshowtime);
			 vh.hostmoodlikenum = (TextView)convertView.findViewById(R.id.hostmoodlikenum);//点赞数量
			 vh.rl_comment=(RelativeLayout)convertView.findViewById(R.id.rl_comment);
			 vh.dianzanorcancel = (RelativeLayout)convertView.findViewById(R.id.dianzanorcancel);
			 vh.dianzansay = (ImageView)convertView.findViewById(R.id.dianzansay);
			 vh.hostmoodcommentnum = (TextView)convertView.findViewById(R.id.hostmoodcommentnum);
			 convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		// Kept final so the like listener below can change this post's support count.
		final Say2 moods =commentList.get(pos);
		
		
		vh.tv_day.setText(commentList.get(pos).getDay()+"");
		vh.tv_month.setText(commentList.get(pos).getMonth()+"");
		int num = commentList.get(pos).getCommontCount();//评论数量
		// A zero count shows the label text instead of a number; the like count below follows the
		// same rule.
		if(num==0){
			vh.hostmoodcommentnum.setText("评论");
		}else{
			vh.hostmoodcommentnum.setText(num+"");
		}
		String decode = "";
		try {
			// If decoding fails, decode stays empty and the row shows blank text.
			decode = URLDecoder.decode(commentList.get(pos).getContent(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		vh.tv_say.setText(decode);
		vh.tv_date.setText(commentList.get(pos).getTime()+"");
		if(moods.getSupportCount()==0){
		vh.hostmoodlikenum.setText("赞");
		}else{
		vh.hostmoodlikenum.setText(moods.getSupportCount()+"");
		}
		
		 final TextView tv_likenum = vh.hostmoodlikenum;
		 
		// The listener is set again on every bind, so it always acts on the post now shown at pos.
		vh.dianzanorcancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The local state changes at once, whatever the request's outcome.
				// notifyDataSetChanged then rebinds the row from moods, which rewrites the count
				// text.
				if(isLiked.get(pos)==true){  //取消点赞
					isLiked.put(pos, false);  //isLiked  ---->>>>>>true为点赞，false为未点赞
					zanOrCancel = 1;   //zan or cancel;
					addOrCancelZan(zanOrCancel, pos);
					moods.setSupportCount(moods.getSupportCount()-1);
					
					if(moods.getSupportCount()-1<=0){
						tv_likenum.setText("赞");
					}else{
						tv_likenum.setText(moods.getSupportCount()-1+"");
					}
					notifyDataSetChanged();
					
				}else{  //添加点赞
					MobclickAgent.onEvent(mContext, "olreg_zy_dz ");  //统计  主页点赞次数
					isLiked.put(pos, true);  //isLiked  ---->>>>>>true为点赞，false为未点赞
					zanOrCancel = 0;   //zan or cancel;
					addOrCancelZan(zanOrCancel, pos);
					moods.setSupportCount(moods.getSupportCount()+1);
					tv_likenum.setText(moods.getSupportCount()+1+"");
					notifyDataSetChanged();
				}
			}
		});
		
		vh.rl_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				MobclickAgent.onEvent(mContext, "olreg_zy_pl");  //统计  主页评论次数
				Intent intent = new Intent(mContext,SayDetail.class);
				Say2 say2 = commentList.get(pos);
				int sid = say2.getSid();   //说说id
				int commontCount = say2.getCommontCount();   //评论数量
				int supportCount = say2.getSupportCount();   //点赞数量
				intent.putExtra("sayid", sid);
				// The context must be an AnchorDetailActivity, or the cast throws
				// ClassCastException. The anchor id is sent as a string, and is "-1" when the
				// activity's intent lacks it.
				intent.putExtra("user_id", "" + ((AnchorDetailActivity) mContext).getIntent().getIntExtra("anchorid", -1));
				// The extra is one-based (pos + 1), while item_position on the activity keeps the
				// zero-based index.
				intent.putExtra("position", pos + 1);
				((AnchorDetailActivity) mContext).item_position = pos;
				intent.putExtra("commontCount", commontCount);
				intent.putExtra("supportCount", supportCount);
				mContext.startActivity(intent);
				
				
				
			}
		});
		
		
		// Unboxing needs an isLiked entry for pos. The icon is set on both branches because
		// recycled rows keep their old background.
		if (isLiked.get(pos)) {
			vh.dianzansay.setBackgroundResource(R.drawable.yidianzan);
			
		} else {
			vh.dianzansay.setBackgroundResource(R.drawable.dianzan_light);
		}
		return convertView;
	}
	private class ViewHolder{
		private TextView tv_day;
		private TextView tv_month;
		private TextView tv_say;
		private TextView tv_date;
		private RelativeLayout rl_comment;
		private TextView hostmoodlikenum; //点赞数量
		private RelativeLayout dianzanorcancel;
		private ImageView dianzansay;
		private TextView hostmoodcommentnum;
	}
	
	/**
	 * 添加或取消点赞
	 */
	private void addOrCancelZan(final int zanOrCancel,final int position) {

		// The request runs on a new thread because Android forbids network calls on the main
		// thread. Nothing reports back to the UI, so the count and icon show the tap, not the
		// server's answer.
		new Thread(new Runnable() {		
			private String urlStr;

			@Override
			public void run() {
				
				
				// Reads the stored uid, cookie and key through SPUtil, each defaulting to empty.
				// The post id is taken by position when the thread runs, not when the user taps.
				String uidStr = SPUtil.readString(mContext, "uid","");
				int sid = commentList.get(position).getSid();
				String cookie = SPUtil.readString(mContext, "Cookies","");
				String key = SPUtil.readString(mContext, "key", "");
				
				// Callers pass only 0 or 1: 0 picks the add URL and 1 the delete URL.
				if(zanOrCancel==0){   //添加点赞
					 urlStr = URLConstants.addZan(uidStr, sid);
					 System.out.println("添加点赞----"+zanOrCancel);
				}else if(zanOrCancel==1){
					 urlStr = URLConstants.deleteZan(uidStr, sid);
					 System.out.println("取消点赞----"+zanOrCancel);
				}
				
				HttpClient client = new DefaultHttpClient();
				HttpPost post = null;

				// The form body carries the single key field, encoded as UTF-8.
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				BasicNameValuePair keyNVP = new BasicNameValuePair("key", key);
				params.add(keyNVP);
				UrlEncodedFormEntity entity = null;
				
				try {
					entity = new UrlEncodedFormEntity(params, "UTF-8");
					post = new HttpPost(urlStr);

					// The allTalk header is the Base64 of the bytes of Md5.MD5's result for a
					// fixed string joined with the day of the year (1 to 366), so its value
					// changes daily.
					String allTalk = new BASE64Encoder().encode(Md5.MD5(
							"ALLTALK_SALT_PLACEHOLDER"+
							Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
							.getBytes());
					post.setHeader("allTalk", allTalk);
					
					// The saved cookie string is sent unchanged to carry the session.
					post.setHeader("Cookie", cookie);
					post.setEntity(entity);
					HttpResponse resp = client.execute(post);
					
					int code = resp.getStatusLine().getStatusCode();
					if (code == 200) {
						resp.getEntity();
					}
				} catch (ClientProtocolException e) {
					// Failures are only printed; the like state already set by the click stays as
					// it is.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}).start();
};


}
