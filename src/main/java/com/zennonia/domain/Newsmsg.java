/*
 * Exposes a String code and a Message list as public fields, without accessors.
 */
package com.zennonia.domain;

import java.util.List;

/***
 * 消息的实体类 
 */
public class Newsmsg {
	
	public  String  code;
    public  List<Message>  message;
	
		
}
