/*
 * Pairs a response code with a list of FollowAnchorData entries, with no checks or derived values.
 */
package com.zennonia.domain;

import java.util.List;

/*
 * 主播关注实体类
 * 对应json数据
 */
public class FollowEntity {
	
	private int code;
	private List<FollowAnchorData> fnList;
	
	public FollowEntity(){
		
	}
	public FollowEntity(int code, List<FollowAnchorData> fnList) {
		super();
		this.code = code;
		this.fnList = fnList;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the list reference itself, or null if it was never set.
	 */
	public List<FollowAnchorData> getFnList() {
		return fnList;
	}
	public void setFnList(List<FollowAnchorData> fnList) {
		this.fnList = fnList;
	}
	@Override
	public String toString() {
		return "FollowEntity [code=" + code + ", fnList=" + fnList + "]";
	}
	
	
	
	
}
