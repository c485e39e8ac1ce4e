/*
 * Holds one comment row's avatar, name, message, time and marker views for reuse.
 */
package com.zennonia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CommViewHolder {
	public ImageView comment_pic;
	public TextView comment_name;
	public TextView comment_msg;
	public TextView comment_time;
	public ImageView iv_comment;
}
