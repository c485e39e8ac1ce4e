/*
 * Backs a list of anchors: each row shows an avatar, a name, author text and a follow checkbox
 * whose state comes from the position-to-Boolean map isSelected rather than from the OuTuiData
 * items. Tapping the checkbox flips that map entry, redraws the list at once, and sends the follow
 * or unfollow request on a background thread. After a 200 reply, another thread re-fetches the
 * user's follow list with loadFollowData and stores it in the "followdata" preference. The
 * constructor also starts that fetch. Tapping the avatar opens AnchorDetailActivity unless the
 * row's id equals the stored "id" preference.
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
import com.zennonia.utils.HttpRequestUtils;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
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

/**主播圈 的adapter
 */
 public class AnchorAdapter extends BaseAdapter{
	
	/**数据源*/
	private List<OuTuiData> ouTuiDatas;
	/**上下文*/
	private Context mContext;
	/**加载图片工具类*/
	private AsyncImageLoader imageLoader;
	/** 用于记录每个checkbox的状态*/
	 private static HashMap<Integer, Boolean> isSelected;
	 /**
	  * Direction of the last toggle, 0 to add and 1 to cancel; the click handler sets it just
	  * before calling addOrCancelFollow.
	  */
	 private int addOrCancel;
	 /**
	  * Holder of the row being bound; getView overwrites it on every call, so the listeners rely
	  * on the captured pos instead.
	  */
	 private ViewHolder vh;
	 private Handler mHandler;
	
	/**
	 * @param context 上下文
	 * @param datas 数据源
	 */
	public AnchorAdapter(Context context,List<OuTuiData> datas,HashMap<Integer, Boolean> isSelected,Handler handler){
		this.mContext = context;
		// loadFollowData makes a network request, so it runs off the calling thread; it reads
		// mContext, which is assigned before the thread starts.
		new Thread(new Runnable() {
			public void run() {
				loadFollowData();
			}
		}).start();
		
		this.ouTuiDatas = datas;
		// The map is static, so every AnchorAdapter instance reads the map from the most recent
		// constructor or setIsSelected call.
		this.isSelected = isSelected;
		this.mHandler = handler;
		ImageCacheManager cacheManager = new ImageCacheManager(context);
		imageLoader = new AsyncImageLoader(context, cacheManager.getMemoryCache(), cacheManager.getPlacardFileCache());
	}
	
	/**
	 * Appends to the list given to the constructor without calling notifyDataSetChanged, so the
	 * caller must do that for the new rows to appear.
	 */
	public void addAll(List<OuTuiData> datas){
		ouTuiDatas.addAll(datas);
	}
	
	/**
	 * The click handler calls this with the same map it has just edited.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected){
		AnchorAdapter.isSelected = isSelected;
	}

	public int getCount() {
		return ouTuiDatas!= null ? ouTuiDatas.size() : 0;
	}

	public Object getItem(int position) {
		return ouTuiDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row and its ViewHolder only when convertView is null, otherwise reuses the holder
	 * from the tag. It then rebinds the image, texts and follow state for pos and attaches fresh
	 * listeners that capture this pos.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView== null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_anchor,null);
			vh.hostHead = (ImageView) convertView.findViewById(R.id.circlepic);
			vh.tv_hostName = (TextView) convertView.findViewById(R.id.HostName);
			vh.tv_hostMood = (TextView) convertView.findViewById(R.id.HostMood);
			vh.btn_follow = (CheckBox) convertView.findViewById(R.id.followbutton);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		String url = ouTuiDatas.get(pos).getUrl();
		vh.hostHead.setTag(url);
		Bitmap bitmap = imageLoader.loadBitmap(vh.hostHead, url, true);	
		// With no bitmap returned, the default head is set, so a recycled row never keeps the
		// previous anchor's picture.
		if(bitmap == null){
			vh.hostHead.setImageResource(R.drawable.defaulthead);
		}else{
			vh.hostHead.setImageBitmap(bitmap);
		}
		
		vh.tv_hostName.setText(ouTuiDatas.get(pos).getName());
		vh.tv_hostMood.setText(ouTuiDatas.get(pos).getAuthor());
		
		vh.btn_follow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A missing stored "id" reads as -1, which matches no anchor.
				if(ouTuiDatas.get(pos).getId() == Integer.parseInt(SPUtil.readString(mContext, "id", "-1"))){
					Toast.makeText(mContext, "自己不能关注自己", Toast.LENGTH_SHORT).show();
				}else{
					// A true entry means followed, so the click cancels (1); otherwise it adds
					// (0). The map and the list change before the request finishes, and the
					// request's result never reverts them.
					if(isSelected.get(pos)){
						MobclickAgent.onEvent(mContext, "olreg_outui_qxgz");
						isSelected.put(pos, false);
						addOrCancel = 1;
						// Sets the "followdataupdate" preference to "true" in both branches.
						SPUtil.writeString(mContext, "followdataupdate", "true");
						addOrCancelFollow(addOrCancel,pos);
						setIsSelected(isSelected);
						
						notifyDataSetChanged();
					}else{
						MobclickAgent.onEvent(mContext, "olreg_outui_tjgz");
						isSelected.put(pos, true);
						SPUtil.writeString(mContext, "followdataupdate", "true");
						addOrCancel = 0;
						addOrCancelFollow(addOrCancel,pos);
						setIsSelected(isSelected);
						notifyDataSetChanged();
					}
				}
			}
		});
		
		// The background drawable and the checked state both mirror the map entry, so a recycled
		// row takes this position's state.
		if(isSelected.get(pos)){
			vh.btn_follow.setBackgroundResource(R.drawable.follow);//设置已关注
		}else {
			vh.btn_follow.setBackgroundResource(R.drawable.addfollow);//设置取消关注
		}
		vh.btn_follow.setChecked((isSelected.get(pos)));
		
		//头像点击
		vh.hostHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//        主播ID     是否选中      选中解释        选中位置           选中tag
				if(ouTuiDatas.get(pos).getId() == Integer.parseInt(SPUtil.readString(mContext, "id", "-1"))){
					Toast.makeText(mContext, "请到个人主页查看个人信息", Toast.LENGTH_SHORT).show();
				}else{
					MobclickAgent.onEvent(mContext, "olreg_outui_txdj");
					Intent intentGoAnchorDetail = new Intent(mContext, AnchorDetailActivity.class);
					// Passes the anchor id and the follow state twice, as a boolean and as the
					// string "true" or "false", plus the position under "pos" and the tag
					// "defaultSort".
					intentGoAnchorDetail.putExtra("anchorid", ouTuiDatas.get(pos).getId());
					intentGoAnchorDetail.putExtra("isConcern", isSelected.get(pos));
					intentGoAnchorDetail.putExtra("isConcern1",isSelected.get(pos)+"");
					intentGoAnchorDetail.putExtra("pos",pos);
					intentGoAnchorDetail.putExtra("tag","defaultSort");
					mContext.startActivity(intentGoAnchorDetail);
				}
			}
		});
		return convertView;
	}
	
	/**添加或者取关 
	 * @param addorcancel 0：添加 1：取消
	 * @param position
	 */
	private void addOrCancelFollow(final int addorcancel,final int position){
		// Reads the uid, session cookie and key from preferences, builds the URL from the uid, the
		// anchor id and the direction, and POSTs key and cid as UTF-8 form fields.
		new Thread(new Runnable() {
			public void run() {
				// 获取参数
				String uid = SPUtil.readString(mContext, "uid", "");
				String anchorID = String.valueOf(ouTuiDatas.get(position).getId());
				String SessionID = SPUtil.readString(mContext, "Cookies", "");
				String key = SPUtil.readString(mContext, "key", "");
				// 加关注或取消关注
				String uri = URLConstants.addOrCancelFollowAnchor(uid, anchorID, addorcancel);
				HttpClient httpCilent = new DefaultHttpClient();
				HttpPost httpPost = null;
				List<NameValuePair> arrayNameValuePair = new LinkedList<NameValuePair>();
				NameValuePair keyNameValuePair = new BasicNameValuePair("key", key);
				// The value of cid is the "weiyibiaozhi" preference, or the "cid" preference when
				// "weiyibiaozhi" is absent.
				NameValuePair weiyibiaozhi = new BasicNameValuePair("cid",SPUtil.readString(mContext, "weiyibiaozhi", 
						SPUtil.readString(mContext, "cid", "")));		
				arrayNameValuePair.add(keyNameValuePair);
				arrayNameValuePair.add(weiyibiaozhi);
				try {
					HttpEntity requestEntity = new UrlEncodedFormEntity(arrayNameValuePair, "UTF-8");
					httpPost = new HttpPost(uri);
					// The header is a fixed string plus the day of year (1 to 366), passed through
					// Md5.MD5 and Base64-encoded, so its value changes once per calendar day.
					httpPost.setHeader(
							"allTalk",
							new BASE64Encoder().encode(Md5.MD5("YOUR_ALLTALK_SALT"
									+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
					httpPost.setHeader("Cookie",SessionID);
					httpPost.setEntity(requestEntity);
					HttpResponse response = httpCilent.execute(httpPost);
					// Non-200 replies are dropped silently; only a 200 prints the body and starts
					// a reload of the follow list.
					if (response.getStatusLine().getStatusCode() != 200) {
					} else {
						String result = EntityUtils.toString(response.getEntity());
						System.out.println("==========" + result);	
					new Thread(new Runnable() {
					public void run() {
						loadFollowData();
					}
				}).start();
					}
				} catch (ClientProtocolException e) {
					// Failures are only printed, and isSelected keeps the state the click already
					// set.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 更新关注数据
	 */
	private void loadFollowData(){
		// Requests page 1 of the uid's follow list with the stored key and cookie (cookie "-1" if
		// none is stored) and replaces "followdata" with the raw response.
		String uri = URLConstants.lookingFollow(SPUtil.readString(mContext, "uid", ""), 1);				
		String jsonStr = HttpRequestUtils.requestInternet(uri,SPUtil.readString(mContext, "key", ""),
				SPUtil.readString(mContext, "Cookies", "-1"),null,null,null,null,null,null,null);
		SPUtil.writeString(mContext, "followdata", "");
		SPUtil.writeString(mContext, "followdata", jsonStr);
		System.out.println("jsonStr==" + jsonStr);
	}
	
	/**
	 * Holds the four views found once per inflated row and is stored as that row's tag.
	 */
	private class ViewHolder{
		private ImageView hostHead;
		private TextView tv_hostName;
		private TextView tv_hostMood;
		private CheckBox btn_follow;
	}
}
