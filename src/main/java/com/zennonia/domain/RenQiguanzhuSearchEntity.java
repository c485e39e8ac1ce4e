/*
 * Holds six fields of one search hit, fixed by the constructor and read through getters.
 * onlineStaus is a String here while FollowAnchorData declares an int under the same name, so
 * values need converting between the two and must be compared with equals.
 */
package com.zennonia.domain;

/*
 * 人气/关注搜索结果,onlineStaus存的是contract("true"/"false")
 */
public class RenQiguanzhuSearchEntity {

	private String author;
	private int id;
	private String name;
	private String onlineStaus;
	private String sign;
	private String url;

	public RenQiguanzhuSearchEntity(String author, int id, String name, String onlineStaus, String sign, String url) {
		this.author = author;
		this.id = id;
		this.name = name;
		this.onlineStaus = onlineStaus;
		this.sign = sign;
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOnlineStaus() {
		return onlineStaus;
	}

	public String getSign() {
		return sign;
	}

	public String getUrl() {
		return url;
	}
}
