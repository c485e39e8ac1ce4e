/*
 * Pairs an int code with a list of RenQIEntity; both can be set through the constructor or setters
 * and are returned as stored, and the list is not copied.
 */
package com.zennonia.domain;

import java.util.List;

public class RenQi {

	private int code;
	private List<RenQIEntity> list;

	public RenQi() {
	}
	public RenQi(int code, List<RenQIEntity> list) {
		this.code = code;
		this.list = list;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<RenQIEntity> getList() {
		return list;
	}
	public void setList(List<RenQIEntity> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "RenQi [code=" + code + ", list=" + list + "]";
	}
}
