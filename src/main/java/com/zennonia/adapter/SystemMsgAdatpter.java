/*
 * A new row is inflated from item_sysmsg only when none is recycled. Every row, reused or not,
 * gets its time and text set from the Message at its position, so a reused row never keeps old
 * data.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.domain.Message;

import java.util.List;

/**
 * Rows of the system messages: time above the text.
 */
public class SystemMsgAdatpter extends BaseAdapter {
	private Context mContext;
	private List<Message> messages;

	public SystemMsgAdatpter(Context mContext, List<Message> messages) {
		this.mContext = mContext;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_sysmsg, null);
		}
		((TextView) convertView.findViewById(R.id.sysmsg_time)).setText(messages.get(position).getTime());
		((TextView) convertView.findViewById(R.id.sysmsg_msg)).setText(messages.get(position).getMsg());
		return convertView;
	}
}
