/*
 * Holds an int code plus two alternative profile-and-list pairs: Person with a Say list, and
 * Person2 with a Say2 list. Each constructor fills only some of these fields and leaves the rest
 * null, so readers must check which pair was set before using it.
 */
package com.zennonia.domain;

import java.util.List;

/***
 * 动态列表 和 个人信息 
 */
public class MyPagerMoods {

	
	private int code;
	private Person person;
	private Person2 person2;
	private List<Say> say;
	private List<Say2> say2;
	
	
	public List<Say2> getSay2() {
		return say2;
	}
	public void setSay2(List<Say2> say2) {
		this.say2 = say2;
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
	public List<Say> getSay() {
		return say;
	}
	public void setSay(List<Say> say) {
		this.say = say;
	}
	/**
	 * Leaves person2 and say2 null.
	 */
	public MyPagerMoods(int code, Person person, List<Say> say) {
		super();
		this.code = code;
		this.person = person;
		this.say = say;
	}
	
	/**
	 * Leaves say2 null even though person2 is set.
	 */
	public MyPagerMoods(int code, Person person, Person2 person2, List<Say> say) {
		super();
		this.code = code;
		this.person = person;
		this.person2 = person2;
		this.say = say;
	}
	/**
	 * Fills only the Person2 and Say2 side, so person and say stay null; the overloads are told
	 * apart by their parameter types.
	 */
	public MyPagerMoods(int code, Person2 person2, List<Say2> say2) {
		super();
		this.code = code;
		this.person2 = person2;
		this.say2 = say2;
	}
	
	
	public Person2 getPerson2() {
		return person2;
	}
	public void setPerson2(Person2 person2) {
		this.person2 = person2;
	}
	public MyPagerMoods() {
		super();
	}
	@Override
	public String toString() {
		return "MyPagerMoods [code=" + code + ", person=" + person + ", person2=" + person2 + ", say=" + say + ", say2="
				+ say2 + "]";
	}
	
	
}
