/*
 * Click callback with a data object and a view, also passing the clicked position index.
 */
package com.zennonia.wheel.listener;

import android.view.View;

public interface IClickPosCallBack {

    void onClickCallBack(Object object, View view,int pos);
}
