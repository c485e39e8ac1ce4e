/*
 * Holds an id, a name and a url, set only by the constructor and read through getters.
 */
package com.zennonia.domain;

/*
 * 黑名单用户
 */
public class BlackListData {

	private int id;
	private String name;
	private String url;

	public BlackListData(int id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
