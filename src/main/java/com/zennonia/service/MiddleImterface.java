package com.zennonia.service;

public interface MiddleImterface {   //定义一个中间接口  通过信息
	   public  void callMethodInSrevice(); //在这个方法中调用service里面的方法
}
