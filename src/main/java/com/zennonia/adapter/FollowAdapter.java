/*
 * Binds a list of FollowAnchorData to rows of R.layout.follow_item, reusing each inflated row
 * through a ViewHolder kept as its tag. The avatar comes from an AsyncImageLoader, name, author
 * and sign fill the text views, and Picasso sets a status icon. Tapping the call area shows a
 * toast or posts a call request to the owner's Handler, and tapping the avatar opens
 * AnchorDetailActivity for that row's anchor.
 */
package com.zennonia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.cache.AsyncImageLoader;
import com.zennonia.cache.ImageCacheManager;
import com.zennonia.domain.FollowAnchorData;
import com.zennonia.ui.CircleImageView;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowAdapter extends BaseAdapter {
	private Context mContext;
	private List<FollowAnchorData> faList;
	private Handler mHandler;
    private AsyncImageLoader imageLoader;

	public FollowAdapter(Context context,List<FollowAnchorData> faListData,Handler handler) {
		mContext = context;
		faList = faListData;
		this.mHandler = handler;
        ImageCacheManager IM = new ImageCacheManager(context);
        // Each adapter gets its own loader, backed by the memory cache and the placard file cache
        // of a new ImageCacheManager.
        imageLoader = new AsyncImageLoader(context, IM.getMemoryCache(), IM.getPlacardFileCache());
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return faList != null ? faList.size() : 0;
	}

	public Object getItem(int position) {
		return faList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final int pos = position;
		// A row is inflated only when no recycled view is offered; otherwise the holder stored as
		// its tag spares the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.follow_item, null);
			
			holder.iv_head = (CircleImageView) convertView.findViewById(R.id.follow_item_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_diantai);
			holder.tv_lable = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.rl_call = (RelativeLayout) convertView.findViewById(R.id.rl_call);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

        String imgUrl = faList.get(position).getUrl();
        holder.iv_head.setTag(imgUrl);
        // When loadBitmap returns null, the bg drawable is shown instead, so a recycled row does
        // not keep the previous row's picture.
        Bitmap imgbitmap = imageLoader.loadBitmap(holder.iv_head, imgUrl, true);
        if (imgbitmap == null)
            holder.iv_head.setImageResource(R.drawable.bg);
        else
            holder.iv_head.setImageBitmap(imgbitmap);

        holder.tv_name.setText(faList.get(position).getName());
		holder.tv_address.setText(faList.get(position).getAuthor());
		holder.tv_lable.setText(faList.get(position).getSign());
		// Status 0 picks the offline icon, 1 the online icon and any other value the busy icon;
		// the call listener below branches on the same three cases.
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
				int anchorid = faList.get(pos).getId();
				// A missing stored "id" reads as -1, which matches no anchor.
				int myid = Integer.parseInt(SPUtil.readString(mContext, "id", "-1"));
				// Tapping your own entry only shows a toast, so no call request is posted for
				// yourself.
				if(anchorid == myid) {
					Toast.makeText(mContext,
							"自己不能打给自己哦", Toast.LENGTH_SHORT).show();
				}else{
					if (faList.get(pos).getOnlineStaus() == 0) {
						Toast.makeText(mContext,
								"当前主播不在线", Toast.LENGTH_SHORT).show();
					} else if (faList.get(pos).getOnlineStaus() == 1) {
						// Only status 1 reaches the handler: what 2 marks a call request and arg1
						// carries the anchor id, e.g. id 37 sends what=2, arg1=37.
						Message msg = mHandler.obtainMessage();
						int id = faList.get(pos).getId();
						msg.arg1 = id;
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(mContext,
								"当前主播正在通话中", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the anchor id and isConcern set to true.
				Intent intent = new  Intent (mContext, AnchorDetailActivity.class);
				intent.putExtra("anchorid", faList.get(pos).getId());
				intent.putExtra("isConcern", true);
				mContext.startActivity(intent);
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
		private LinearLayout ll;
	}

}
