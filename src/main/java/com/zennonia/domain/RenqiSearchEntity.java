/*
 * Pairs a result code with a list of RenQiguanzhuSearchEntity hits; only the list has a getter.
 */
package com.zennonia.domain;

import java.util.List;

public class RenqiSearchEntity {

	private int code;
	private List<RenQiguanzhuSearchEntity> list;

	public RenqiSearchEntity(int code, List<RenQiguanzhuSearchEntity> list) {
		this.code = code;
		this.list = list;
	}

	public List<RenQiguanzhuSearchEntity> getList() {
		return list;
	}
}
