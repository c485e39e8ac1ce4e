/*
 * Shows a static text page: the back button calls finish(), and readData loads the bundled asset
 * "xieyi" into the TextView.
 */
package com.zennonia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennonia.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class XieYiActivity extends Activity {

	private ImageView iv_back;
	private TextView tv_xieyi;
	FileReader fr = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xie_yi);
		
		iv_back = (ImageView) findViewById(R.id.iv_brand_back);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		readData();
	}

	//读取Assets中的文件  
    private void readData(){
   
		try {
			// A missing asset throws here; the exception is caught below and leaves the TextView
			// as the layout defines it.
			InputStream is = getAssets().open("xieyi");
			byte []buf = new byte[1024];
			int len = 0;
			// 先收集全部字节再解码，避免多字节字符在缓冲区边界被截断
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while((len = is.read(buf))!=-1){
				bos.write(buf, 0, len);
			}
			// new String decodes with the platform default charset, which on Android is UTF-8.
			tv_xieyi.setText(new String(bos.toByteArray()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fr!=null){
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
