/*
 * Prefixes HOST to paths without an "http" start, so "/a.png" becomes HOST + "/a.png"; full URLs
 * come back as given.
 */
package com.zennonia.utils;

public class NetConstant {

	public final static String HOST = "http://10.0.2.2:8080/market";
	public static String formatUrl(String url) {
		if (url.startsWith("http")) {
			if (url.startsWith(HOST)) {
				url = url.replaceAll(HOST, HOST);
			}
		} else {
			url = HOST + url;
		}
		return url;
	}
}
