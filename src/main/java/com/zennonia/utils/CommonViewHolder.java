/*
 * Caches the child views of one list row so repeat lookups skip findViewById. The holder stores
 * itself as the row's tag, and getCommonViewHolder reads it back from a recycled row or inflates
 * the layout and attaches a new holder.
 */
package com.zennonia.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

public class CommonViewHolder {

	public View convertView;
	SparseArray<View> views = new SparseArray<View>();

	public CommonViewHolder(View convertView) {
		this.convertView = convertView;
		this.convertView.setTag(this);
	}

	public <T extends View> T getView(int id) {
		// An id that finds no view stays uncached and is searched again on each call.
		if (views.get(id) == null) {
			views.put(id, convertView.findViewById(id));
		}
		return (T) views.get(id);
	}

	public <T extends View> T getView(int id, Class<T> clazz) {
		return getView(id);
	}

	public static CommonViewHolder getCommonViewHolder(View convertView,
			Context context, int layout) {
		CommonViewHolder vh = null;
		// A recycled row's tag must hold a CommonViewHolder, or this cast throws
		// ClassCastException.
		if (convertView != null)
			vh = (CommonViewHolder) convertView.getTag();
		else {
			convertView = View.inflate(context, layout, null);
			vh = new CommonViewHolder(convertView);
		}
		return vh;
	}

}
