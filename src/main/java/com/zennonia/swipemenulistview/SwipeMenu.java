package com.zennonia.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one row of the list when it is swiped left.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
