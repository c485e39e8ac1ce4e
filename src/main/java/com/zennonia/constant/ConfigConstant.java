/*
 * Collects shared string keys and one int identifier as public static final constants, so every
 * class that stores or reads the same value uses identical text. Because these are compile-time
 * constants, Java copies their values into each class that uses them, so a changed value only
 * takes effect once those classes are recompiled too.
 */
package com.zennonia.constant;

/**常量工具类,管理常量
 * 
 *
 */
public class ConfigConstant {

	public static final int NOTIFY_ID = 101;

	public static final String ISLOGIN = "islogin";
	public static final String UER_ID = "id";
	public static final String USERNAME = "username";
	public static final String USER_KEY = "key";
	public static final String PASSWORD = "password";
	//接单个人id
	public static final String ANCHORID ="anchorid";
	//接单总人数
	public static final String ACCOUTNUM = "accoutnum";
	//判断是否加入黑名单
	public static final String ISADDBLACKLIST = "isAddBlackList";
	//判断是否加入关注列表
	public static final String FOLLOWDATA = "followdata";
	//是否要刷新关注列表
	public static final String FOLLOWDATAUPDATE = "followdataupdate";
	//当前使用的账号
	public static final String UID = "uid";
	//判断登录方式是否为账号登录
	public static final String ISACCOUNT = "isAccount";
	//环信ID
	public static final String HUANXINID = "huanXinId";
	//聊天室是否销毁
	public static final String CHATROOMDESTROY = "chatroomdestroy";
	//环信缓存
	public static final String IVCACHE = "ivcache";
	//个推cid
	public static final String CID = "cid";
	//唯一标志
	public static final String WEIYIBIAOZHI = "weiyibiaozhi";
	//签约
	public static final String ISCONTRACT = "contract";
	//更换帐号
	public static final String CHANGE_ACCOUNT="change_account";
	//更新账号
	public static final String UP_ACCOUNT = "up_account";
	//第一次进入app和更新时显示功能
	public static final String FIRST_RUN = "first_run";
	//判断服务器返回数据是否有cookie
	public static final String COOKIE = "Cookies";
	//服务器断开连接，用户可能在其他地方登录
	public static final String LOGINOTHER = "loginother";
	//判断版本号
	public static final String VERSION = "version";
	//老版本Sharedpreference文件名
	public static final String OLDVERSION = "oldversion";
}
