/*
 * Fills the message page: a system-message row at the top and, below it, chat conversations sorted
 * newest first. refresh reloads both, from preferences and from the chat manager, each time the
 * fragment resumes or is shown again, and then tells the adapter to redraw. The adapter reads the
 * shared conversations list directly, so that list should only change on the main thread and be
 * followed by notifyDataSetChanged. A tap on the system row opens SysMessage; a tap on a
 * conversation goes to the listener set from outside.
 */
package com.zennonia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.squareup.picasso.Picasso;
import com.zennonia.R;
import com.zennonia.activity.SysMessage;
import com.zennonia.utils.CommonViewHolder;
import com.zennonia.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** 消息页：系统消息和聊天会话 */
public class EaseConversationListFragment extends Fragment {

	/**
	 * Callback for a tapped conversation; until the host sets one, taps on conversations do
	 * nothing.
	 */
	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	private EaseConversationListItemClickListener listItemClickListener;
	/**
	 * Changed only by refresh; the adapter and the item click both index into it by list position.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private TextView tv_sysmsg, tv_systime;
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return conversations.size();
		}

		public Object getItem(int position) {
			return conversations.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CommonViewHolder vh = CommonViewHolder.getCommonViewHolder(convertView, getActivity(),
					R.layout.item_conversation);
			EMConversation conversation = conversations.get(position);
			String name = conversation.getUserName();
			String avatar = null;
			// Nickname and avatar come from the profile provider when one is set and knows the
			// user; otherwise the raw chat user name is shown, avatar stays null, and Picasso
			// falls back to the placeholder.
			EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
			EaseUser user = provider == null ? null : provider.getUser(name, position);
			if (user != null) {
				avatar = user.getAvatar();
				if (user.getNick() != null)
					name = user.getNick();
			}
			vh.getView(R.id.tv_name, TextView.class).setText(name);
			vh.getView(R.id.tv_message, TextView.class).setText(conversation.getLastMessage().getText());
			// Formats the last message's millisecond timestamp as two-digit month, day, hour and
			// minute, in the device's default zone.
			vh.getView(R.id.tv_time, TextView.class).setText(
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(conversation.getLastMessage().getMsgTime())));
			int unread = conversation.getUnreadMsgCount();
			TextView tv_unread = vh.getView(R.id.tv_unread);
			tv_unread.setText(unread + "");
			// The text is set even at zero, so a reused row never keeps an old count; the badge is
			// simply hidden when nothing is unread.
			tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			Picasso.with(getActivity()).load(avatar).placeholder(R.drawable.defaulthead)
					.into(vh.getView(R.id.iv_head, ImageView.class));
			return vh.convertView;
		}
	};

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		listItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		tv_sysmsg = (TextView) view.findViewById(R.id.tv_sysmsg);
		tv_systime = (TextView) view.findViewById(R.id.tv_systime);
		view.findViewById(R.id.rl_sysmsg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SysMessage.class));
			}
		});
		ListView lv = (ListView) view.findViewById(R.id.lv_conversation);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// No header view is added to this list, so the click position indexes
				// conversations directly.
				if (listItemClickListener != null)
					listItemClickListener.onListItemClicked(conversations.get(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so new chats and the latest system text
		// appear.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing a fragment does not call onResume, so the list is also reloaded here
		// when the fragment becomes visible.
		if (!hidden)
			refresh();
	}

	private void refresh() {
		// The system row shows the last message and time saved under these preference keys, and
		// blanks when none were stored; the text views exist only after onCreateView.
		tv_sysmsg.setText(SPUtil.readString(getActivity(), "lastMessage", ""));
		tv_systime.setText(SPUtil.readString(getActivity(), "lastTime", ""));
		conversations.clear();
		// Conversations without a last message are skipped, because both the sort and the row
		// binding dereference it.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values())
			if (conversation.getLastMessage() != null)
				conversations.add(conversation);
		Collections.sort(conversations, new Comparator<EMConversation>() {
			public int compare(EMConversation a, EMConversation b) {
				// Compares b with a, so larger timestamps come first: a conversation at 2000 sorts
				// before one at 1000.
				return Long.valueOf(b.getLastMessage().getMsgTime()).compareTo(a.getLastMessage().getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}
}
