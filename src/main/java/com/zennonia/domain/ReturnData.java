/*
 * Wraps one Data object, which stays null when nothing fills it.
 */
package com.zennonia.domain;

/*
 * 发表评论的返回(Gson)
 */
public class ReturnData {

	private Data data;

	public Data getData() {
		return data;
	}
}
