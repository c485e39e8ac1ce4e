/*
 * Rows are inflated from item_search. On every getView call a row, new or recycled, is refilled
 * from the RenQIEntity at that position. The click listener is set again each time, so a reused
 * row opens the page of the entity it now shows.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.domain.RenQIEntity;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Rows of the fans / follows list: head, name, sign and the verified badge of signed anchors.
 * Tapping a row opens that user's page unless it is the current user.
 */
public class RenQiGuanzhuAdapter extends BaseAdapter {
	private Context mContext;
	private List<RenQIEntity> list;

	public RenQiGuanzhuAdapter(Context mContext, List<RenQIEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
			// The follow and radio views are hidden only when a row is first inflated; recycled
			// rows keep them hidden.
			convertView.findViewById(R.id.iv_follow).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_diantai).setVisibility(View.GONE);
		}
		final RenQIEntity entity = list.get(position);
		Picasso.with(mContext).load(entity.getUrl()).into((CircleImageView) convertView.findViewById(R.id.follow_item_head));
		// The badge shows only when contract is exactly "true"; any other value, including null,
		// hides it.
		convertView.findViewById(R.id.renzheng).setVisibility("true".equals(entity.getContract()) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(entity.getName());
		String str = "";
		try {
			// The sign is stored URL-encoded, so "a%20b" shows as "a b". If decoding throws, the
			// text stays "".
			str = URLDecoder.decode(entity.getSign(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.tv_msg)).setText(str);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is compared as a string with the stored "id" preference, so tapping your
				// own row does nothing.
				if (!String.valueOf(entity.getId()).equals(SPUtil.readString(mContext, "id", ""))) {
					Intent intent = new Intent(mContext, AnchorDetailActivity.class);
					intent.putExtra("anchorid", entity.getId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
