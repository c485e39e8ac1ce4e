package com.zennonia.util.wheel.widget;

/**
 * Wheel clicked listener interface. 手轮单击侦听器接口
 * The onItemClicked() method is called whenever a wheel item is clicked
 * New items become to center, 
 * if they are clicked, onItemClicked() method is called
 * wheel项目被点击，新项目会到中心位置，如果他们被点击，onitemclick()方法是调用
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item 索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
