/*
 * Package-private holder carrying a single ImageView field.
 */
package com.zennonia.adapter;

import android.widget.ImageView;

class ViewHolder {
	ImageView iv;
}
