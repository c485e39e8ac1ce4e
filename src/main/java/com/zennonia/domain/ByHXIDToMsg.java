/*
 * Getters only: nothing in the class assigns the four fields, so they keep their defaults unless
 * filled reflectively, as Gson does.
 */
package com.zennonia.domain;

/*
 * 按环信ID查到的用户(Gson)
 */
public class ByHXIDToMsg {

	private int id;
	private String name;
	private String author;
	private String url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getUrl() {
		return url;
	}
}
