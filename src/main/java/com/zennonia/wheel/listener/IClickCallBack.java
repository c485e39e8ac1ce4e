/*
 * Click callback passing the listener a data object together with the clicked view.
 */
package com.zennonia.wheel.listener;

import android.view.View;

public interface IClickCallBack {
    //Object 回调数据，View
    void onClickCallBack(Object object, View view);

}
