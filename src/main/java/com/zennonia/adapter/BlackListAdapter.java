/*
 * Shows blocked users as rows, each with a Picasso-loaded avatar and a name, and lets rows be
 * tapped to select them. Selection is held in a static position-to-Boolean map, which the
 * constructor rebuilds as all false, and in idList, which holds the string ids of selected rows in
 * tap order. Each tap flips the row's entry, updates idList, redraws so the bl_cancelBlack marker
 * shows or hides, and reports to the handler through isHaveSelect.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.domain.BlackListData;
import com.zennonia.ui.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BlackListAdapter extends BaseAdapter {

	private Context mContext;
	private List<BlackListData> blListDatas;
	/**
	 * A scratch list that isHaveSelect clears and refills on each call.
	 */
	private List<Boolean> bList = new ArrayList<Boolean>();
	private List<String> idList = new ArrayList<String>();
	private Handler handler;
	private int addOrCancel;
	private static HashMap<Integer, Boolean> isSelected;

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		BlackListAdapter.isSelected = isSelected;
	}

	public BlackListAdapter(Context context, List<BlackListData> list,
			Handler handler) {
		this.mContext = context;
		this.blListDatas = list;
		this.handler = handler;
		// Replaces the map shared by all instances with one false entry per item in the initial
		// list; positions added later have no entry, and unboxing their missing value in getView
		// would throw.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return blListDatas != null ? blListDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return blListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private CircleImageView bl_cancelBlack;
		private CircleImageView iv_head;
		private TextView tv_name;
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_blacklist, null);
			vh.iv_head = (CircleImageView) convertView
					.findViewById(R.id.bl_head);
			vh.bl_cancelBlack = (CircleImageView) convertView
					.findViewById(R.id.bl_cancelBlack);
			vh.tv_name = (TextView) convertView.findViewById(R.id.bl_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Picasso.with(mContext).load(blListDatas.get(position).getUrl()).into(vh.iv_head);
		vh.tv_name.setText(blListDatas.get(position).getName());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelected.get(pos)) {
					isSelected.put(pos, false);
					// remove(Object) deletes only the first equal string, so if the same id was
					// added twice, one copy stays.
					idList.remove(String.valueOf(blListDatas.get(pos).getId()));
					notifyDataSetChanged();
					isHaveSelect();
					addOrCancel = 1; // 取消选中
					setIsSelected(isSelected);
					notifyDataSetChanged();
				} else {
					isSelected.put(pos, true);
					idList.add(String.valueOf(blListDatas.get(pos).getId()));
					notifyDataSetChanged();
					isHaveSelect();
					setIsSelected(isSelected);
					notifyDataSetChanged();
				}
			}
		});

		// Marker visibility is set on every bind, because a recycled row keeps the previous row's
		// visibility.
		if (isSelected.get(position)) {
			vh.bl_cancelBlack.setVisibility(View.VISIBLE);
		} else {
			vh.bl_cancelBlack.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 通知是否有选中项(1有, 2无), 再发送选中的id列表(3)
	 */
	private void isHaveSelect() {
		bList.clear();
		Set<Integer> isSelectSet = isSelected.keySet();
		for (int i : isSelectSet) {
			boolean isSelect = isSelected.get(i);
			bList.add(isSelect);
		}
		StringBuffer sb = new StringBuffer();
		for (boolean b : bList) {
			sb.append(b);
		}
		// Joining the booleans as text and searching for true detects any selected entry: false
		// then true gives falsetrue and sends 1, while an empty or all-false map sends 2.
		if (sb.toString().contains("true")) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
		// Message 3 is queued after 1 or 2 and carries the live idList itself, not a copy, so the
		// receiver sees any later changes to it.
		Message msg = handler.obtainMessage();
		msg.obj = idList;
		msg.what = 3;
		handler.sendMessage(msg);
	}
}
