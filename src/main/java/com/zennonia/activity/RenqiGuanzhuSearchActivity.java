/*
 * Searches the people followed under a given id. The keyboard's search action starts a worker
 * thread, which posts the typed word with a stored key, a cookie and a daily checksum header. The
 * reply body goes back to the main thread through msearchStr and message 0. loadDatas writes
 * msearchStr before it sends the message, so the handler reads the body of the latest reply.
 * parserData turns that body into a RenqiSearchEntity, and its list feeds
 * RenqiGuanzhuSearchAdapter. The style extra from the intent is inverted before it goes into the
 * request URL.
 */
package com.zennonia.activity;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.adapter.RenqiGuanzhuSearchAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.RenQiguanzhuSearchEntity;
import com.zennonia.domain.RenqiSearchEntity;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenqiGuanzhuSearchActivity extends Activity implements View.OnClickListener{

	private TextView tv_search;
	private EditText edt_search;
	private ListView lv_search;
	private RelativeLayout rl_back,av_search;
	/**
	 * Starts empty and is replaced by the parsed list each time a reply reaches the handler.
	 */
	private List<RenQiguanzhuSearchEntity> searchList=new ArrayList<RenQiguanzhuSearchEntity>();
	private RenqiGuanzhuSearchAdapter searchAdapter;
	private ImageView iv_back;
	/**
	 * Raw response body, written on the worker thread and read on the main thread by the handler.
	 */
	private String msearchStr;
	private RenqiSearchEntity renqi;
	private String id;
	/**
	 * Holds the inverted intent extra: 0 becomes 1, and anything else, including the default -1,
	 * becomes 0.
	 */
	private int style ;
	
	/**
	 * Built with the no-argument constructor during activity construction, so it binds to the main
	 * looper and handleMessage may touch views.
	 */
	private Handler mHandler=new Handler(){
	
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null result means the JSON failed to parse; the handler then leaves the list
				// view unchanged and shows no toast.
				renqi = parserData(msearchStr);
				if(renqi==null){
					break;
				}
				searchList=renqi.getList();
				// Tests the length of the list's printed form, not its size: an empty list prints
				// as "[]" (length 2) and takes the toast branch, while a non-empty list passes
				// only if its printed form reaches 10 characters.
				if(searchList.toString().length()>=10){
				searchAdapter=new RenqiGuanzhuSearchAdapter(RenqiGuanzhuSearchActivity.this, searchList);
				lv_search.setAdapter(searchAdapter);
				}else{
					Toast.makeText(RenqiGuanzhuSearchActivity.this, "\u60a8\u641c\u7d22\u7684\u4eba\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seaech);
		// Defaults to -1 when the extra is absent, and the branch below maps that to 0.
		style = getIntent().getIntExtra("style",-1);
		System.out.println(style);
		// Example: style 0 in the intent is sent as 1, while style 1, 2 or a missing extra is sent
		// as 0.
		if(style==0){
			style=1;
		}else{
			style=0;
		}
		System.out.println("after==="+style);
		// May be null when not supplied; loadDatas appends "" to it, so the form field then
		// carries the text null.
		id = getIntent().getStringExtra("id");
		initView();
		
	}
	private void initView() {
		tv_search=(TextView) findViewById(R.id.tv_search);
		edt_search=(EditText) findViewById(R.id.edt_search);
		lv_search=(ListView) findViewById(R.id.lv_searchAnchor);
		rl_back=(RelativeLayout) findViewById(R.id.rl_searchback);
		av_search=(RelativeLayout) findViewById(R.id.av_search);
	iv_back=(ImageView) findViewById(R.id.iv_search_back);
		tv_search.setOnClickListener(this);
		rl_back.setOnClickListener(this);
	
		// Touching the background area hides the keyboard, using the window token of the currently
		// focused view.
		av_search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				    
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key and IME_ACTION_SEARCH covers the keyboard's search
                // button; returning true consumes the event.
                if (
                            (actionId == EditorInfo.IME_NULL)
                            ||(actionId == EditorInfo.IME_ACTION_SEARCH)) 
                {
                    search();
                    return true;
                }
                return false;
            }
            
        });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_searchback:
			finish();
			break;
		// This button closes the screen just as back does; a search starts only from the keyboard
		// action.
		case R.id.tv_search:
			finish();
			break;
		default:
			break;
		}
		
	}
	private void search() {
        // Blank or whitespace-only input shows a toast instead of starting a request; the keyboard
        // is toggled in either case.
        if (TextUtils.isEmpty(edt_search.getText().toString().trim())) {
        	Toast.makeText(this, "\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
        } else {
    		// Each search starts its own thread with no cancellation, so overlapping replies each
    		// write msearchStr and post message 0.
    		new Thread (new Runnable() {
    
    	          @Override
    	          public void run() {
    	        	  
    	           loadDatas();

    	          } 
    	    }).start(); 
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context. INPUT_METHOD_SERVICE);
    	    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
	public void loadDatas() {
		 // Reads the key, uid and cookie from SPUtil with empty-string defaults, so a missing
		 // value is sent as an empty string.
		 String tempKey=SPUtil.readString(this, "key", "");
		 String uid=SPUtil.readString(this, "uid", "");		 
		 String cookie=SPUtil.readString(this, "Cookies", "");
		 // Only the first page of results is requested.
		 int page=1;
		// Reads the EditText again on the worker thread and trims it again, apart from the check
		// in search().
		String searchStr = edt_search.getText().toString().trim();
		if(searchStr!=""&&!searchStr.isEmpty()&&searchStr!=null){
			System.out.println("uid======="+uid);
			System.out.println("page========="+page);
			System.out.println("styke=========="+style);
			// The URL carries uid, page and the inverted style, while id and the search word go in
			// the POST body.
			String urlStr=URLConstants.lookingfollowsearch(uid, page,style);
			System.out.println(urlStr);
			HttpClient client=new DefaultHttpClient();
			List<NameValuePair> params=new LinkedList<NameValuePair>();
			 NameValuePair keyParam=new BasicNameValuePair("key",tempKey);
			 NameValuePair wordParam = new BasicNameValuePair("word", searchStr);
			 NameValuePair IdParam = new BasicNameValuePair("id", id+"");
			 params.add(keyParam);
			 params.add(wordParam);
			 params.add(IdParam);
			try {
				 // Form-encodes key, word and id as UTF-8 so non-ASCII search words keep their
				 // characters.
				 HttpEntity searchEntity=new UrlEncodedFormEntity(params,"UTF-8");
				 HttpPost postMethod=new HttpPost(urlStr);
				 // 校验头：盐值加当天在一年中的序号，MD5 后再 Base64
				 postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("HEADER_SALT_PLACEHOLDER" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
				
				 // Sends the stored cookie string unchanged as the Cookie header.
				 postMethod.setHeader("Cookie", cookie);
				 postMethod.setEntity(searchEntity);
				 HttpResponse resp=client.execute(postMethod);
				 System.out.println(resp.getStatusLine().getStatusCode());
				 // Only a 200 reply updates msearchStr and notifies the handler; any other status
				 // or an I/O exception is just printed, and the list stays as it was.
				 if (resp.getStatusLine().getStatusCode() == 200)
				 {
					 msearchStr = EntityUtils.toString(resp.getEntity());
					 mHandler.sendEmptyMessage(0);
				 }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}else{
			Toast.makeText(this, "\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
		}
	 }
	
	/**
	 * Static, with no effect on activity state: it builds a new list from the "data" array and
	 * wraps it with the "code" value. If any entry lacks a key or has the wrong type, the caught
	 * JSONException makes the whole result null rather than a partial list.
	 */
	public static  RenqiSearchEntity parserData(String entityStr) {
		RenqiSearchEntity entity = null;
		try {
			System.out.println("=========="+entityStr);
				JSONObject obj = new JSONObject(entityStr);
				// The code is stored but not checked, so a reply with any code and a valid data
				// array still yields entries.
				int code = obj.getInt("code");
				List<RenQiguanzhuSearchEntity> datas = new ArrayList<RenQiguanzhuSearchEntity>();
				
				JSONArray arr = obj.getJSONArray("data");
				for(int i=0; i<arr.length(); i++){
					JSONObject renqiIObj = arr.getJSONObject(i);
					String author = renqiIObj.getString("author");
					String contract = renqiIObj.getString("contract");
					int id = renqiIObj.getInt("id");
					String name = renqiIObj.getString("name");
					String sign = renqiIObj.getString("sign");
					String url = renqiIObj.getString("url");
					// The constructor takes the values in a different order from how they are
					// read: id comes second and contract fourth.
					RenQiguanzhuSearchEntity guanzhuEntity = new RenQiguanzhuSearchEntity(author,id,name,contract,sign,url);
					datas.add(guanzhuEntity);
				}
				entity = new RenqiSearchEntity(code, datas);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return entity;
	}
	 /**
	  * Analytics page tracking under the name SearchActivity, paired with the calls in onPause.
	  */
	 protected void onResume() {
			super.onResume();
		    MobclickAgent.onPageStart("SearchActivity");
		    MobclickAgent.onResume(this);
		}
		protected void onPause() {
			super.onPause();
		    MobclickAgent.onPageEnd("SearchActivity");
		    MobclickAgent.onPause(this);
		}
}
