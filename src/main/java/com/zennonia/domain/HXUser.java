/*
 * Holds a name, a head image address and an ID as three strings, which can be set together or one
 * at a time.
 */
package com.zennonia.domain;

/**环信用户类（包括环信ID和环信头像链接）
 * 															 										
 * 															 										
 */
public class HXUser {

	//用戶名
	private String HXName;
	//頭像url
	private String HXHeadUrl;
	//環信ID
	private String HXID;
	
	public HXUser(){
		
	}

	public HXUser(String hXName, String hXHeadUrl, String hXID) {
		super();
		// The parameters differ from the fields only in the case of their first letter, so these
		// assignments reach the fields without this.
		HXName = hXName;
		HXHeadUrl = hXHeadUrl;
		HXID = hXID;
	}

	public String getHXName() {
		return HXName;
	}

	public void setHXName(String hXName) {
		HXName = hXName;
	}

	public String getHXHeadUrl() {
		return HXHeadUrl;
	}

	public void setHXHeadUrl(String hXHeadUrl) {
		HXHeadUrl = hXHeadUrl;
	}

	public String getHXID() {
		return HXID;
	}

	public void setHXID(String hXID) {
		HXID = hXID;
	}

	@Override
	public String toString() {
		return "HXUser [HXName=" + HXName + ", HXHeadUrl=" + HXHeadUrl
				+ ", HXID=" + HXID + "]";
	}
	
	
	
}
