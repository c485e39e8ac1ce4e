/*
 * Fills rows of R.layout.follow_item from a list of FollowAnchorData, reusing rows through a
 * ViewHolder kept as the row tag. Picasso loads each avatar straight from the entry's URL and a
 * bundled drawable for the status icon. Three listeners per row act on the bound position: the
 * call area shows a toast or posts a what 2 call request with the anchor id to the owner's
 * Handler, the avatar opens AnchorDetailActivity with isConcern true, and a tap elsewhere on the
 * row opens that screen without the extra unless the entry is the user's own.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.domain.FollowAnchorData;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<FollowAnchorData> faList;
    private Handler mHandler;

    public FollowSearchAdapter(Context mContext, List<FollowAnchorData> faList, Handler mHandler) {
        this.mContext = mContext;
        this.faList = faList;
        this.mHandler = mHandler;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return faList != null ? faList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return faList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // pos is final so the listeners created below can capture it; each bind replaces the
        // previous listeners, so a recycled row acts for its current position.
        final int pos = position;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.follow_item, null);

            holder.iv_head = (CircleImageView) convertView.findViewById(R.id.follow_item_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_diantai);
            holder.rl_call = (RelativeLayout) convertView.findViewById(R.id.rl_call);
            holder.tv_lable = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Picasso fetches and caches the avatar; a new load into a reused ImageView replaces the
        // earlier request for that view.
        Picasso.with(mContext).load(faList.get(position).getUrl()).into(holder.iv_head);
        holder.tv_name.setText(faList.get(position).getName());
        holder.tv_address.setText(faList.get(position).getAuthor());
        holder.tv_lable.setText(faList.get(position).getSign());
        // Status 0 shows the offline icon, 1 the online icon, and any other value the busy icon.
        if (faList.get(pos).getOnlineStaus() == 0) {
            Picasso.with(mContext).load(R.drawable.noonline).into(holder.iv_call);
        } else if (faList.get(pos).getOnlineStaus() == 1) {
            Picasso.with(mContext).load(R.drawable.online).into(holder.iv_call);
        } else {
            Picasso.with(mContext).load(R.drawable.zhengzaicall).into(holder.iv_call);
        }

        holder.rl_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only status decides here: 1 posts a call request, while 0 and every value other
                // than 1 end in a toast.
                if (faList.get(pos).getOnlineStaus() == 0) {
                    Toast.makeText(mContext,
                            "当前主播不在线", Toast.LENGTH_SHORT).show();
                } else if (faList.get(pos).getOnlineStaus() == 1) {
                    Message msg = mHandler.obtainMessage();
                    int id = faList.get(pos).getId();
                    msg.arg1 = id;
                    msg.what = 2;
                    // what 2 marks a call request and arg1 the anchor id, e.g. an online entry
                    // with id 37 sends what=2, arg1=37.
                    mHandler.sendMessage(msg);
                } else {
                    Toast.makeText(mContext,
                            "当前主播正在通话中", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new  Intent (mContext, AnchorDetailActivity.class);
                intent.putExtra("anchorid", faList.get(pos).getId());
                intent.putExtra("isConcern", true);
                mContext.startActivity(intent);
            }
        });

        // A row tap opens the detail screen only for another user's entry; tapping your own entry
        // does nothing. A missing stored "id" reads as -1.
        convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps on the avatar and the call area are consumed by their own listeners, so
				// this one handles the rest of the row. Integer.parseInt throws
				// NumberFormatException if the stored id is not a number.
				int anchorid = faList.get(pos).getId();
				int myid = Integer.parseInt(SPUtil.readString(mContext, "id", "-1"));
				if(anchorid != myid) {
					// Unlike the avatar listener, this intent carries no isConcern extra.
					Intent intent = new Intent(mContext, AnchorDetailActivity.class);
					intent.putExtra("anchorid", anchorid);
					mContext.startActivity(intent);
				}

			}

        });
        notifyDataSetChanged();
        return convertView;
    }

    private class ViewHolder {
        private CircleImageView iv_head;
        private TextView tv_name;
        private TextView tv_address;
        private TextView tv_lable;
        private RelativeLayout rl_call;
        private ImageView iv_call;
    }
}
