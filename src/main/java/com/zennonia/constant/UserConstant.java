/*
 * Holds two string keys as non-final statics, so any code can reassign them at runtime.
 */
package com.zennonia.constant;

/**用户表模块常量工具类,管理登录Activity等常量
 * 
 *
 */
public class UserConstant {
	
	public static String USERNAME = "username";
	public static String PASSWORD = "password";
}
