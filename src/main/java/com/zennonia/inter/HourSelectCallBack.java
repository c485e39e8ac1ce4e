package com.zennonia.inter;

public interface HourSelectCallBack {
	public void onItemCallBack(String item1 , String item2);
}
