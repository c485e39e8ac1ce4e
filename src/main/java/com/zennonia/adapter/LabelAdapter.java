/*
 * Shows label strings as CheckBox rows of R.layout.item_label and tracks which positions are
 * chosen. Selection state lives in a static map from position to Boolean, seeded by the
 * constructor from the nine slots of a LabelSelect and reachable through the static getter and
 * setter. Each tap flips one position, refuses new picks once five texts are chosen, posts the
 * updated list with what 3 and redraws the rows so the check state and background follow the map.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.domain.LabelSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows checkable labels. The chosen label texts are kept in selectedLabels and sent to mHandler after
 * every change.
 */
public class LabelAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> lableList;
	private LabelSelect labelSelect;
	/**
	 * Holds the chosen texts in the order they were picked; its size drives the five-label cap.
	 * The same list object is sent in every message, so the receiver holds a reference that
	 * changes with later taps.
	 */
	private List<String> selectedLabels = new ArrayList<String>();
	/**
	 * Static, so every LabelAdapter shares one map, and each constructor call replaces it for all
	 * of them. Keys are list positions, values whether that position is selected.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private Handler mHandler;

	public LabelAdapter(Context context, List<String> list,
			Handler handler, LabelSelect labelSelect) {
		mContext = context;
		lableList = list;
		mHandler = handler;
		this.labelSelect = labelSelect;
		selectedLabels.clear();
		// Keys 0–8 are filled from labelSelect. Slot i starts selected when get_i() is non-empty,
		// and its text joins selectedLabels in slot order. With a null labelSelect the map stays
		// empty and every label shows unselected.
		isSelected = new HashMap<Integer, Boolean>();
		if (labelSelect != null) {
			if (!labelSelect.get_0().isEmpty()) {
				getIsSelected().put(0, true);
				selectedLabels.add(labelSelect.get_0());
			} else {
				getIsSelected().put(0, false);
				selectedLabels.remove(labelSelect.get_0());
			}
			if (!labelSelect.get_1().isEmpty()) {
				getIsSelected().put(1, true);
				selectedLabels.add(labelSelect.get_1());
			} else {
				getIsSelected().put(1, false);
				selectedLabels.remove(labelSelect.get_1());
			}
			if (!labelSelect.get_2().isEmpty()) {
				getIsSelected().put(2, true);
				selectedLabels.add(labelSelect.get_2());
			} else {
				getIsSelected().put(2, false);
				selectedLabels.remove(labelSelect.get_2());
			}
			if (!labelSelect.get_3().isEmpty()) {
				getIsSelected().put(3, true);
				selectedLabels.add(labelSelect.get_3());
			} else {
				getIsSelected().put(3, false);
				selectedLabels.remove(labelSelect.get_3());
			}
			if (!labelSelect.get_4().isEmpty()) {
				getIsSelected().put(4, true);
				selectedLabels.add(labelSelect.get_4());
			} else {
				getIsSelected().put(4, false);
				selectedLabels.remove(labelSelect.get_4());
			}
			if (!labelSelect.get_5().isEmpty()) {
				getIsSelected().put(5, true);
				selectedLabels.add(labelSelect.get_5());
			} else {
				getIsSelected().put(5, false);
				selectedLabels.remove(labelSelect.get_5());
			}
			if (!labelSelect.get_6().isEmpty()) {
				getIsSelected().put(6, true);
				selectedLabels.add(labelSelect.get_6());
			} else {
				getIsSelected().put(6, false);
				selectedLabels.remove(labelSelect.get_6());
			}
			if (!labelSelect.get_7().isEmpty()) {
				getIsSelected().put(7, true);
				selectedLabels.add(labelSelect.get_7());
			} else {
				getIsSelected().put(7, false);
				selectedLabels.remove(labelSelect.get_7());
			}
			if (!labelSelect.get_8().isEmpty()) {
				getIsSelected().put(8, true);
				selectedLabels.add(labelSelect.get_8());
			} else {
				getIsSelected().put(8, false);
				selectedLabels.remove(labelSelect.get_8());
			}
		}
	}

	/**
	 * Static accessors for the shared map; the click listener reads and writes selection through
	 * them.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		LabelAdapter.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		// lableList must be non-null; the row count is its size.
		return lableList.size();
	}

	@Override
	public Object getItem(int position) {
		return lableList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final int pos = position;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_label, null);

			holder.label = (CheckBox) convertView.findViewById(R.id.lable);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		holder.label.setText(lableList.get(position));
		// Set on every bind with the captured pos, so a recycled CheckBox always toggles the
		// position it currently shows.
		holder.label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A position with no key in the map counts as unselected.
				if (Boolean.TRUE.equals(LabelAdapter.getIsSelected().get(pos))) {
					LabelAdapter.getIsSelected().put(pos, false);
					LabelAdapter.setIsSelected(LabelAdapter.getIsSelected());
					// Removal by text drops the first equal entry, so labels with duplicate texts
					// share one entry in selectedLabels.
					selectedLabels.remove(lableList.get(pos));
					sendMsg();
					notifyDataSetChanged();
				} else {
					// The cap counts texts, not map entries: with five texts chosen, tapping a
					// sixth shows a toast and changes nothing. The constructor can seed up to
					// nine, and then every new pick is refused until deselections bring the count
					// below five.
					if (selectedLabels.size() >= 5) {
						Toast.makeText(mContext, "标签数最多为5个",
								Toast.LENGTH_SHORT).show();
					} else {
						LabelAdapter.getIsSelected().put(pos, true);
						LabelAdapter.setIsSelected(LabelAdapter.getIsSelected());
						// Appended after the map update, so the list order follows the order of
						// the taps.
						selectedLabels.add(lableList.get(pos));
						sendMsg();
						notifyDataSetChanged();
					}
				}
			}
		});

		// Background and checked state are reset on every bind so a recycled CheckBox never keeps
		// another position's look. A position with no map key shows unselected.
		if (Boolean.TRUE.equals(isSelected.get(position))) {
			holder.label
					.setBackgroundResource(R.drawable.selsecttrue);
		} else {
			holder.label.setBackgroundResource(R.drawable.selectfalse);
		}
		holder.label.setChecked(Boolean.TRUE.equals(isSelected.get(position)));

		return convertView;
	}

	/**
	 * what 3 marks a label change; obj is selectedLabels itself, not a copy.
	 */
	private void sendMsg(){
		Message msg = mHandler.obtainMessage();
		msg.obj = selectedLabels;
		msg.what = 3;
		mHandler.sendMessage(msg);
	}
	/**
	 * Caches the CheckBox of one inflated row, stored as the row tag for reuse.
	 */
	private class ViewHolder {
		private CheckBox label;
	}
}
