/*
 * Holds one Say entry with comment and support counts, text, day, month, time and an sid, using a
 * boxed Boolean for isSupport. Say2 in the same package carries the same eight fields but keeps
 * isSupport as a String, so values cannot be moved between the two classes without converting that
 * flag. It is built empty or from the eight-argument constructor and read through getters.
 */
package com.zennonia.domain;

/***
 * 动态表 
 */
public class Say {
	
	/**
	 * say 自己的动态状态
	 * commontCount 评论数
		content 内容
		day 天
		isSupport  是否点赞
		month  月份 
		sid  动态id
		supportCount 支持 数目 
		time 时间
	 */
	
	private int commontCount;
	private String content;
	private String day;
	/**
	 * Boxed Boolean, so it is null after the no-argument constructor, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean isSupport;
	private String month;
	private int sid;
	private int supportCount;
	private String time;
	
	
	/**
	 * Argument order is commontCount, content, day, isSupport, month, sid, supportCount, time, the
	 * same as Say2 except for the type of isSupport.
	 */
	public Say(int commontCount, String content, String day, Boolean isSupport, String month,
			int sid, int supportCount, String time) {
		super();
		this.commontCount = commontCount;
		this.content = content;
		this.day = day;
		this.isSupport = isSupport;
		this.month = month;
		this.sid = sid;
		this.supportCount = supportCount;
		this.time = time;
	}
	public Say() {
		super();
	}
	public int getCommontCount() {
		return commontCount;
	}
	public void setCommontCount(int commontCount) {
		this.commontCount = commontCount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public Boolean getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(Boolean isSupport) {
		this.isSupport = isSupport;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "Say [commontCount=" + commontCount + ", content=" + content + ", day=" + day + ", isSupport="
				+ isSupport + ", month=" + month + ", sid=" + sid + ", supportCount=" + supportCount + ", time=" + time
				+ "]";
	}
	
	
	
}
