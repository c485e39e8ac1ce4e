/*
 * Groups a response code with one LabelSelect and one LabelTotal object, stored as given and
 * returned by getters.
 */
package com.zennonia.domain;

public class LabelEbtity {

	private int code;
	private LabelSelect labelSelect;
	private LabelTotal labelTotal;
	/**
	 * Leaves both label objects null until they are set.
	 */
	public LabelEbtity(){
		
	}
	public LabelEbtity(int code, LabelSelect labelSelect, LabelTotal labelTotal) {
		super();
		this.code = code;
		this.labelSelect = labelSelect;
		this.labelTotal = labelTotal;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public LabelSelect getLabelSelect() {
		return labelSelect;
	}
	public void setLabelSelect(LabelSelect labelSelect) {
		this.labelSelect = labelSelect;
	}
	public LabelTotal getLabelTotal() {
		return labelTotal;
	}
	public void setLabelTotal(LabelTotal labelTotal) {
		this.labelTotal = labelTotal;
	}
	@Override
	public String toString() {
		// Relies on the toString of LabelSelect and LabelTotal for their parts, and prints null
		// for any that are unset.
		return "LabelEbtity [code=" + code + ", labelSelect=" + labelSelect
				+ ", labelTotal=" + labelTotal + "]";
	}
	
	
}
