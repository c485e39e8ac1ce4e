/*
 * Holds shared string keys for message count, time and account change.
 */
package com.easemob.easeui.utils;

public class ConfigConstant {
	public static final String MESSAGENUM = "messagenum";
	public static final String TIME = "time";
	public static final String CHANGE_ACCOUNT = "change_account";
}
