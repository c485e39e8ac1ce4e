/*
 * Each grid cell is a 40dp square CircleImageView, reused when a recycled view is passed in, and
 * Picasso loads the entry's head URL into it.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennonia.domain.SupportLists;
import com.zennonia.ui.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Round heads of the users who liked a say, one per grid cell.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<SupportLists> list;

	public GridViewAdapter(Context mContext, List<SupportLists> list) {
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
		// Views returned by this adapter are always ImageViews, so the recycled view can be cast.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new CircleImageView(mContext, null);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 40dp converted to pixels; at density 3 a cell is 120px square.
			int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// Loading into a reused view replaces any earlier Picasso request for it, so a recycled
		// cell does not show the previous user's head.
		Picasso.with(mContext).load(list.get(position).getSupHeadUrl()).into(iv);
		return iv;
	}
}
