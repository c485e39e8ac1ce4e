/*
 * Sends a blocking form POST and returns the response body, a short code string or null, so
 * callers must run it off the main thread. The form always has "key" and adds up to three more
 * pairs. The request also carries the daily "allTalk" signature header and the given cookie.
 * isRequestSuccess then reads the returned JSON's "code" field to report whether the call
 * succeeded.
 */
package com.zennonia.utils;

import Decoder.BASE64Encoder;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtils {

	public static String requestInternet(final String urlStr,
			final String key_value, final String cookie_key,
			final String paramKey, final String paramValue,
			final String paramKey2, final String paramValue2,
			final String paramKey3, final String paramValue3, final Handler handler) {

		String jsonString = null;
		HttpClient client = new DefaultHttpClient();

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// 你的参数
		NameValuePair keyParam = new BasicNameValuePair("key", key_value);

		// 添加到参数里面
		params.add(keyParam);
		System.out.println(paramKey + "=====" + paramValue);
		// A pair is added only when its name is non-null; a null value with a non-null name is
		// still added.
		if (paramKey != null) {
			NameValuePair param = new BasicNameValuePair(paramKey, paramValue);
			params.add(param);
		}
		if (paramKey2 != null) {
			NameValuePair param2 = new BasicNameValuePair(paramKey2,
					paramValue2);
			params.add(param2);
		}
		if (paramKey3 != null) {
			NameValuePair param3 = new BasicNameValuePair(paramKey3,
					paramValue3);
			params.add(param3);
		}
		HttpEntity entity;
		HttpResponse response;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			// 请求方法改为POST
			HttpPost method = new HttpPost(urlStr);
			// 签名头：固定串加当年第几天，取md5后再base64
			method.setHeader(
					"allTalk",
					new BASE64Encoder().encode(Md5.MD5(
							"YOUR_SIGN_SALT"
									+ Calendar.getInstance().get(
											Calendar.DAY_OF_YEAR)).getBytes()));
			// 发送cookie
			method.setHeader("Cookie", cookie_key);
			method.setEntity(entity);
			response = client.execute(method);
			System.out.println("=====" + response.getStatusLine().getStatusCode());
			// A non-200 status, a protocol error or an I/O error all end in a return of null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity result = response.getEntity();
				jsonString = EntityUtils.toString(result);
				try {
					JSONObject mainObject = new JSONObject(jsonString);
					int code = mainObject.getInt("code");
					// Only a "nickName" request answered with code 203 and given a handler sends
					// message 6 and returns the marker text; a 203 for any other key falls through
					// and returns the full body.
					if (!TextUtils.isEmpty(paramKey) && paramKey != ""
							&& !paramKey.equals("") && paramKey != null
							&& paramKey.equals("nickName") && code == 203
							&& handler != null) {
						handler.sendEmptyMessage(6);
						return "昵称重复   == 203";
					} else if (code == 208) {
						return "208";
					}else if(code==209){
					      return "209";
					}

				} catch (JSONException e) {
					// A body that is not a JSON object, or has no int "code", is still returned
					// raw by the next line.
					e.printStackTrace();
				}
				return jsonString;

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	
	
	/**
	 * True only if result parses as a JSON object whose "code" is 200; null or non-object text,
	 * such as requestInternet's "208", gives false.
	 */
	public static boolean isRequestSuccess(String result){
		boolean isSuccess=false;
		if(result!=null){
		JSONObject mainObject;
		try {
			mainObject = new JSONObject(result);
			int code = mainObject.getInt("code");
			if (code == 200) {
			  isSuccess=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}}
		 
		return isSuccess;
	};

}
