/*
 * Models a user profile whose fields are public and are also wrapped by getters and setters, so
 * code may read or write either way with the same effect. Counts and ids are ints, except
 * concerned, which is a String. The flags isContract, isBlack and isConCern are Strings rather
 * than booleans, so comparisons must be made on text. The two constructors differ only in whether
 * auth is supplied.
 */
package com.zennonia.domain;

/***
 * 人员对象 
 */
public class Person2 {
	
	public  int  concern ;//		关注数
	/**
	 * concern is an int but concerned is a String, so the two counts cannot be compared or added
	 * without parsing.
	 */
	public  String concerned ;//		被关注数
	public int id  ;//				用户的唯一ID
	/**
	 * These three flags are Strings, so each may be null or hold any text.
	 */
	public String isContract ;
	public String isBlack ;
	public String isConCern ;
	public String nickNmae ;//		用户昵称
	public String sign ;//		用户个性签名
	public String url ;//		用户头像的地址
	
	
	//认证 个人信息 
	public String auth ;
	
	public Person2() {
		super();
	}
	
	
	/**
	 * Leaves auth null; use the ten-argument overload or setAuth to supply it.
	 */
	public Person2(int concern, String concerned, int id, String isContract, String isBlack, String isConCern,
			String nickNmae, String sign, String url) {
		super();
		this.concern = concern;
		this.concerned = concerned;
		this.id = id;
		this.isContract = isContract;
		this.isBlack = isBlack;
		this.isConCern = isConCern;
		this.nickNmae = nickNmae;
		this.sign = sign;
		this.url = url;
	}
	/**
	 * Same as the nine-argument form, with auth placed first.
	 */
	public Person2(String auth, int concern, String concerned, int id, String isContract, String isBlack, String isConCern,
			String nickNmae, String sign, String url) {
		super();
		this.auth = auth;
		this.concern = concern;
		this.concerned = concerned;
		this.id = id;
		this.isContract = isContract;
		this.isBlack = isBlack;
		this.isConCern = isConCern;
		this.nickNmae = nickNmae;
		this.sign = sign;
		this.url = url;
	}
	
	public String getAuth() {
		return auth;
	}


	public void setAuth(String auth) {
		this.auth = auth;
	}



	public int getConcern() {
		return concern;
	}
	public void setConcern(int concern) {
		this.concern = concern;
	}
	public String getConcerned() {
		return concerned;
	}
	public void setConcerned(String concerned) {
		this.concerned = concerned;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIsContract() {
		return isContract;
	}
	public void setIsContract(String isContract) {
		this.isContract = isContract;
	}
	public String getIsBlack() {
		return isBlack;
	}
	public void setIsBlack(String isBlack) {
		this.isBlack = isBlack;
	}
	public String getIsConCern() {
		return isConCern;
	}
	public void setIsConCern(String isConCern) {
		this.isConCern = isConCern;
	}
	public String getNickNmae() {
		return nickNmae;
	}
	public void setNickNmae(String nickNmae) {
		this.nickNmae = nickNmae;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Person2 [auth=" + auth + ", concern=" + concern + ", concerned=" + concerned + ", id=" + id
				+ ", isContract=" + isContract + ", isBlack=" + isBlack + ", isConCern=" + isConCern + ", nickNmae="
				+ nickNmae + ", sign=" + sign + ", url=" + url + "]";
	}
	
	
	

}
