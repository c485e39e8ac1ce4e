/*
 * Sends a name and an account string to the server, then opens GetCashActivity. On confirm,
 * sendToService trims both fields and requires a non-empty name and an account that isMobileNO or
 * isEmail accepts. It then runs toService on a new thread, which posts the stored key, the name
 * and the account as a form. Only on an HTTP 200 reply does toService post SAVEACCOUT to the
 * handler, which stores the account and moves on.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * 绑定支付宝页面
 */
public class ZFBBindActivity extends Activity implements View.OnClickListener{
	private static final int SAVEACCOUT = 0;
	private ImageView dark_iv_brand_back;
	private EditText zfbnumedit_before;
	private EditText zfbnameedit_before;
	private String zfbnum;
	private String zfbname;
	private String intentMoney = "";
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SAVEACCOUT:
				// Runs on the main thread after a 200 reply. It saves the account under
				// "accoutnum" and starts GetCashActivity with a "money" extra taken from the
				// "intentMoney" preference, defaulting to an empty string. It then closes this
				// page.
				SPUtil.writeString(ZFBBindActivity.this,"accoutnum",zfbnum);
				Intent intent = new Intent(ZFBBindActivity.this,GetCashActivity.class);
				intent.putExtra("money", SPUtil.readString(ZFBBindActivity.this, "intentMoney", ""));
				ZFBBindActivity.this.startActivity(intent);
				finish();
			break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifubaobinding);
		intentMoney = getIntent().getStringExtra("money");
		dark_iv_brand_back = (ImageView) findViewById(R.id.dark_iv_brand_back);
		TextView dark_tv_brand_title = (TextView) findViewById(R.id.dark_tv_brand_title);
		zfbnumedit_before = (EditText) findViewById(R.id.zfbnumeditbefore);
		zfbnameedit_before = (EditText) findViewById(R.id.zfbnameeditbefore);
		
		dark_tv_brand_title.setText("支付宝绑定");
		ImageButton affirmbangding_before = (ImageButton) findViewById(R.id.affirmbangdingbefore);
		
		affirmbangding_before.setOnClickListener(this);
		dark_iv_brand_back.setOnClickListener(this);
	}
	
	private void sendToService(){
		// Both inputs are trimmed, so an all-space name counts as empty and spaces around the
		// account do not break the match.
		zfbnum = zfbnumedit_before.getText().toString().trim();
		zfbname = zfbnameedit_before.getText().toString().trim();
		System.out.println("zfbnum---"+zfbnum);
		System.out.println("zfbname---"+zfbname);
		boolean empty = TextUtils.isEmpty(zfbname);
		System.out.println("empty---"+ empty);
		// These results are only printed; the decision below calls both checks again.
		boolean mobileNO = isMobileNO(zfbnum);
		boolean email = isEmail(zfbnum);
		System.out.println("mobileNO---"+mobileNO);
		System.out.println("email---"+email);
		// An empty name gets the last toast whatever the account holds; a name with an account
		// neither pattern accepts gets the format toast.
		if(!TextUtils.isEmpty(zfbname)){
			if(isMobileNO(zfbnum) || isEmail(zfbnum)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						toService();
					}
				}).start();
				System.out.println("11111111111111111111111111");
			}else{
				Toast.makeText(getApplicationContext(), "支付宝帐号格式不正确",Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "支付宝帐号不能为空",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Whole-string match of 11 digits: a 1, then 45 or 47, 30-39, 50-53 or 55-59, 70-71 or 76-78,
	 * or 80-89, then eight more digits. "13812345678" matches; "15412345678" fails because 54 is
	 * excluded, and 10 or 12 digits fail.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "^1(4[57]|3[0-9]|5([0-3]|[5-9])|7([0-1]|[6-8])|8[0-9])\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		// Each matches() call resets the matcher and matches again, so printing it first does not
		// change what is returned.
		System.out.println(m.matches() + "---");
		return m.matches();
	}
	
	public static boolean isEmail(String strEmail) {
		String strPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	private void toService(){
		String urlStr = URLConstants.addZFB(SPUtil.readString(getApplicationContext(),"uid","-1"));
		String cookie = SPUtil.readString(getApplicationContext(),"Cookies","-1");
		System.out.println("访问地址  "+ urlStr);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();  
		NameValuePair param1 = new BasicNameValuePair("key",SPUtil.readString(getApplicationContext(),"key","-1"));
		NameValuePair param2 = new BasicNameValuePair("userAliName",zfbname);
		NameValuePair param3 = new BasicNameValuePair("userAliAccount",zfbnum);
		params.add(param1);  
		params.add(param2);  
		params.add(param3);  
		try {
			//编码参数  
            HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");  
            //创建POST方法  
            HttpPost postMethod = new HttpPost(urlStr);
            // The allTalk header is Md5.MD5 of a fixed string joined with the day of the year,
            // Base64-encoded, so it changes from one day to the next.
            String s = Md5.MD5("YOUR_ALLTALK_SALT"+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            s = new BASE64Encoder().encode(s.getBytes());
            postMethod.setHeader("allTalk", s);
            postMethod.setHeader("Cookie", cookie);
            postMethod.setEntity(entity);
            HttpResponse resp = client.execute(postMethod);
            System.out.println("sendConn----------------->"+resp.getStatusLine().getStatusCode());
            // Other statuses and exceptions post nothing, so the page stays as it is with no
            // message.
            if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	 HttpEntity e = resp.getEntity(); 
            	 String json = EntityUtils.toString(e);
            	 System.out.println("MyDetail---json---"+json);
                 handler.obtainMessage(SAVEACCOUT,"").sendToTarget();
             }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dark_iv_brand_back:
			finish();
			break;
		case R.id.affirmbangdingbefore:
			sendToService();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZFBBindActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZFBBindActivity");
		MobclickAgent.onPause(this);
	}
}
