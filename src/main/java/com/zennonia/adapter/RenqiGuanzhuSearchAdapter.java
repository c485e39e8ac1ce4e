/*
 * Binds follow-search results to rows: avatar via Picasso, name, and a URL-decoded sign, with the
 * follow icon always hidden. The station text and badge appear only for entries whose online
 * status is not the exact string "false". Tapping a row opens AnchorDetailActivity for that anchor
 * unless it is the current user.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.domain.RenQiguanzhuSearchEntity;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class RenqiGuanzhuSearchAdapter extends BaseAdapter{
	private Context mContext;
	private List<RenQiguanzhuSearchEntity> searchList;	
	
	public RenqiGuanzhuSearchAdapter(Context mContext,List<RenQiguanzhuSearchEntity> searchList){
		this.mContext = mContext;
		this.searchList = searchList;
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
		// New rows are inflated with a null parent and their holder kept as the tag; recycled rows
		// reuse it, so visibility is reset on every bind below.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
			vh.iv_head = (CircleImageView) convertView.findViewById(R.id.follow_item_head);
			vh.renzheng = (CircleImageView) convertView.findViewById(R.id.renzheng);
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
		vh.iv_follow.setVisibility(View.GONE);
		// Only the literal "false" hides the station line; "true", any other text or null shows it
		// with the author name.
		if("false".equals(searchList.get(position).getOnlineStaus())){
			vh.tv_diantai.setVisibility(View.GONE);
			vh.renzheng.setVisibility(View.GONE);
		}else{
			vh.tv_diantai.setVisibility(View.VISIBLE);
			vh.renzheng.setVisibility(View.VISIBLE);
			vh.tv_diantai.setText(searchList.get(position).getAuthor());
		}
		String str = "";
		try {
			// The sign is URL-decoded, e.g. "hi%21" becomes "hi!"; on a charset error the row
			// shows an empty string.
			str = URLDecoder.decode(searchList.get(position).getSign(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		vh.tv_msg.setText(str);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int anchorid=searchList.get(position).getId();//主播id
				// The stored "id" must be numeric text for parseInt; when absent it reads as -1,
				// so any anchor id other than -1 opens the detail screen.
				if(anchorid!=Integer.parseInt(SPUtil.readString
						(mContext, "id", "-1"))){
					Intent intent=new Intent(mContext,AnchorDetailActivity.class);
					intent.putExtra("anchorid", anchorid);
					mContext.startActivity(intent);	
				}
				
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		private CircleImageView iv_head;
		private TextView tv_name;
		private TextView tv_diantai;
		private CircleImageView renzheng;
		private ImageView	iv_follow;
		private TextView tv_msg;
	}
}
