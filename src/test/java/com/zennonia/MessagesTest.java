/*
 * Robolectric tests for the messages tab, the chat screen, the paged system-message list, the push
 * client id and the broadcasts that store chat partners. Chat traffic is fed in through
 * EMChatManager sendMessage and receive, and server data is set up through direct posts signed
 * with the key and uid the app keeps in preferences. System messages come from orders that are
 * confirmed with resultStatus 9000. With eleven such orders, the list holds 12 messages, of which
 * the first page shows 10. Rows are read through adapters, and waits use Callables polled by
 * until.
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.SysMessage;
import com.zennonia.chat.ChatActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

	static String pref(String name) {
		return SPUtil.readString(app(), name, "");
	}

	/**
	 * Chat user name of an account: "hx" followed by its server id.
	 */
	static String hx(String phone) {
		return "hx" + BackendServer.idOf(phone);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Polled by until; it holds only once the adapter exists and has exactly n items.
	 */
	static Callable<Boolean> count(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		};
	}

	static Callable<Boolean> shows(final TextView tv, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(tv.getText().toString());
			}
		};
	}

	/** The conversation row whose last message is the given text. */
	static View row(ListView lv, String message) {
		// Scans rows from 0 with no bound of its own, so the message must be in the list; the
		// match is built a second time to return it.
		for (int i = 0;; i++)
			if (message.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_message)))
				return lv.getAdapter().getView(i, null, lv);
	}

	/** The row shows the partner's name once the new-message receiver has asked the server. */
	static Callable<Boolean> named(final ListView lv, final String message, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(row(lv, message), R.id.tv_name));
			}
		};
	}

	static ListView openTab(MainActivity main) {
		click(main, R.id.main_home_rb);
		click(main, R.id.main_news_rb);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.lv_conversation);
	}

	@Test
	public void messagesTabListsConversationsAndOpensTheChat() throws Exception {
		MainActivity main = loginAs(newAccount(), PASSWORD);
		// One sent and one received message give two conversations; only the received one has an
		// unread count, 1.
		EMChatManager.getInstance().sendMessage(hx("13900000001"), "你好");
		EMChatManager.getInstance().receive(hx("13900000002"), "在吗");
		final ListView lv = openTab(main);
		assertEquals(2, lv.getAdapter().getCount());
		until(named(lv, "在吗", "主播阿杰"));
		assertEquals("1", text(row(lv, "在吗"), R.id.tv_unread));
		assertEquals(View.GONE, row(lv, "你好").findViewById(R.id.tv_unread).getVisibility());
		// The order of the two rows is not fixed, so the test finds the position of the 在吗 row
		// before clicking it.
		int i = "在吗".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_message)) ? 0 : 1;
		lv.performItemClick(row(lv, "在吗"), i, i);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
		assertEquals("主播阿杰", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		ListView msgs = (ListView) chat.findViewById(R.id.lv_chat);
		assertEquals("在吗", text(msgs.getAdapter().getView(0, null, msgs), R.id.tv_content));
		// Opening the chat marks its messages read.
		assertEquals(0, EMChatManager.getInstance().getConversation(hx("13900000002")).getUnreadMsgCount());
	}

	@Test
	public void chatsWithAnAnchorFromHisPage() throws Exception {
		MainActivity main = loginAs(newAccount(), PASSWORD);
		AnchorDetailActivity a = DiscoverTest.openAnchor(main, "主播小雅");
		click(a, R.id.rl_sendMsg);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup().get();
		until(shows((TextView) chat.findViewById(R.id.tv_title), "主播小雅"));
		click(chat, R.id.btn_send);
		// An empty input is refused with a toast and sends nothing.
		until(toastIs("发送内容不能为空哦"));
		type(chat, R.id.et_content, "你好");
		click(chat, R.id.btn_send);
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		assertEquals("你好", text(lv.getAdapter().getView(0, null, lv), R.id.tv_content));
		// A successful send clears the input field.
		assertEquals("", ((TextView) chat.findViewById(R.id.et_content)).getText().toString());
		EMChatManager.getInstance().receive(hx("13900000001"), "你好呀");
		until(count(lv, 2));
		assertEquals("你好呀", text(lv.getAdapter().getView(1, null, lv), R.id.tv_content));
		until(named(openTab(main), "你好呀", "主播小雅"));

		// A chat opened with anchorID 1 fails to load its info, shows the toast and finishes.
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("anchorID", 1)).setup().get();
		until(toastIs("获取聊天信息失败"));
		assertEquals(true, chat.isFinishing());
	}

	@Test
	public void systemMessagesRowAndPagedList() throws Exception {
		String phone = newAccount();
		loginAs(phone, PASSWORD);
		// Orders of 1 to 11 yuan, each confirmed as paid; together with 欢迎使用 that makes 12
		// messages.
		for (int i = 1; i <= 11; i++) {
			String order = new JSONObject(post(URLConstants.getOrder(pref("uid")), "key", pref("key"), "money", i + "")).getString("orderId");
			post(URLConstants.checkServer(), "orderId", order, "resultStatus", "9000");
		}
		// Page 1 fetched straight from the server, to compare with what the main screen shows.
		JSONArray page1 = new JSONObject(post(URLConstants.msgCheck(pref("uid"), 0), "key", pref("key"), "startCount", "1")).getJSONArray("message");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// lastTime is set once the main screen has loaded the system messages.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pref("lastTime").length() > 0;
			}
		});
		click(main, R.id.main_news_rb);
		shadowOf(Looper.getMainLooper()).idle();
		// The main screen shows entry 9, the tenth and last one of page 1.
		assertEquals(page1.getJSONObject(9).getString("msg"), ((TextView) main.findViewById(R.id.tv_sysmsg)).getText().toString());
		assertEquals(page1.getJSONObject(9).getString("time"), ((TextView) main.findViewById(R.id.tv_systime)).getText().toString());
		click(main, R.id.rl_sysmsg);
		SysMessage s = Robolectric.buildActivity(SysMessage.class, nextStarted(SysMessage.class)).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.systemmsg);
		until(count(lv, 10));
		assertEquals("欢迎使用", text(lv.getAdapter().getView(0, null, lv), R.id.sysmsg_msg));
		((XRefreshView.XRefreshViewListener) ReflectionHelpers.getField(s.findViewById(R.id.sysmsgcontent_refresh), "listener")).onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		until(count((ListView) s.findViewById(R.id.systemmsg), 12));
		// Row 11 is the last order, 11 yuan, shown with two decimals.
		assertEquals("充值成功：11.00元", text(lv.getAdapter().getView(11, null, lv), R.id.sysmsg_msg));
	}

	@Test
	public void pushClientIdReachesTheServerAndReloginsSilently() throws Exception {
		String phone = newAccount();
		loginAs(phone, PASSWORD);
		final int id = BackendServer.idOf(phone);
		// the main screen's own uploads of the client id land first
		workersDone();
		// Clearing the id proves that the later match comes from initialize, not from the earlier
		// uploads.
		post(URLConstants.clearCID(pref("uid")), "key", pref("key"));
		assertEquals("", BackendServer.cid(id));
		PushManager.getInstance().initialize(app());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return PushManager.getInstance().getClientid(app()).equals(BackendServer.cid(id));
			}
		});
		final String old = pref("key");
		// The payload makes the app log in again and store a new key.
		PushManager.sendPayload(app(), "reflesh".getBytes());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !old.equals(pref("key"));
			}
		});
		// The new key is accepted with 200, while the replaced one gets 209.
		assertEquals(200, new JSONObject(post(URLConstants.msgCheck(pref("uid"), 0), "key", pref("key"))).getInt("code"));
		assertEquals(209, new JSONObject(post(URLConstants.msgCheck(pref("uid"), 0), "key", old)).getInt("code"));
	}

	@Test
	public void returnBroadcastsKeepEveryUser() throws Exception {
		// Two broadcasts for two users; the second must be added to the stored list, not replace
		// the first.
		app().sendBroadcast(new Intent("xiaoxi").putExtra("huichuan_id", "hx1").putExtra("huichuan_nick", "甲").putExtra("huichuan_url", "u1"));
		app().sendBroadcast(new Intent("xiaoxi").putExtra("huichuan_id", "hx2").putExtra("huichuan_nick", "乙").putExtra("huichuan_url", "u2"));
		shadowOf(Looper.getMainLooper()).idle();
		// Each user is stored as id-nick-url followed by a comma, in the order the broadcasts
		// arrive.
		assertEquals("hx1-甲-u1,hx2-乙-u2,", pref("baocun_user"));
	}

	/**
	 * Reads the private listener field of the refresh view so tests can call onRefresh and
	 * onLoadMore directly.
	 */
	static XRefreshView.XRefreshViewListener refresher(SysMessage s) {
		return (XRefreshView.XRefreshViewListener) ReflectionHelpers.getField(s.findViewById(R.id.sysmsgcontent_refresh), "listener");
	}

	@Test
	public void systemMessagesOutliveFailedLoadsAndKeepTheirPlace() throws Exception {
		loginAs(newAccount(), PASSWORD);
		for (int i = 1; i <= 11; i++) {
			String order = new JSONObject(post(URLConstants.getOrder(pref("uid")), "key", pref("key"), "money", i + "")).getString("orderId");
			post(URLConstants.checkServer(), "orderId", order, "resultStatus", "9000");
		}
		// nothing loads; pulling down and up leaves an empty list
		serverDown();
		try {
			SysMessage s = Robolectric.buildActivity(SysMessage.class).setup().get();
			refresher(s).onRefresh();
			refresher(s).onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			workersDone();
			// Neither the refresh nor the load-more adds a row while the server is down.
			assertEquals(0, ((ListView) s.findViewById(R.id.systemmsg)).getAdapter().getCount());
		} finally {
			serverUp();
		}
		// the next page is added below the rows the user has scrolled to
		SysMessage s = Robolectric.buildActivity(SysMessage.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.systemmsg);
		until(count(lv, 10));
		// a next page that fails is asked again by the next pull
		serverDown();
		try {
			refresher(s).onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			workersDone();
		} finally {
			serverUp();
		}
		// Scrolls down so the first visible position is above 0 before the next page comes in.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int first = lv.getFirstVisiblePosition();
		refresher(s).onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		until(count(lv, 12));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(first > 0);
		// The 2 added rows land below, and the first visible position stays where the user left
		// it.
		assertEquals(first, lv.getFirstVisiblePosition());
	}
}
