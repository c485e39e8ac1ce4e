/*
 * Holds one detail record as plain mutable state: a String code, time, text, an int count, display
 * name, two Boolean flags, a url, two lists and an int id. Callers either fill it with the
 * all-fields constructor or start from the no-argument one and use the setters, then read it back
 * through matching getters. Nothing is computed or checked. The lists are stored and returned by
 * reference, so changes made through a caller's list show up here.
 */
package com.zennonia.domain;

import java.util.List;

public class LookSayDetail {

	/**
	 code	String	状态码
	 conTime	String	时间
	 content	String	内容
	 count	int	点赞数
	 nickNmae	String	昵称
	 isContract	Boolean	是否通讯录好友
	 isSupport	Boolean	是否点赞
	 url	String	显示的照片
	 data	List<Data>
	 supportLists	List<SupportLists>	点赞
	 id	int	发布对象
	 */

	private String code;
	private String conTime;
	private String content;
	private int count;
	private String nickNmae;
	/**
	 * Boxed Boolean rather than boolean, so isContract and isSupport stay null until set, and
	 * unboxing either one into a boolean while it is null throws NullPointerException.
	 */
	private Boolean isContract;
	private Boolean isSupport;
	private String url;
	private List<Data> data;
	private List<SupportLists> supportLists;
	private int id;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getConTime() {
		return conTime;
	}

	public void setConTime(String conTime) {
		this.conTime = conTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getNickNmae() {
		return nickNmae;
	}

	public void setNickNmae(String nickNmae) {
		this.nickNmae = nickNmae;
	}

	public Boolean getIsContract() {
		return isContract;
	}

	public void setIsContract(Boolean isContract) {
		this.isContract = isContract;
	}

	public Boolean getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(Boolean isSupport) {
		this.isSupport = isSupport;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public List<SupportLists> getSupportLists() {
		return supportLists;
	}

	public void setSupportLists(List<SupportLists> supportLists) {
		this.supportLists = supportLists;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Arguments follow field declaration order exactly, ending with id; swapping two adjacent
	 * String or Boolean arguments still compiles, so keep call sites aligned with this order.
	 */
	public LookSayDetail(String code, String conTime, String content, int count, String nickNmae, Boolean isContract, Boolean isSupport, String url, List<Data> data, List<SupportLists> supportLists, int id) {
		this.code = code;
		this.conTime = conTime;
		this.content = content;
		this.count = count;
		this.nickNmae = nickNmae;
		this.isContract = isContract;
		this.isSupport = isSupport;
		this.url = url;
		this.data = data;
		this.supportLists = supportLists;
		this.id = id;
	}


	/**
	 * Leaves every reference field null and count and id at 0.
	 */
	public LookSayDetail() {
	}

	@Override
	public String toString() {
		return "LookSayDetail [code=" + code + ", conTime=" + conTime + ", content=" + content + ", count=" + count + ", nickNmae=" + nickNmae + ", isContract=" + isContract + ", isSupport=" + isSupport + ", url=" + url + ", data=" + data + ", supportLists=" + supportLists + ", id=" + id + "]";
	}

}
