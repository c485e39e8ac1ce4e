/*
 * Adapts a list of Data replies into comment rows with avatar, name, time and the decoded reply
 * text, part of which is tinted. getView inflates or reuses a row through CommViewHolder, then
 * picks the tint span by testing the undecoded reply for an "@name：" form. A static position-keyed
 * map, refilled by every constructor and shared by all instances, decides whether each row's
 * iv_comment image is visible. setDatas only swaps the list, so callers follow it with update().
 */
package com.zennonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.domain.Data;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommAdapter extends BaseAdapter {
	
	Context context;
	private List<Data> datas;
	/**
	 * Static, so every CommAdapter shares one map; the constructor fills keys 0 to 9999.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private int initNum = 1;

	
	public CommAdapter(Context context, List<Data> datas) {
		this.context = context;
		this.datas = datas;
		
		// Refills the shared map on each construction: position 0 starts visible and positions 1
		// to 9999 hidden, so positions from 10000 up have no entry.
		for (int i = 0; i < 10000; i++) {
			if (i == 0) {
				isSelected.put(i, true);
			} else {
				isSelected.put(i, false);

			}
		}
	}
	
	/**
	 * Redraws the list; call it after setDatas or after changing the list from getDatas.
	 */
	public void update() {
		notifyDataSetChanged();
	}
	
	public List<Data> getDatas() {
		return datas;
	}
	
	public void setDatas(List<Data> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows show before data is set.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_detailslvcomment, null);
			holder = new CommViewHolder();
			holder.comment_pic = ((ImageView) convertView
					.findViewById(R.id.comment_pic));
			holder.comment_name = ((TextView) convertView
					.findViewById(R.id.comment_name));
			holder.comment_msg = ((TextView) convertView
					.findViewById(R.id.comment_msg));
			holder.comment_time = ((TextView) convertView
					.findViewById(R.id.comment_time));
			holder.iv_comment = ((ImageView) convertView
					.findViewById(R.id.iv_comment));
			convertView.setTag(holder);
		} else {
			holder = (CommViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled row keeps the previous row's state.
		if (isSelected.get(position)) {
			holder.iv_comment.setVisibility(View.VISIBLE);
		} else {
			holder.iv_comment.setVisibility(View.INVISIBLE);

		}
		Data data = datas.get(position);
		String replyCommont = data.getReplyCommont();
		// The group is greedy: for "@A：b：c" it captures "A：b", up to the last fullwidth colon.
		String regex = "@(.*)：";
		Pattern pattern = Pattern.compile(regex);
		// The match runs on the undecoded reply, while the spans below are placed on the decoded
		// text.
		Matcher matcher = pattern.matcher(replyCommont);
		boolean isFind = matcher.find();
		if (!isFind) {
			String decode = "";
			try {
				// If decoding fails, decode stays empty and the row shows blank text.
				decode = URLDecoder.decode(replyCommont, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
					decode);
			decode.split("：");
			// Without the @ form, the tint runs from index 2 to the first fullwidth colon. For
			// example, "xyAB：hi" gives i=4 and tints "AB". A colon at index 2 or earlier, or no
			// colon (i=-1), leaves the text plain.
			int i = decode.indexOf("：");
			System.out.println("i=============" + i);
			int blue = Color.rgb(128, 137, 219);
			ForegroundColorSpan span = new ForegroundColorSpan(blue);

			if (i > 2) {
				stringBuilder.setSpan(span, 2, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.comment_msg.setText(stringBuilder);
		} else {
			 String decode = "";
            try {
                decode = URLDecoder.decode(replyCommont, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                    decode);
            String group = matcher.group(1);
            // The span runs from 2 to length+3, which covers the @ and the name when the @ is at
            // index 2. For example, "xy@AB：hi" gives length 2 and tints 2..5, "@AB".
            int length = group.length();
            if (length > 0) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
                stringBuilder.setSpan(span, 2,
                        length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.comment_msg.setText(stringBuilder);
            }
		}
		String url = data.getReplyUrl();
		// Picasso loads the avatar asynchronously into the reused ImageView.
		Picasso.with(context).load(url).into(holder.comment_pic);
		holder.comment_name.setText(data.getReplyNmae());
		holder.comment_time.setText(data.getReplyTime());

		return convertView;
	}
}
