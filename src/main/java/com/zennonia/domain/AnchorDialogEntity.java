/*
 * Holds one response's values for an anchor popup, filled through one of five constructors or
 * through setters and read back through getters. Each constructor sets a different subset of
 * fields and leaves the rest at null or 0, so a reader must know which constructor built the
 * object.
 */
package com.zennonia.domain;

import java.util.List;

/*
 * 主播弹窗的实体,用于获取相关数据
 * 
 */
public class AnchorDialogEntity {
	
	//主播名字
	private String author;
	//接单时间
	private String callTime;
	//接单时间段
	private String callWeek;
	//json数据返回码
	private int code;
	//接单价格
	private double cost;
	//在线接单的主播列表（other主播）
	private List<OtherAnchorData> dataList;
	//主播ID
	private int id;
	//个人主页用
	private List<String> labelList;
	//个人主页用
	private String name;
    //接单状态
	private int onlineStaus;
	//主播头像url
	private String url;
	
	public AnchorDialogEntity(){
		
	}
	//other主播专用的完整构造函数
	public AnchorDialogEntity(String callTime, String callWeek,
			int code, double cost, List<OtherAnchorData> dataList, int id, int onlineStaus,
			String url) {
		// Leaves author, labelList and name null.
		super();
		this.callTime = callTime;
		this.callWeek = callWeek;
		this.code = code;
		this.cost = cost;
		this.dataList = dataList;
		this.id = id;
		this.onlineStaus = onlineStaus;
		this.url = url;
	}
	//用于个人主页详情的构造函数,不完整的
	public AnchorDialogEntity(String author, String callTime, String callWeek,
			int code, double cost, int id, List<String> labelList,
			String name, int onlineStaus, String url) {
		// Leaves dataList null, so getDataList returns null for objects built this way.
		super();
		this.author = author;
		this.callTime = callTime;
		this.callWeek = callWeek;
		this.code = code;
		this.cost = cost;
		this.id = id;
		this.labelList = labelList;
		this.name = name;
		this.onlineStaus = onlineStaus;
		this.url = url;
	}	
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	
	public String getCallTime() {
		return callTime;
	}
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}
	public String getCallWeek() {
		return callWeek;
	}
	public void setCallWeek(String callWeek) {
		this.callWeek = callWeek;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public double getCost() {
		return cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<String> getLabelList() {
		return labelList;
	}
	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * onlineStaus is an unrestricted int; nothing here limits its range.
	 */
	public int getOnlineStaus() {
		return onlineStaus;
	}
	public void setOnlineStaus(int onlineStaus) {
		this.onlineStaus = onlineStaus;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * dataList is printed through each element's own toString.
	 */
	@Override
	public String toString() {
		return "AnchorDialogEntity [author=" + author + ", callTime="
				+ callTime + ", callWeek=" + callWeek + ", code=" + code
				+ ", cost=" + cost + ", dataList=" + dataList + ", id=" + id
				+ ", labelList=" + labelList + ", name=" + name
				+ ", onlineStaus=" + onlineStaus + ", url=" + url + "]";
	}
	/**
	 * Takes cost as an int, which is widened into the double field; it has one more parameter than
	 * the ten-argument form, so calls cannot be ambiguous between the two.
	 */
	public AnchorDialogEntity(String author, String callTime, String callWeek,
			int code, int cost, List<OtherAnchorData> dataList, int id,
			List<String> labelList, String name, int onlineStaus, String url) {
		super();
		this.author = author;
		this.callTime = callTime;
		this.callWeek = callWeek;
		this.code = code;
		this.cost = cost;
		this.dataList = dataList;
		this.id = id;
		this.labelList = labelList;
		this.name = name;
		this.onlineStaus = onlineStaus;
		this.url = url;
	}
	public AnchorDialogEntity(int code, List<OtherAnchorData> dataList,
			int onlineStaus) {
		// Sets only code, dataList and onlineStaus; cost and id stay 0 and all strings stay null.
		super();
		this.code = code;
		this.dataList = dataList;
		this.onlineStaus = onlineStaus;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object.
	 */
	public List<OtherAnchorData> getDataList() {
		return dataList;
	}
	public void setDataList(List<OtherAnchorData> dataList) {
		this.dataList = dataList;
	}
	
}
