/*
 * Wraps an int code and a list of OuTuiData, set together by the two-argument constructor or
 * separately by setters.
 */
package com.zennonia.domain;

import java.util.List;

public class OuTuiEntity {

	/**
	 code	int	状态码
	 ouTuiDataList	List<OuTuiData>	呕推用户列表
	 */

	private int code;
	private List<OuTuiData> ouTuiDataList;

	public OuTuiEntity() {
		super();
	}

	/**
	 * The list is stored as the same reference the caller passed, so later changes to that list
	 * are visible here.
	 */
	public OuTuiEntity(int code, List<OuTuiData> ouTuiDataList) {
		super();
		this.code = code;
		this.ouTuiDataList = ouTuiDataList;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<OuTuiData> getOuTuiDataList() {
		return ouTuiDataList;
	}

	public void setOuTuiDataList(List<OuTuiData> ouTuiDataList) {
		this.ouTuiDataList = ouTuiDataList;
	}

	@Override
	public String toString() {
		return "OuTuiEntity [code=" + code + ", ouTuiDataList=" + ouTuiDataList + "]";
	}
}
