/*
 * Callback contract: numbered data hooks plus a notification of a changed total price.
 */
package com.zennonia.wheel.listener;

public interface FragmentCallBack {

    void callbackFun1(int data);
    void callbackFun3(int data);
    void callbackFun4(String tag1, String tag2);

    void numChangeCallback(int totalPrice);
}
