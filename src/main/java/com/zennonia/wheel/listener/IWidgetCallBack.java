/*
 * Empty interface that declares no methods, so implementing it adds no behavior.
 */
package com.zennonia.wheel.listener;

public interface IWidgetCallBack {

}
