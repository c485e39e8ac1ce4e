/*
 * Lets the user write a short text post and send it to the server. initView wires the buttons and
 * a live counter of remaining characters. A tap on either publish button runs sendData, which
 * checks the trimmed length and starts a worker thread for sendSay. sendSay posts the text as a
 * form and, only on an HTTP 200 reply, posts FINISH to the handler, which closes the page with
 * RESULT_OK. onLayoutChange swaps which publish button is visible as the root layout's bottom edge
 * moves.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 发布说说
 */
public class WriteMoods extends Activity implements View.OnClickListener,View.OnLayoutChangeListener{
	private EditText writemoods;
	private ImageView iv_brand_back;
	private TextView show_remain_words;
	private ImageButton moodpublish;
	private ImageButton moodpublishdown;
	private static final int FINISH = 0 ;
	private LinearLayout moods_root;
	private int screenHeight = 0;
	private int keyHeight=0;
	/**
	 * Set by sendData on the main thread before the worker thread starts, then read by sendSay on
	 * that thread.
	 */
	private String content;
	
	/**
	 * Built while the activity is constructed, so it handles messages on the main thread even
	 * though sendSay posts them from a worker thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case FINISH:
				// Sets the stored flag "out_writemoods" and returns RESULT_OK with an empty intent
				// before finishing.
				SPUtil.writeBoolean(WriteMoods.this,"out_writemoods",true);
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writemoods);
		initView();
	}
	
	//初始化页面控件
	private void initView() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		header.setBackgroundColor(Color.rgb(253, 249, 234));
		moods_root = (LinearLayout) findViewById(R.id.moods_root);
		((TextView)findViewById(R.id.tv_brand_title)).setText("发布说说");
		writemoods = (EditText)findViewById(R.id.writemoods);
		show_remain_words = (TextView)findViewById(R.id.show_remain_words);
		iv_brand_back = (ImageView)findViewById(R.id.iv_brand_back);
		moodpublish = (ImageButton) findViewById(R.id.moodpublish);
		moodpublishdown = (ImageButton) findViewById(R.id.moodpublishdown);
		
		moodpublish.setOnClickListener(this);
		moodpublishdown.setOnClickListener(this);
		iv_brand_back.setOnClickListener(this);
		show_remain_words.setText("200");
		
		writemoods.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the untrimmed text, so spaces use up the 200 and the figure can go
				// negative: 205 characters shows -5.
				int num = writemoods.getText().toString().length();
				show_remain_words.setText((200-num)+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	//判断输入文字是否符合要求
	private void sendData() {
		// Trimming happens here but not in the counter, so 195 characters plus 10 trailing spaces
		// shows -5 yet passes. Empty or all-space text gets the second toast, and 1 to 200
		// characters start the upload.
		content = writemoods.getText().toString().trim();
		if(content.length() > 0){
			if(content.length() <= 200){
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendSay();
					}
				}).start();
			}else{
				Toast.makeText(getApplicationContext(), "说说字数必须小于200字", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "请输入说说内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WriteMoods");
		MobclickAgent.onResume(this);
		moods_root.addOnLayoutChangeListener(this);
	}
	
	//发送说说到服务器
	private void sendSay() {
		// Uid, cookie and key come from stored preferences, each "-1" when absent.
		String urlStr = URLConstants.sendSay(SPUtil.readString(this,"uid","-1"));
		String cookie = SPUtil.readString(WriteMoods.this, "Cookies","-1");
		System.out.println("write访问地址  "+ urlStr);
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();  
		NameValuePair param1 = new BasicNameValuePair("key",SPUtil.readString(this,"key","-1"));
		NameValuePair param2 = new BasicNameValuePair("content",content);
		params.add(param1);  
		params.add(param2);  
		try {
			//编码参数  
            HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");  
            //创建POST方法  
            HttpPost postMethod = new HttpPost(urlStr);
            // The allTalk header is a fixed string joined with the day of the year (1 to 366),
            // passed through Md5.MD5 and then Base64-encoded, so its value changes from day to
            // day; on day 32 the input ends in "32".
            String s = Md5.MD5("YOUR_ALLTALK_SALT"+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            s = new BASE64Encoder().encode(s.getBytes());
            postMethod.setHeader("allTalk", s);
            postMethod.setHeader("Cookie", cookie);
            postMethod.setEntity(entity);
            HttpResponse resp = client.execute(postMethod);
            // Only a 200 reply closes the page. The body is read but not used, and any other
            // status or an I/O exception leaves the page open with no message.
            if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	 HttpEntity e = resp.getEntity(); 
            	 @SuppressWarnings("unused")
				String json = EntityUtils.toString(e);
            	 handler.obtainMessage(FINISH,"").sendToTarget();
            }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_brand_back:
			finish();
			break;
		case R.id.moodpublish:
			// Both publish buttons log the same event and send the same way; onLayoutChange
			// decides which one is visible.
			MobclickAgent.onEvent(this, "olreg_wo_fbss");
			sendData();
			break;
		case R.id.moodpublishdown:
			MobclickAgent.onEvent(this, "olreg_wo_fbss");
			sendData();
			break;
		}
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped, so a first layout with oldBottom 0 changes nothing. With
		// keyHeight 0, a bottom moving from 1800 to 1000 shows moodpublish and hides
		// moodpublishdown, and moving back reverses it.
		if(oldBottom != 0 && bottom!= 0 && oldBottom-bottom > keyHeight){
			moodpublishdown.setVisibility(View.INVISIBLE);
			moodpublish.setVisibility(View.VISIBLE);
		}else if(oldBottom !=0 && bottom!=0 && bottom-oldBottom > keyHeight){
			moodpublish.setVisibility(View.INVISIBLE);
			moodpublishdown.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WriteMoods");
		MobclickAgent.onPause(this);
		
	}
}
