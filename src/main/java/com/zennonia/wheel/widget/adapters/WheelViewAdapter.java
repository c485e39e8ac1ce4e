package com.zennonia.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *  用来显示 WheelView 的 adapter 实现此接口.
 */
public interface WheelViewAdapter {
    /**
     * 返回项目的数量用来显示在 wheel-view 上.
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * 返回给定项目的一个 View 用来显示在 wheel-view 上.
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View用来在轮视图绘制
     */
    View getItem(int index, View convertView, ViewGroup parent);


    /**
     * 给 wheel-view 返回一个空项目视图. Wheel-view 会调用此方法当前视图太小，项目适配器来获得一个适应额外的 noop 项目
     * @param convertView 要重用的旧视图（如果可能）
     * @param parent 该视图最终将附加到的父级
     * @return 空 "noop" item.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册 DataSetObserver 以接收轮视图适配器中发生更改的通知.
     * @param observer the object that gets notified when the wheel view adapter contents change.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 注销从车轮适配器接收改变通知的 DataSetObserver.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
