/*
 * Single callback taking a boxed Boolean, so null is possible besides true and false.
 */
package com.zennonia.wheel.listener;

public interface IBindCallBack {

    void onPayCallBack(Boolean aBoolean);//支付是否成功回调
}
