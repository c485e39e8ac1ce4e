/*
 * Holds one comment's six values and implements Parcelable so it can be written to and rebuilt
 * from an Android Parcel. writeToParcel writes four strings and then two ints, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.zennonia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论实体类
 * 
 *
 */
public class Data implements Parcelable{

	// 评论内容
	private String replyCommont;
	// 评论昵称
	private String replyNmae;
	// 评论时间
	private String replyTime;
	// 评论人头像url
	private String replyUrl;
	// 评论人id
	private int replyId;
	// 该条评论id
	private int replyCommontId;
	
	public Data(){
		
	}
	/**
	 * Creator继承创造类,实现实体间传值
	 * 
	 */
	public static final Parcelable.Creator<Data> CREATOR = new Creator<Data>() {
		
		// Lets Android allocate an array of the requested length for a batch of unparcelled
		// objects; its entries start as null.
		@Override
		public Data[] newArray(int size) {
			return new Data[size];
		}
		
		@Override
		public Data createFromParcel(Parcel source) {
			
			// Delegates to the private constructor, which must consume exactly what writeToParcel
			// produced.
			return new Data(source);
		}
	};
	
	
	/**
	 * 私有化 序列化构造函数
	 * @param source
	 */
	private Data(Parcel source){
		// The read order must mirror writeToParcel field for field; swapping two reads of the same
		// type would silently put values in the wrong fields, and a type mismatch would misread
		// the rest of the parcel.
		this.replyCommont = source.readString();
		this.replyNmae = source.readString();
		this.replyTime = source.readString();
		this.replyUrl = source.readString();
		this.replyId = source.readInt();
		this.replyCommontId = source.readInt();
	}
	
	public Data(String replyCommont, String replyNmae, String replyTime,
			String replyUrl, int replyId, int replyCommontId) {
		super();
		this.replyCommont = replyCommont;
		this.replyNmae = replyNmae;
		this.replyTime = replyTime;
		this.replyUrl = replyUrl;
		this.replyId = replyId;
		this.replyCommontId = replyCommontId;
	}

	public String getReplyCommont() {
		return replyCommont;
	}

	public void setReplyCommont(String replyCommont) {
		this.replyCommont = replyCommont;
	}

	public String getReplyNmae() {
		return replyNmae;
	}

	public void setReplyNmae(String replyNmae) {
		this.replyNmae = replyNmae;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyUrl() {
		return replyUrl;
	}

	public void setReplyUrl(String replyUrl) {
		this.replyUrl = replyUrl;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getReplyCommontId() {
		return replyCommontId;
	}

	public void setReplyCommontId(int replyCommontId) {
		this.replyCommontId = replyCommontId;
	}

	@Override
	public String toString() {
		return "Data [replyCommont=" + replyCommont + ", replyNmae="
				+ replyNmae + ", replyTime=" + replyTime + ", replyUrl="
				+ replyUrl + ", replyId=" + replyId + ", replyCommontId="
				+ replyCommontId + "]";
	}

	@Override
	public int describeContents() {
		// Returning 0 tells Android that this object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(replyCommont);
		dest.writeString(replyNmae);
		dest.writeString(replyTime);
		dest.writeString(replyUrl);
		// The two ints follow the four strings; for example, replyId 5 and replyCommontId 9 are
		// read back in that order, first into replyId and then into replyCommontId.
		dest.writeInt(replyId);
		dest.writeInt(replyCommontId);
	}
	
	
}
