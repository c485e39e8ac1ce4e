/*
 * Builds a full address: a path that does not start with http gets HOST prepended, and http
 * addresses for other hosts are returned unchanged.
 */
package com.zennonia.constant;

/**网络请求域名和URL等相关常量管理类
 * 
 *
 */
public class NetConstant {

	public static final String HOST = "http://203.0.113.11:8080/ouliao";
	
	public static String formatUrl(String url){
		String realUrl;
		if(url.startsWith("http")){
			if(url.startsWith(HOST)){
				realUrl = url.replaceAll(HOST, HOST);
			}else{
				realUrl = url;
			}
		}else{
			// No slash is inserted, so "/a" yields HOST + "/a" but "a" yields HOST + "a".
			realUrl = HOST + url;
		}
		return realUrl;
	}
}
