/*
 * The constructor takes sign between name and url, keeps sign here and passes the other five
 * values to OuTuiData.
 */
package com.zennonia.domain;

/*
 * 搜索到的主播:推荐主播加签名
 */
public class SearchData extends OuTuiData {

	private String sign;

	public SearchData(String author, int id, boolean isConcern, String name, String sign, String url) {
		super(author, id, isConcern, name, url);
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}
}
