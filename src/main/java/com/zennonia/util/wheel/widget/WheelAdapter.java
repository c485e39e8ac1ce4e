package com.zennonia.util.wheel.widget;

/**
 * Wheel adapter interface.
 * 自定义wheel适配器接口
 */
public interface WheelAdapter {
    /**
     * Gets items count 获取item个数
     * @return the count of wheel items
     */
	public int getItemsCount();
    
    /**
     * Gets a wheel item by index. 获取一个wheel item通过 索引
     * @param index the item index
     * @return the wheel item text or null
     */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If -1 is returned there will be used the default wheel width.
	 * 获取最大的item宽度、
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
