/*
 * Callback that receives a chosen hour and minute, both passed as strings.
 */
package com.zennonia.inter;

public interface HourSelectCallBack {
	public void onItemCallBack(String hour , String minute);
}
