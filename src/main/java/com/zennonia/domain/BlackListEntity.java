/*
 * Pairs a response code with a list of BlackListData entries, set by constructor or setters and
 * returned by getters as is.
 */
package com.zennonia.domain;

import java.util.List;

/*
 * 黑名单json数据对应实体类
 */
public class BlackListEntity {

	
	// json数据标识码
	private int code;
	private List<BlackListData> blList;
    
	
	public BlackListEntity(){
		
	}
	public BlackListEntity(int code, List<BlackListData> blList) {
		super();
		this.code = code;
		this.blList = blList;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the stored list reference, which is null when the no-argument constructor was used
	 * and setBlList was never called.
	 */
	public List<BlackListData> getBlList() {
		return blList;
	}
	public void setBlList(List<BlackListData> blList) {
		this.blList = blList;
	}
	@Override
	public String toString() {
		return "BlackListEntity [code=" + code + ", blList=" + blList + "]";
	}
   
	
}
