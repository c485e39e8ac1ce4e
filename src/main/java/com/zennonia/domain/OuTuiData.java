/*
 * Holds one recommended anchor: author, numeric id, followed flag, name and url, fixed at
 * construction. SearchData extends it with a sign, so a change to this constructor also affects
 * that subclass.
 */
package com.zennonia.domain;

/*
 * 推荐主播(发现页四种排序)
 */
public class OuTuiData {

	private String author;
	private int id;
	private boolean isConcern;
	private String name;
	private String url;

	public OuTuiData(String author, int id, boolean isConcern, String name, String url) {
		this.author = author;
		this.id = id;
		this.isConcern = isConcern;
		this.name = name;
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public int getId() {
		return id;
	}

	public boolean isConcern() {
		return isConcern;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
