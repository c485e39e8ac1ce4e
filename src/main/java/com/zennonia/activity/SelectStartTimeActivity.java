/*
 * A bottom-sheet picker for hour and minute, built from two wheels. The constructor inflates it
 * once into the given container, and later it is shown or hidden by toggling visibility with the
 * animations from AnimBackView. The constructor fills the label arrays before setUpData hands them
 * to the wheel adapters. Each wheel change records the selected labels. Confirm passes them to
 * HourSelectCallBack and then hides the picker, while cancel or a tap on the empty area only hides
 * it.
 */
package com.zennonia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.inter.HourSelectCallBack;
import com.zennonia.util.wheel.widget.OnWheelChangedListener;
import com.zennonia.util.wheel.widget.WheelView;
import com.zennonia.wheel.activity.AnimBackView;
import com.zennonia.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择开始时间（小时和分钟）的弹出视图
 *
 */
public class SelectStartTimeActivity extends AnimBackView implements View.OnClickListener,OnWheelChangedListener {
	private LayoutInflater inflater;
	private Context context;
	private View singlePickerView;
	private LinearLayout bottomContent;
	private ViewGroup globalContainer;
	
	private WheelView hourSelect;
	private WheelView minSelect;
	
	/**
	 * Each label's index equals its value as two digits: hours[7] is "07" and hours[23] is "23".
	 */
	private String[] hours=new String[24];//默认的小时
	private String[] mins=new String[60];//默认的分钟
	
	private View emptyView;
	private TextView certain;
	private TextView cancel;
	private String currentHour,currentmin;
	
	private HourSelectCallBack widgetCallBack;
	public SelectStartTimeActivity(Context context,LayoutInflater inflater,ViewGroup globalContainer,HourSelectCallBack widgetCallBack ){
		// Zero-pads single digits: i=5 gives "05" and i=12 gives "12".
		for(int i=0;i<24;i++){
			if(i<10){
				hours[i]="0"+i;
			}else{
				hours[i]=i+"";
			}
		}
		// The bound i<=59 fills all 60 slots of mins.
		for(int i=0;i<=59;i++){
			if(i<10){
				mins[i]="0"+i;
			}else{
				mins[i]=i+"";
			}
		}
		this.context=context;
		this.inflater=inflater;
		this.globalContainer=globalContainer;
		this.widgetCallBack=widgetCallBack;
		// Order matters: listeners need the views from initView, and the adapters need the arrays
		// filled above.
		initView();
		setUpListener();
		setUpData();
	}
	private void initView(){
		// Inflated without a parent and added to globalContainer at once; show and hide later
		// change only its visibility.
		singlePickerView=inflater.inflate(R.layout.hour_select, null);
		hourSelect=(WheelView)singlePickerView.findViewById(R.id.wv_hourselect);
		minSelect=(WheelView)singlePickerView.findViewById(R.id.wv_minselect);
		certain=(TextView)singlePickerView.findViewById(R.id.txt_confirm1);
		cancel=(TextView)singlePickerView.findViewById(R.id.txt_cancel);
		emptyView=singlePickerView.findViewById(R.id.empty_view1);
		bottomContent=(LinearLayout) singlePickerView.findViewById(R.id.content_bottom1);
		globalContainer.addView(singlePickerView);
	
	}
	private void setUpListener() {
		hourSelect.addChangingListener(this);
		minSelect.addChangingListener(this);
		certain.setOnClickListener(this);
		cancel.setOnClickListener(this);
		emptyView.setOnClickListener(this);
	}
	private void setUpData() {
		hourSelect.setViewAdapter(new ArrayWheelAdapter<String>(context,hours));
		minSelect.setViewAdapter(new ArrayWheelAdapter<String>(context,mins));
		hourSelect.setVisibleItems(3);
		minSelect.setVisibleItems(3);
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads both wheels whichever one moved, so the recorded hour and minute stay a matching
		// pair.
		int hourPos=hourSelect.getCurrentItem();
		int minpos=minSelect.getCurrentItem();
		currentHour=hours[hourPos];
		currentmin=mins[minpos];
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_confirm1:
			
			if(widgetCallBack!=null){
			widgetCallBack.onItemCallBack(currentHour, currentmin);
			}
			// Hides even when no callback was given.
			hide();
			break;
		case R.id.txt_cancel:
		case R.id.empty_view1:
			hide();
			break;
		default:
			break;
		}
		
	}
	public void show(){
		// Moves the picker above the container's other children before it becomes visible and the
		// content slides in.
		singlePickerView.bringToFront();
		singlePickerView.setVisibility(View.VISIBLE);
			addInAnim(context,bottomContent);
		
	}
	public void hide(){
		// Only a visible picker plays the out animation, so a second hide does nothing.
		if(singlePickerView.getVisibility()==View.VISIBLE){
			singlePickerView.setVisibility(View.GONE);
			addOutAnim(context,bottomContent);
		}
	}
}
