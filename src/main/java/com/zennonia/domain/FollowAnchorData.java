/*
 * Holds one followed anchor's author, id, name, online status, sign and url, all fixed by the
 * constructor and read through getters; no setters exist.
 */
package com.zennonia.domain;

/*
 * 关注的主播
 */
public class FollowAnchorData {

	private String author;
	private int id;
	private String name;
	private int onlineStaus;
	private String sign;
	private String url;

	public FollowAnchorData(String author, int id, String name, int onlineStaus, String sign, String url) {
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

	public int getOnlineStaus() {
		return onlineStaus;
	}

	public String getSign() {
		return sign;
	}

	public String getUrl() {
		return url;
	}

	// 列表去重按id查找
	@Override
	public String toString() {
		// Every field but id is left out, so two entries with equal ids give the same string even
		// when their names differ.
		return "FollowAnchorData [id=" + id + "]";
	}
}
