/*
 * Carries an int code, one Person and a list of Say2 entries; it is built either empty or through
 * the three-argument constructor and read through getters.
 */
package com.zennonia.domain;

import java.util.List;

/***
 * 动态列表 和 个人信息 
 */
public class MyPagerMood {

	
	private int code;
	private Person person;
	private List<Say2> say;
	
	
	/**
	 * With this constructor, code is 0 and person and say are null until their setters run.
	 */
	public MyPagerMood() {
		super();
	}
	public MyPagerMood(int code, Person person, List<Say2> say) {
		super();
		this.code = code;
		this.person = person;
		this.say = say;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public Person getPerson() {
		return person;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
	public List<Say2> getSay() {
		return say;
	}
	public void setSay(List<Say2> say) {
		this.say = say;
	}
	@Override
	public String toString() {
		return "MyPagerMood [code=" + code + ", person=" + person + ", say=" + say + "]";
	}
	
	
	
}
