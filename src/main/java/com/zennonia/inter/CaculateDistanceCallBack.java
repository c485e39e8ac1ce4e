/*
 * Callback that maps one distance value to a computed float result.
 */
package com.zennonia.inter;

public interface CaculateDistanceCallBack {
	public  float caculate(float distanceLo);
}
