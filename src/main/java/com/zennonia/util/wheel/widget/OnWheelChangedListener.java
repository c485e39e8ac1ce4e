package com.zennonia.util.wheel.widget;

/**
 * Wheel changed listener interface. It is called whenever current wheel positions is changed
 * 是当前车轮位置发生变化时调用车轮变化监听器接口。
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 方法来调用当前项改变时
	 * @param wheel the wheel view whose state has changed 滚轮视图，其状态已经改变
	 * @param oldValue the old value of current item 当前项目的旧值
	 * @param newValue the new value of current item 新值的当前项目
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
