/*
 * Shows the account and name passed in as "ALIPAYNUM" and "ALIPAYNAME" and lets the user replace
 * them. The confirm button runs initData, which trims both inputs, needs a non-empty name and an
 * account that checkString accepts, and starts toService on a new thread. toService posts the
 * stored key, the new name and the new account, then reports through the handler. SAVEACCOUT shows
 * the new values and SAVEERRO shows a failure toast; the page stays open in both cases.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 二次绑定支付宝页面
 */
public class ZFBBindActivity_after extends Activity{
	private static final int SAVEACCOUT = 0;
	/**
	 * Posted for any non-200 reply; an exception posts nothing.
	 */
	private static final int SAVEERRO = 1;
	private TextView zhifubaonum;
	private String name;
	private TextView zfbusername;
	private EditText zfbnumnewedit;
	private EditText zfbnameedit;
	/**
	 * Set on the main thread by initData before the worker thread starts; toService sends them and
	 * the handler later shows them.
	 */
	private String editaccoutnum;
	private String editaccoutname;
	private String accout;
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SAVEACCOUT:
				// The labels take the values that were sent, not anything from the response body.
				zhifubaonum.setText(editaccoutnum);
				zfbusername.setText(editaccoutname);
			break;
			case SAVEERRO:
				Toast.makeText(getApplicationContext(), "操作失败，请重新再试一次", Toast.LENGTH_LONG).show();
			break;
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifubaobinding_after);
		// A missing extra gives null, and setText(null) then shows an empty label.
		accout = getIntent().getStringExtra("ALIPAYNUM");
		name = getIntent().getStringExtra("ALIPAYNAME");
		
		// initView must run first, because initData reads the EditTexts it looks up. The confirm
		// button runs initData, once the user has filled them.
		initView();
		findViewById(R.id.affirmbangdingafter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}
	
	private void initView() {
		zhifubaonum = (TextView) findViewById(R.id.zhifubaonum);
		zfbusername = (TextView) findViewById(R.id.zfbusername);
		zfbnumnewedit = (EditText) findViewById(R.id.zfbnumnewedit);
		zfbnameedit = (EditText) findViewById(R.id.zfbnameedit);
		
		zhifubaonum.setText(accout);
		zfbusername.setText(name);
	}
	
	private void initData() {
		editaccoutnum = zfbnumnewedit.getText().toString().trim();
		editaccoutname = zfbnameedit.getText().toString().trim();
		// An all-space name counts as empty after trimming; either failure gets the same toast.
		if(!TextUtils.isEmpty(editaccoutname) && checkString(editaccoutnum)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					toService();
				}
			}).start();
		}else{
			Toast.makeText(getApplicationContext(), "请输入正确的支付宝帐号",Toast.LENGTH_LONG).show();
		}
	}
	
	// 邮箱或手机号
	private boolean checkString(String s){
		return s.matches("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$|"
		+"^1(4[57]|3[0-9]|5([0-3]|[5-9])|7([0-1]|[6-8])|8[0-9])\\d{8}$");
	}

	private void toService() {
		String urlStr = URLConstants.addZFB(SPUtil.readString(getApplicationContext(),
				"uid","-1"));
		String cookie = SPUtil.readString(getApplicationContext(),
				"Cookies","-1");
		System.out.println("访问地址  "+ urlStr);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();  
		NameValuePair param1 = new BasicNameValuePair("key",
				SPUtil.readString(getApplicationContext(),
				"key","-1"));
		NameValuePair param2 = new BasicNameValuePair("userAliName",editaccoutname);
		NameValuePair param3 = new BasicNameValuePair("userAliAccount",editaccoutnum);
		params.add(param1);  
		params.add(param2);  
		params.add(param3);  
		try {
			//编码参数  
            HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");  
            //创建POST方法  
            HttpPost postMethod = new HttpPost(urlStr);
            // The allTalk header is Md5.MD5 of a fixed string joined with the day of the year,
            // Base64-encoded, so its value changes daily.
            String s = Md5.MD5("YOUR_ALLTALK_SALT"+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            s = new BASE64Encoder().encode(s.getBytes());
            postMethod.setHeader("allTalk", s);
            postMethod.setHeader("Cookie", cookie);
            postMethod.setEntity(entity);
            HttpResponse resp = client.execute(postMethod);
            System.out.println("sendConn----------------->"+resp.getStatusLine().getStatusCode());
            if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	 HttpEntity e = resp.getEntity(); 
            	 String json = EntityUtils.toString(e);
            	 System.out.println("MyDetail---json---"+json);
                 handler.obtainMessage(SAVEACCOUT,"").sendToTarget();
             }else{
            	 handler.obtainMessage(SAVEERRO,"").sendToTarget();
             }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZFBBindActivity_after");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZFBBindActivity_after");
		MobclickAgent.onPause(this);
		
	}
}
