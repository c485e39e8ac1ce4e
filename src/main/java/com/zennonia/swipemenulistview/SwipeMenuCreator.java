package com.zennonia.swipemenulistview;

/**
 * This Class is Menu Creator, it was responsible add new SwipeMenuItems of one SwipeMenu by
 * SwipeMenuItem.setWidth(int) and SwipeMenuItem.setIcon(int).
 */
public interface SwipeMenuCreator  {

    public void create(SwipeMenu menu);

}
