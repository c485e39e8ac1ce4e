/*
 * Shows a list of dates, each with a checkbox. It keeps checked positions in a static map and
 * checked date strings in dayList, and reports dayList to a Handler. The constructor pre-checks
 * positions 0 to 6 from characters found in jtimeList's text. A click toggles the map, adds or
 * removes that date, sends dayList and redraws. getView also sends dayList on every row bind, so
 * the handler receives the current selection many times.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennonia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DateSelectAdapter extends BaseAdapter {
	
	private List<String> dateList;
	private List<String> jtimeList;
	/**
	 * Holds checked dates in the order they were added; every message carries this same list
	 * object.
	 */
	private List<String>  dayList=new ArrayList<String>();   //复选框选中状态的list
	private Context mComtext;
	private Handler mHandler;
	/**
	 * Static, so all instances and any caller of getIsSelected share one map; each constructor
	 * replaces it.
	 */
	private static HashMap<Integer,Boolean> isSelected ;//用来控制CheckBox的选中状况

	
	public DateSelectAdapter(Context context,List<String> dateList,List<String> jtimeList,Handler handler){
		this.mComtext=context;
		this.dateList=dateList;
		this.mHandler=handler;
		this.jtimeList=jtimeList;
		// The new map is filled for positions 0 to 6. Each of the seven characters below is tested
		// in turn against the whole of jtimeList.toString(). A match checks that position and
		// appends dateList's entry, so dateList needs seven items whenever any character matches.
		// For example, [周一, 周三] contains 一 and 三, which checks positions 1 and 3 and puts dateList
		// entries 1 and 3 in dayList.
		isSelected=new HashMap<Integer, Boolean>();
		//用来控制CheckBox的选中状况

		if(jtimeList.toString().contains("日")){
			getIsSelected().put(0,true);
			dayList.add(dateList.get(0));
		}else{
			getIsSelected().put(0,false);
		}
		if(jtimeList.toString().contains("一")){
			getIsSelected().put(1,true);
			dayList.add(dateList.get(1));
		}else{
			getIsSelected().put(1,false);
		}
		if(jtimeList.toString().contains("二")){
			getIsSelected().put(2,true);
			dayList.add(dateList.get(2));
		}else{
			getIsSelected().put(2,false);
		}
		if(jtimeList.toString().contains("三")){
			getIsSelected().put(3,true);
			dayList.add(dateList.get(3));
		}else{
			getIsSelected().put(3,false);
		}
		if(jtimeList.toString().contains("四")){
			getIsSelected().put(4,true);
			dayList.add(dateList.get(4));
		}else{
			getIsSelected().put(4,false);
		}
		if(jtimeList.toString().contains("五")){
			getIsSelected().put(5,true);
			dayList.add(dateList.get(5));
		}else{
			getIsSelected().put(5,false);
		}
		if(jtimeList.toString().contains("六")){
			getIsSelected().put(6,true);
			dayList.add(dateList.get(6));
		}else{
			getIsSelected().put(6,false);
		}
		
		System.out.println(isSelected);
	}
	
	
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map that all instances share.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DateSelectAdapter.isSelected = isSelected;
	}


	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			convertView=LayoutInflater.from(mComtext).inflate(R.layout.item_datelist, null);
			vh=new ViewHolder();
			vh.tv_date=(TextView)convertView.findViewById(R.id.tv_week);
			vh.cb_dateSelect=(CheckBox)convertView.findViewById(R.id.cb_dateSelect);
			
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
	
		// Sends the selection on every row bind, not only on clicks.
		sendMsg();
		vh.tv_date.setText(dateList.get(pos));
		/**
		 * 复选框点击事件
		 */
		vh.cb_dateSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles the entry for pos; entries exist only for positions 0 to 6. remove drops
				// the first equal string, so duplicate dates in dateList are removed one at a
				// time.
				if (isSelected.get(pos)) {
					isSelected.put(pos, false);
					setIsSelected(isSelected);
					  
					dayList.remove(dateList.get(pos));
					sendMsg();
					notifyDataSetChanged();
					  
				} else {
					isSelected.put(pos, true);
					setIsSelected(isSelected); 
					
					dayList.add(dateList.get(pos));
					sendMsg();
					notifyDataSetChanged();
					
				}
				
			}
		});
		// The background and checked state both come from the map on each bind, so a recycled row
		// shows this position's state.
		if (isSelected.get(pos)) {
			vh.cb_dateSelect.setBackgroundResource(R.drawable.dateselect);
		} else {
			vh.cb_dateSelect.setBackgroundResource(R.drawable.datenoselect);
		}
		vh.cb_dateSelect.setChecked((isSelected.get(pos)) ? true: false);
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tv_date;
		private CheckBox cb_dateSelect;
	}
	
	/**
	 * 把选中的日期发送给handler
	 */
	private void sendMsg() {
		// obtainMessage takes a pooled Message bound to this handler. what 0 marks a selection
		// update, and obj is the live dayList, not a copy.
		Message message = mHandler.obtainMessage();
		message.obj = dayList;
		message.what = 0;
		mHandler.sendMessage(message);
	}
}
