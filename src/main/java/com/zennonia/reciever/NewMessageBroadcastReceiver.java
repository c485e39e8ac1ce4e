/*
 * Handles a new-chat-message broadcast by taking the sender's username from the "from" extra and
 * then fetching that sender's profile in the background. The worker thread posts a form with the
 * stored "key", the stored cookie and a daily-changing signed header to the URL built for the
 * sender. It parses the JSON reply into ByHXIDToMsg and writes its id, name and url into fields.
 * It then sends SETPIC to the handler, which installs an EaseUI profile provider. That provider
 * reads the msgFrom, name and url fields each time it is asked, so all of these fields act as
 * state shared across threads.
 */
package com.zennonia.reciever;

import Decoder.BASE64Encoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.ByHXIDToMsg;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;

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

public class NewMessageBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Overwritten by every broadcast; getUserInfo compares against it, so only the latest sender
	 * gets the fetched profile.
	 */
	private String msgFrom;
	private String cookie;
	private String key;
	private String id;
	private String name;
	private String url;
	private int uid;
	 @Override
	    public void onReceive(Context context, Intent intent) {
	        // 消息id（每条消息都会生成唯一的一个id，目前是SDK生成）
	        String msgId = intent.getStringExtra("msgid");
	        //发消息的人的username(userid)
	        msgFrom = intent.getStringExtra("from");
	        //消息类型，文本，图片，语音消息等,这里返回的值为msg.type.ordinal()。
	        //所以消息type实际为是enum类型
	        int msgType = intent.getIntExtra("type", 0);
	        //通过msgId获取整个message
	        EMChatManager.getInstance().getMessage(msgId);
	      // Starts a thread and returns at once, so onReceive does not wait on the network.
	      getMessage(context);
	    }
	 

			 protected static final int SETPIC = 0;
		/**
		 * The worker thread writes the profile fields first and then sends SETPIC here, so the
		 * provider is installed on this handler's thread and not on the network thread.
		 */
		Handler handler = new Handler(){

				public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				case SETPIC://设置头像，名称
					EaseUI easeUI=EaseUI.getInstance();
					// Each SETPIC replaces the provider; because the provider reads fields at call
					// time, a newer broadcast also changes what an earlier provider returns.
					easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider(){
						@Override
						public EaseUser getUser(String username, int position) {
							 return getUserInfo(username);
						}
					
					});
				break;
				default:
				break;
				}
			
			};
		};
		private EaseUser getUserInfo(String username){
			EaseUser hxUser=new EaseUser(username);
			// Other usernames get an EaseUser with only the username set; a null msgFrom makes
			// equals false, so no one gets the avatar or nick.
			if(username.equals(msgFrom)){
			hxUser.setAvatar(url);
			hxUser.setNick(name);	
			}
			return hxUser;
		};
		private void getMessage(final Context context) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String urlStr = URLConstants.getHXMSG(msgFrom);//url
					// Defaults are "-1" for a missing cookie and "" for a missing key; the request
					// is sent with them anyway.
					cookie = SPUtil.readString(context, "Cookies", "-1");
					key = SPUtil.readString(context, "key", "");
					HttpClient client = new DefaultHttpClient();
					List<NameValuePair> params = new LinkedList<NameValuePair>();
					// 你的参数
					NameValuePair paramKey = new BasicNameValuePair("key", key);

					// 添加到参数里面
					params.add(paramKey);
					HttpEntity entity;
					HttpResponse response;
					try {
						// Along with the UTF-8 form body, the request carries an "allTalk" header:
						// a fixed string plus the day of the year (1–366), hashed with MD5 and
						// then Base64-encoded, so the value changes daily; on day 45, for example,
						// "45" is appended before hashing.
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						// 请求方法改为POST
						HttpPost method = new HttpPost(urlStr);
						// 签名头：固定串加当年第几天，取md5后再base64
						method.setHeader("allTalk",new BASE64Encoder().encode(Md5.MD5(
								  "YOUR_SIGN_SALT"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
						// 发送cookie
						method.setHeader("Cookie", cookie);
						method.setEntity(entity);
						response = client.execute(method);
						// Any status other than 200, or an I/O error, leaves the fields unchanged
						// and sends no message, so the provider is not updated.
						if (response.getStatusLine().getStatusCode() == 200) {
							HttpEntity result = response.getEntity();
							String jsonString = EntityUtils.toString(result);
							Gson gson = new Gson();
							ByHXIDToMsg hxidMsg = gson.fromJson(jsonString, ByHXIDToMsg.class);
							uid=hxidMsg.getId();
							name=hxidMsg.getName();
							url=hxidMsg.getUrl();
							handler.obtainMessage(SETPIC, "").sendToTarget();
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
	    
	}
