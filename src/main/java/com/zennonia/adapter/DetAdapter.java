/*
 * Binds a list that mixes four record types into rows of a time and one sentence built from the
 * record's fields. getView reuses the row holder, tests the object against SendRecord,
 * AcceptRecord, PayRecord and WithDrawRecord, and fills the row from the type that matches. The
 * variable parts of each sentence are tinted with SpannableString spans. An object of any other
 * type leaves whatever a recycled row last showed. setMergeList only swaps the list; update()
 * redraws.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennonia.R;
import com.zennonia.domain.AcceptRecord;
import com.zennonia.domain.PayRecord;
import com.zennonia.domain.SendRecord;
import com.zennonia.domain.WithDrawRecord;

import java.util.List;

public class DetAdapter extends BaseAdapter{
	
			private Context context;
			/**
			 * Holds objects of different types; getView chooses how to show each one by its
			 * runtime type.
			 */
			private List<Object> mergeList;
			
			public DetAdapter(Context context,List<Object> mergeList) {
				this.context = context;
				this.mergeList = mergeList;
			}
			
			public void update() {
				notifyDataSetChanged();
			}

			public List<Object> getMergeList() {
				return mergeList;
			}

			public void setMergeList(List<Object> mergeList) {
				this.mergeList = mergeList;
			}

			@Override
			public int getCount() {
				// A null list counts as empty.
				return mergeList == null ? 0 : mergeList.size();
			}

			@Override
			public Object getItem(int position) {
				return mergeList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				Object object = mergeList.get(position);
				
				//1取出条目上的控件，然后去设置相应的数据
				ViewHolder holder;
				if (convertView == null) {
					//先加载布局，再找组件
					convertView = View.inflate(context, R.layout.item_mydetail1, null);
					holder = new ViewHolder();
					holder.time = (TextView)convertView.findViewById(R.id.time);
					holder.detail = (TextView)convertView.findViewById(R.id.detail);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				//给条目 设置值
				if(object instanceof SendRecord){
					SendRecord objectJ = (SendRecord)object;
					
					holder.time.setText(objectJ.getSendCallDate());
					// The name is tinted from just after 叫 to the first 通, and the amount from
					// after 出 to the last 元. For example, name "A" gives "呼叫 A通话..." and tints "
					// A". A name that contains 通 ends the first tint inside the name.
					String str = "呼叫 "+objectJ.getSendName()+"通话共计 "+objectJ.getSendCallTime()+", 本次通话共支出 "+objectJ.getSendMoney()+" 元。";
					SpannableString sp = new SpannableString(str);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("叫")+1, str.indexOf("通"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("出")+1, str.lastIndexOf("元"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.detail.setText(sp);
				}
				if(object instanceof AcceptRecord){
					AcceptRecord objectJ = (AcceptRecord)object;
					holder.time.setText(objectJ.getAcceptCallDate());
					// Same scheme: the tint runs from after 听 to the first 通, so name "A" tints "
					// A ", and from after 入 to the last 元.
					String str = "接听 "+objectJ.getAcceptName()+" 通话时长 "+objectJ.getAcceptCallTime()+", 本次通话共收入 "+objectJ.getAcceptMoney()+" 元。";
					new SpannableStringBuilder(str);
					SpannableString sp = new SpannableString(str);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("听")+1, str.indexOf("通"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("入")+1, str.lastIndexOf("元"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.detail.setText(sp);
				}
				if(object instanceof PayRecord){
					PayRecord objectJ = (PayRecord)object;
					holder.time.setText(objectJ.getPayTime());
					// Tints the account between 户 and 向 and the amount between 值 and the first 元.
					// An account containing 向 or 元 moves those end points.
					String str = "您从账户 "+objectJ.getPayAccount()+"向偶聊充值 "+objectJ.getPayCount()+"元。";
					SpannableString sp = new SpannableString(str);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("户")+1, str.indexOf("向"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("值")+1, str.indexOf("元"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.detail.setText(sp);
					
				}
				if(object instanceof WithDrawRecord){
					WithDrawRecord objectJ = (WithDrawRecord)object;
					holder.time.setText(objectJ.getWithDarwTime());
					// Only the amount is tinted, from after 现 to the first 元.
					String str = "您从偶聊账户中提现"+objectJ.getWithDrawCount()+"元的申请已提交。";
					SpannableString sp = new SpannableString(str);
					sp.setSpan(new ForegroundColorSpan(Color.rgb(218, 128,128)), str.indexOf("现")+1, str.indexOf("元"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.detail.setText(sp);
					
				}
				
				notifyDataSetChanged(); // 更新数据
				return convertView;
			}

			/**
			 * Caches a row's two text views, stored in the row view's tag.
			 */
			public class ViewHolder {
				public TextView time;
				public TextView detail;
			}
}
