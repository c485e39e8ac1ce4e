package com.zennonia.util.wheel.widget;

/**
 * Wheel scrolled listener interface.
 * wheel的接口
 * The onScrollingStarted() method is called when the wheel picker's scrolling is started
 * onscrollingstarted()方法在滚轮开始滚动时调用
 * The onScrollingFinished() method is called when the wheel picker's scrolling is finished
 * 滚轮结束滚动时，调用onscrollingfinished()方法
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started
	 * @param wheel the wheel view whose state has changed 滚轮视图，其状态改变
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
