/*
 * Describes one support entry with a head url, an int supId and a boxed Boolean supIsContract;
 * LookSayDetail holds a list of them. It is built empty or from the three-argument constructor.
 */
package com.zennonia.domain;

public class SupportLists {
	/**
	 * supHeadUrl  String  点赞用户头像
	 supId int  点赞用户id
	 supIsContract   Boolean   是否为点赞用户通讯录好友
	 */

	private String supHeadUrl;
	private int supId;
	/**
	 * May be null, unlike supId, which defaults to 0.
	 */
	private Boolean supIsContract;

	public String getSupHeadUrl() {
		return supHeadUrl;
	}

	public void setSupHeadUrl(String supHeadUrl) {
		this.supHeadUrl = supHeadUrl;
	}

	public int getSupId() {
		return supId;
	}

	public void setSupId(int supId) {
		this.supId = supId;
	}

	public Boolean getSupIsContract() {
		return supIsContract;
	}

	public void setSupIsContract(Boolean supIsContract) {
		this.supIsContract = supIsContract;
	}

	public SupportLists(String supHeadUrl, int supId, Boolean supIsContract) {
		this.supHeadUrl = supHeadUrl;
		this.supId = supId;
		this.supIsContract = supIsContract;
	}

	public SupportLists() {
	}

	@Override
	public String toString() {
		return "SupportLists [supHeadUrl=" + supHeadUrl + ", supId=" + supId + ", supIsContract=" + supIsContract + "]";
	}
}
