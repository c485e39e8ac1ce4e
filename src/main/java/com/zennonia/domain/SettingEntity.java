/*
 * The constructor takes myScore between id and label, keeps it, and forwards the other ten values
 * to LoginSet in LoginSet's order; myScore has no getter.
 */
package com.zennonia.domain;

/*
 * 设置页数据:登录的set加积分
 */
public class SettingEntity extends LoginSet {

	private int myScore;

	public SettingEntity(String aliAccount, String aliName, String contract, int count, int id, int myScore,
			String label, String name, String phone, String sign, String url) {
		super(aliAccount, aliName, contract, count, id, label, name, phone, sign, url);
		this.myScore = myScore;
	}
}
