/*
 * Holds a result code and a list of SearchData, with no getter for either.
 */
package com.zennonia.domain;

import java.util.List;

public class SearchEntity {

	private int code;
	private List<SearchData> data;

	public SearchEntity(int code, List<SearchData> data) {
		this.code = code;
		this.data = data;
	}
}
