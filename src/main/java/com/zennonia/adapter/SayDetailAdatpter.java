/*
 * Fills item_news_call rows from a list of SendRecord entries, showing each sender's name, sign
 * and picture, with view lookup going through CommonViewHolder given convertView and the row
 * layout.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.domain.SendRecord;
import com.zennonia.utils.CommonViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SayDetailAdatpter extends BaseAdapter {

	Context mContext;

	// 数据源
	private List<SendRecord> callRecord;

	public SayDetailAdatpter(Context context, List<SendRecord> callRecord) {
		this.mContext = context;
		this.callRecord = callRecord;

	}

	/**
	 * Lets callers redraw after changing the list reference they passed to the constructor.
	 */
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return callRecord == null ? 0 : callRecord.size();
	}

	@Override
	public Object getItem(int position) {
		return callRecord.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommonViewHolder viewHolder = CommonViewHolder.getCommonViewHolder(
				convertView, parent.getContext(), R.layout.item_news_call);

		SendRecord callNews = callRecord.get(position);
		System.out.println("callNews-------" + callNews);
		// A null entry is left unbound; otherwise sign + "" shows a null sign as the text "null",
		// and fit() scales the picture to the ImageView's size.
		if (callNews != null) {

			// 设置名称
			viewHolder.getView(R.id.news_call_name, TextView.class).setText(
					callNews.getSendName());
			// 设置消息
			viewHolder.getView(R.id.news_call_msg, TextView.class).setText(
					callNews.getSign() + "");
			// 设置图像
			Picasso.with(mContext).load(callNews.getSendUrl()).fit()
					.into(viewHolder.getView(R.id.news_call_pic, ImageView.class));

		}
		return viewHolder.convertView;
	}
}
