/*
 * Exercises the discovery part of the app under Robolectric against the in-process BackendServer:
 * the main grid in four sort orders with paging and follow marks, search, the anchor page with
 * posts, likes, follows, blacklist and call dialogs, and the fans and following lists. Most checks
 * take what the UI shows and compare it with what the server returns for the same URL, posted with
 * the session key and uid saved at login. Other accounts act through keyOf and direct posts rather
 * than the UI. Failure cases switch the server off around a load, wait for background work, switch
 * it back on in a finally block, and then check that the next pull or scroll recovers.
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.RenQiGuanZhuActivity;
import com.zennonia.activity.RenqiGuanzhuSearchActivity;
import com.zennonia.activity.SayDetail;
import com.zennonia.activity.SearchActivity;
import com.zennonia.call.ChatRoom;
import com.zennonia.chat.ChatActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.pulltorefresh.PullToRefreshView;
import com.zennonia.ui.PullToZoomListView;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest {

	/**
	 * The session key stored at login; it is empty when nobody is logged in.
	 */
	static String key() {
		return SPUtil.readString(app(), "key", "");
	}

	static String uid() {
		return SPUtil.readString(app(), "uid", "");
	}

	/**
	 * Posts with the current session key and returns the data array that the UI is compared
	 * against.
	 */
	static JSONArray data(String url) throws Exception {
		return new JSONObject(post(url, "key", key())).getJSONArray("data");
	}

	/**
	 * Collects each entry's name in server order, so equality checks also check the order.
	 */
	static List<String> names(JSONArray a) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("name"));
		}
		return l;
	}

	static Fragment page(MainActivity main, int i) {
		// Tests then read the fragment's own view, so they rely on this being the fragment the
		// pager shows.
		return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.push_view_pager)).getAdapter()).getItem(i);
	}

	static AdapterView<?> grid(MainActivity main, int i) {
		return (AdapterView<?>) page(main, i).getView().findViewById(R.id.gridview);
	}

	/** The texts of one view id in each row of a list. */
	static List<String> rows(final AdapterView<?> list, int id) {
		List<String> l = new ArrayList<String>();
		// Each row is built fresh with no convertView; an unset adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return l;
	}

	static Callable<Boolean> count(final AdapterView<?> list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True only once an adapter is set and its count is exactly n, so it also waits
				// out a later page being appended.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}

	static View row(AdapterView<?> list, String name) throws Exception {
		// Waits for a full first page of 10 before looking the name up; a missing name gives index
		// -1 and fails in getView.
		until(count(list, 10));
		return list.getAdapter().getView(rows(list, R.id.HostName).indexOf(name), null, list);
	}

	/** Opens an anchor's page from the default grid by a tap on the head. */
	static AnchorDetailActivity openAnchor(MainActivity main, final String name) throws Exception {
		// The tap only starts the page, so it is built from the started intent and counts as
		// loaded once its name header shows the name.
		row(grid(main, 0), name).findViewById(R.id.circlepic).performClick();
		final AnchorDetailActivity a = Robolectric.buildActivity(AnchorDetailActivity.class, nextStarted(AnchorDetailActivity.class)).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(((TextView) a.findViewById(R.id.hostpagername)).getText().toString());
			}
		});
		return a;
	}

	static void search(Activity a, String word) {
		EditText e = (EditText) a.findViewById(R.id.edt_search);
		e.setText(word);
		// Fires the search action the keyboard's search key sends, which the screen reacts to
		// instead of typing.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static boolean follows(String name) throws Exception {
		// Only the first page of the user's follow list is checked.
		return names(data(URLConstants.lookingFollow(uid(), 1))).contains(name);
	}

	/** The names whose follow box is ticked. */
	static Set<String> marked(AdapterView<?> list) {
		// Builds every row fresh and keeps the host names whose follow box is checked.
		Set<String> l = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((CheckBox) v.findViewById(R.id.followbutton)).isChecked()) {
				l.add(((TextView) v.findViewById(R.id.HostName)).getText().toString());
			}
		}
		return l;
	}

	@Test
	public void browsesTheFourOrdersWithPagingAndFollowMarks() throws Exception {
		// The new account follows two hosts through the server before logging in, so the grids
		// must show those marks from their first load.
		String me = newAccount(), k = keyOf(me, PASSWORD);
		for (String host : new String[] { "13900000003", "13900000011" }) {
			post(URLConstants.addOrCancelFollowAnchor("" + BackendServer.idOf(me), "" + BackendServer.idOf(host), 0), "key", k);
		}
		MainActivity main = loginAs(me, PASSWORD);
		// Tab i selects pager page i and matches sort value i sent to the ranking request.
		int[] tabs = { R.id.tv_defaultSort, R.id.tv_fansSort, R.id.tv_gradeSort, R.id.tv_callSort };
		for (int i = 0; i < 4; i++) {
			click(main, tabs[i]);
			assertEquals(i, ((ViewPager) main.findViewById(R.id.push_view_pager)).getCurrentItem());
			AdapterView<?> g = grid(main, i);
			until(count(g, 10));
			// The first page of each order must match the server's page 1 for that sort, name for
			// name.
			assertEquals(names(data(URLConstants.examineOuTui(uid(), 1, "" + i))), rows(g, R.id.HostName));
			((PullToRefreshView.OnFooterRefreshListener) page(main, i)).onFooterRefresh((PullToRefreshView) page(main, i).getView()
					.findViewById(R.id.main_pull_refresh_view));
			// Triggering the footer refresh on the fragment appends page 2, so the count grows by
			// that page's length.
			until(count(g, 10 + data(URLConstants.examineOuTui(uid(), 2, "" + i)).length()));
			// Both followed hosts are marked in every order, whether they sit on page 1 or page 2.
			assertEquals(new HashSet<String>(Arrays.asList("主播小米", "主播十一")), marked(g));
		}
		AdapterView<?> grade = grid(main, 2);
		// In the grade order the eleventh row, on page 2, is a followed host, so tapping its box
		// unfollows him.
		assertEquals("主播十一", rows(grade, R.id.HostName).get(10));
		grade.getAdapter().getView(10, null, grade).findViewById(R.id.followbutton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !follows("主播十一");
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The ranking reply kept under followdata must then start with code 200.
				return SPUtil.readString(app(), "followdata", "").startsWith("{\"code\":200");
			}
		});
	}

	@Test
	public void followsFromTheGridAndKeepsTheMark() throws Exception {
		loginAs(newAccount(), PASSWORD);
		// A second main screen is built so its controller can pause and resume it around the
		// anchor page.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		row(grid(c.get(), 0), "主播九号").findViewById(R.id.followbutton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return follows("主播九号");
			}
		});
		// A freshly built row shows the new follow mark.
		assertTrue(((CheckBox) row(grid(c.get(), 0), "主播九号").findViewById(R.id.followbutton)).isChecked());
		AnchorDetailActivity a = openAnchor(c.get(), "主播九号");
		// The main screen is paused as the anchor page comes over it, so the unfollow happens
		// while it is in the background.
		c.pause();
		click(a, R.id.iv_isFollow);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !follows("主播九号");
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the stored changefollow0 flag to turn false before the main screen
				// resumes and is checked.
				return "false".equals(SPUtil.readString(app(), "changefollow0", ""));
			}
		});
		a.finish();
		c.resume();
		// After resuming, the grid row no longer shows the follow mark.
		assertFalse(((CheckBox) row(grid(c.get(), 0), "主播九号").findViewById(R.id.followbutton)).isChecked());
	}

	@Test
	public void refusesYourself() throws Exception {
		// Logged in as a preset host, following his own grid row must be refused with a toast.
		MainActivity main = loginAs("13900000002", "123456");
		row(grid(main, 0), "主播阿杰").findViewById(R.id.followbutton).performClick();
		until(toastIs("自己不能关注自己"));
		AnchorDetailActivity a = openAnchor(main, "主播小米");
		click(a, R.id.rl_call);
		until(dialogWith(R.id.nolinedialogexit));
		// The call dialog lists two hosts; whichever slot holds the logged-in host is the one
		// tapped, so the test does not depend on their order.
		int mine = "主播阿杰".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoghostname1)).getText().toString())
				? R.id.rl_anchorContainer1 : R.id.rl_anchorContainer2;
		ShadowDialog.getLatestDialog().findViewById(mine).performClick();
		until(toastIs("自己不能拨打自己的电话哦"));
	}

	@Test
	public void searchesAnchors() throws Exception {
		MainActivity main = loginAs(newAccount(), PASSWORD);
		click(main, R.id.rl_search);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, nextStarted(SearchActivity.class)).setup().get();
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.lv_searchAnchor);
		// Spaces alone count as an empty search.
		search(s, "  ");
		until(toastIs("搜索内容不能为空"));
		search(s, "主播小");
		until(count(list, 2));
		search(s, "没有这个人");
		until(toastIs("您搜索的人不存在"));
		// A search with no hits leaves no adapter, so the earlier two results are gone.
		assertEquals(null, list.getAdapter());
		search(s, "小雅");
		until(count(list, 1));
		View r = list.getAdapter().getView(0, null, list);
		r.findViewById(R.id.iv_follow).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return follows("主播小雅");
			}
		});
		// The first row view is passed back as convertView so the same view is bound again, and
		// its second tap takes the follow back.
		list.getAdapter().getView(0, r, list).findViewById(R.id.iv_follow).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !follows("主播小雅");
			}
		});
		r.performClick();
		// A tap on the row opens the anchor page with his id as an int extra.
		assertEquals(BackendServer.idOf("13900000001"), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
	}

	static String keyOf(String phone, String pwd) throws Exception {
		// Logs in through the server alone: the password is DES-encrypted with the phone, the cid
		// is empty, and the session key from the reply comes back.
		return new JSONObject(post(URLConstants.login(phone), "pass", DesIosAndAndroid.encryptDES(pwd, phone), "cid", "")).getString("key");
	}

	static View head(AnchorDetailActivity a, int id) {
		// The anchor page's head views sit in the zoom list's header container, not in the
		// activity's own layout.
		return ((PullToZoomListView) a.findViewById(R.id.pull_to_zoom_listview)).getHeaderContainer().findViewById(id);
	}

	static Callable<Boolean> dialogWith(final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Also requires the given view, which tells apart the different dialogs a call
				// button can open.
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		};
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	static JSONArray says(int owner, int page) throws Exception {
		// Posts for the given owner as the current user sees them, page by page, including whether
		// that user liked each one.
		return new JSONObject(post(URLConstants.myHome("" + owner, uid(), page), "key", key())).getJSONArray("say");
	}

	@Test
	public void showsTheAnchorPageWithPostsAndLikes() throws Exception {
		final int id = BackendServer.idOf("13900000004");
		String k = keyOf("13900000004", "123456");
		// Eleven posts give a full first page and a second page with more.
		for (int i = 0; i < 11; i++) {
			post(URLConstants.sendSay("" + id), "key", k, "content", "说说" + i);
		}
		AnchorDetailActivity a = openAnchor(loginAs(newAccount(), PASSWORD), "主播大鹏");
		assertEquals("吃遍天下", ((TextView) head(a, R.id.homepagersign)).getText().toString());
		assertEquals("美食家", ((TextView) head(a, R.id.homepagerradio)).getText().toString());
		final ListView list = (ListView) a.findViewById(R.id.pull_to_zoom_listview);
		// The count includes the list's header row, so 11 means the header plus a first page of
		// 10, and position 1 holds the first post of page 1.
		until(count(list, 11));
		// The server returns post content URL-encoded, so the shown text is encoded before the
		// comparison.
		assertEquals(says(id, 1).getJSONObject(0).getString("content"), java.net.URLEncoder.encode(
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_say)).getText().toString(), "UTF-8"));
		toBottom(list);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(count(list, 11 + says(id, 2).length()));
		// Each tap on the like button toggles isSupport on the server for the first post.
		list.getAdapter().getView(1, null, list).findViewById(R.id.dianzanorcancel).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return says(id, 1).getJSONObject(0).getString("isSupport").equals("true");
			}
		});
		list.getAdapter().getView(1, null, list).findViewById(R.id.dianzanorcancel).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return says(id, 1).getJSONObject(0).getString("isSupport").equals("false");
			}
		});
		// An item click at position 1 opens that post's detail with its sid and the owner id as a
		// string.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = nextStarted(SayDetail.class);
		assertEquals(says(id, 1).getJSONObject(0).getInt("sid"), detail.getIntExtra("sayid", -1));
		assertEquals("" + id, detail.getStringExtra("user_id"));
	}

	@Test
	public void followsAndBlacklistsOnTheAnchorPage() throws Exception {
		final AnchorDetailActivity a = openAnchor(loginAs(newAccount(), PASSWORD), "主播八号");
		for (final boolean on : new boolean[] { true, false }) {
			head(a, R.id.iv_isFollow).performClick();
			// the next tap sends what the page's handler has set once the reply came
			until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return follows("主播八号") == on && (Integer) ReflectionHelpers.getField(a, "addOrCancel") == (on ? 1 : 0);
				}
			});
		}
		for (final boolean on : new boolean[] { true, false }) {
			// The first pass blacklists the host, the second takes him off, each through its own
			// button and confirmation dialog.
			click(a, on ? R.id.anchor_follow : R.id.anchor_nofollow);
			until(dialogWith(R.id.rl_addToBlackList));
			assertEquals(on ? "确认加入黑名单?" : "确认移除黑名单?", dialogText(R.id.tv_addOrcancel));
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_addToBlackList).performClick();
			until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Waits for the server list, the button's visibility and the closed dialog
					// together.
					return names(data(URLConstants.checkBlackList(uid(), 1))).contains("主播八号") == on
							&& a.findViewById(R.id.anchor_nofollow).getVisibility() == (on ? View.VISIBLE : View.GONE)
							&& !ShadowDialog.getLatestDialog().isShowing();
				}
			});
			if (on) {
				// While blacklisted, a follow tap is refused with a toast and no follow is
				// recorded.
				head(a, R.id.iv_isFollow).performClick();
				until(toastIs("主播已被加入黑名单,请移除黑名单再关注"));
				assertFalse(follows("主播八号"));
			}
		}
	}

	@Test
	public void asksToCall() throws Exception {
		MainActivity main = loginAs(newAccount(), PASSWORD);
		AnchorDetailActivity a = openAnchor(main, "主播小雅");
		click(a, R.id.rl_call);
		until(dialogWith(R.id.iv_call));
		assertEquals("主播小雅", dialogText(R.id.tv_name));
		assertEquals("夜听电台", dialogText(R.id.tv_diantai));
		assertEquals("情感", dialogText(R.id.label3));
		assertEquals("资费标准 ：2元/分钟", dialogText(R.id.cost));
		assertEquals("在线时间：每天09:00-23:00", dialogText(R.id.tv_timeOnline));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_call).performClick();
		assertEquals("" + BackendServer.idOf("13900000001"), nextStarted(ChatRoom.class).getStringExtra("anchorId"));

		// This host's call tap opens a different dialog that lists his hours and two other hosts.
		a = openAnchor(main, "主播小米");
		click(a, R.id.rl_call);
		until(dialogWith(R.id.nolinedialogexit));
		assertEquals("在线时间:每周六,日", dialogText(R.id.tv_dayOnline));
		assertEquals("每天10:00-18:00", dialogText(R.id.tv_timeOnline));
		// The first entry of the card data from the server must be the first host in the dialog,
		// and tapping him opens his page.
		JSONObject card = new JSONObject(post(URLConstants.lookAnchorData(uid()), "key", key(), "id", "" + BackendServer.idOf("13900000003")));
		assertEquals(card.getJSONArray("data").getJSONObject(0).getString("rName"), dialogText(R.id.dialoghostname1));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_anchorContainer1).performClick();
		assertEquals(card.getJSONArray("data").getJSONObject(0).getInt("rId"), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));

		String caller = newAccount(), k = keyOf(caller, PASSWORD);
		int dp = BackendServer.idOf("13900000004");
		// A fresh caller calls this host first, so the call tap on his page shows the busy dialog.
		post(URLConstants.callAnchor("" + BackendServer.idOf(caller), "" + dp), "key", k);
		try {
			click(openAnchor(main, "主播大鹏"), R.id.rl_call);
			until(dialogWith(R.id.callingdialogexit));
			assertTrue(dialogText(R.id.dialoghostname3).length() > 0);
		} finally {
			// The hang-up in finally ends that call even when an assertion fails.
			post(URLConstants.guaDuan("" + BackendServer.idOf(caller), "" + dp, "0"), "key", k);
		}
	}

	@Test
	public void sendsAPrivateMessage() throws Exception {
		click(openAnchor(loginAs(newAccount(), PASSWORD), "主播阿杰"), R.id.rl_sendMsg);
		// The message button opens the chat with the host's id as the int extra anchorID.
		assertEquals(BackendServer.idOf("13900000002"), nextStarted(ChatActivity.class).getIntExtra("anchorID", -1));
	}

	@Test
	public void listsFansAndFollowingWithSearch() throws Exception {
		// Eleven new fans follow this host, so his fans list needs two pages.
		int ten = BackendServer.idOf("13900000010");
		String fan = null;
		for (int i = 0; i < 11; i++) {
			fan = newAccount();
			post(URLConstants.addOrCancelFollowAnchor("" + BackendServer.idOf(fan), "" + ten, 0), "key", keyOf(fan, PASSWORD));
		}
		// He also follows one preset host, so his following list holds exactly one entry.
		post(URLConstants.addOrCancelFollowAnchor("" + ten, "" + BackendServer.idOf("13900000001"), 0), "key", keyOf("13900000010", "123456"));
		AnchorDetailActivity a = openAnchor(loginAs(newAccount(), PASSWORD), "主播十号");
		for (int tab : new int[] { R.id.rl_renqi, R.id.rl_guanzhu }) {
			head(a, tab).performClick();
			Activity r = Robolectric.buildActivity(RenQiGuanZhuActivity.class, nextStarted(RenQiGuanZhuActivity.class)).setup().get();
			ListView list = (ListView) r.findViewById(R.id.detailslvrenqiguanzhu);
			boolean fans = tab == R.id.rl_renqi;
			assertEquals(fans ? "TA的人气" : "TA的关注", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());
			// The fans list shows its first page of 10; the following list shows its single entry.
			until(count(list, fans ? 10 : 1));
			list.getAdapter().getView(0, null, list).performClick();
			// The first row opens the page of the first entry the server lists for him.
			assertEquals(of(fans ? URLConstants.lookingRenQIList(uid(), 1) : URLConstants.lookingguanzhusearch(uid(), 1), ten).getJSONObject(0)
					.getInt("id"), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
			if (fans) {
				toBottom(list);
				View x = r.findViewById(R.id.renqiguanzhu_view);
				// A touch going down at y 500 and up at y 100 is the pull-up that loads the next
				// page of fans.
				x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
				x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				until(count(list, 10 + of(URLConstants.lookingRenQIList(uid(), 2), ten).length()));
			}
			click(r, R.id.rl_renqisearch);
			Activity s = Robolectric.buildActivity(RenqiGuanzhuSearchActivity.class, nextStarted(RenqiGuanzhuSearchActivity.class)).setup().get();
			search(s, "");
			until(toastIs("搜索内容不能为空"));
			search(s, "没有这个人");
			until(toastIs("您搜索的人不存在"));
			ListView found = (ListView) s.findViewById(R.id.lv_searchAnchor);
			String want = fans ? "新用户" + BackendServer.idOf(fan) : "主播小雅";
			// substring(3) drops the first three characters, so a fan is searched by the digits
			// after the fixed new-user prefix.
			search(s, want.substring(3));
			until(count(found, 1));
			assertEquals(want, rows(found, R.id.tv_name).get(0));
			found.getAdapter().getView(0, null, found).performClick();
			assertEquals(fans ? BackendServer.idOf(fan) : BackendServer.idOf("13900000001"),
					nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
		}
	}

	static void toBottom(ListView l) {
		// Scrolls a screen height at a time while the list can still go down, with 20 steps as a
		// bound.
		for (int i = 0; i < 20 && l.canScrollVertically(1); i++) {
			l.scrollListBy(l.getHeight());
		}
	}

	static JSONArray of(String url, int id) throws Exception {
		// Posts with the session key and the given id, and returns the data array.
		return new JSONObject(post(url, "key", key(), "id", "" + id)).getJSONArray("data");
	}

	static PullToRefreshView pull(MainActivity main, int i) {
		return (PullToRefreshView) page(main, i).getView().findViewById(R.id.main_pull_refresh_view);
	}

	/** A finger drawn down (dy > 0) or up the middle of a view. */
	static void drag(View v, float dy) {
		// Integer halves of the view's size; the finger moves halfway, then the full distance, 50
		// ms apart, before lifting.
		float x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void aFailedNextPageAddsNothingAndComesWithTheNextPull() throws Exception {
		MainActivity main = loginAs(newAccount(), PASSWORD);
		int[] tabs = { R.id.tv_defaultSort, R.id.tv_fansSort, R.id.tv_gradeSort, R.id.tv_callSort };
		for (int i = 0; i < 4; i++) {
			click(main, tabs[i]);
			AdapterView<?> g = grid(main, i);
			until(count(g, 10));
			// Only the footer load runs with the server off; workersDone lets it fail before the
			// server comes back.
			serverDown();
			try {
				((PullToRefreshView.OnFooterRefreshListener) page(main, i)).onFooterRefresh(pull(main, i));
				workersDone();
			} finally {
				serverUp();
			}
			// The failed page added no rows.
			assertEquals(10, g.getAdapter().getCount());
			((PullToRefreshView.OnFooterRefreshListener) page(main, i)).onFooterRefresh(pull(main, i));
			// The next pull asks for page 2 again and appends it.
			until(count(g, 10 + data(URLConstants.examineOuTui(uid(), 2, "" + i)).length()));
		}
	}

	@Test
	public void rankingsWhoseFirstPageFailedTakePulls() throws Exception {
		loginAs(newAccount(), PASSWORD);
		serverDown();
		try {
			// The main screen is built with the server off, so the first page of every order
			// fails.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			workersDone();
			for (int i = 0; i < 4; i++) {
				PullToRefreshView p = pull(main, i);
				// A drag down pulls the header out, and within two seconds it slides back to rest.
				drag(p, 400);
				assertTrue(p.getScrollY() < 0);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				assertEquals(0, p.getScrollY());
				drag(p, -400);
				// A drag up pulls the footer out; once the failed load finishes it is back at 0.
				assertTrue(p.getScrollY() > 0);
				workersDone();
				// the loading bar slides back
				assertEquals(0, p.getScrollY());
			}
			serverUp();
			// with the server back, a pull brings the first page, once
			for (int i = 0; i < 4; i++) {
				drag(pull(main, i), -400);
				workersDone();
				// With the server up, one pull up fills the grid with exactly page 1, not a page 2
				// or a repeat.
				assertEquals(names(data(URLConstants.examineOuTui(uid(), 1, "" + i))), rows(grid(main, i), R.id.HostName));
			}
		} finally {
			// serverUp runs again in finally, so a failure before the server returns still
			// restores it.
			serverUp();
		}
	}

	@Test
	public void searchRowReusedForASignedHostShowsHisStation() throws Exception {
		String plain = newAccount(), signed = newAccount(), x = newAccount();
		// Only one of the two new accounts is made a contracted host.
		BackendServer.contract(signed);
		String k = keyOf(x, PASSWORD);
		for (String f : new String[] { plain, signed })
			post(URLConstants.addOrCancelFollowAnchor("0", "" + BackendServer.idOf(f), 0), "key", k);
		loginAs(newAccount(), PASSWORD);
		Activity r = Robolectric.buildActivity(RenQiGuanZhuActivity.class,
				new Intent().putExtra("anchorid", "" + BackendServer.idOf(x)).putExtra("tag", "guanzhu")).setup().get();
		click(r, R.id.rl_renqisearch);
		Activity s = Robolectric.buildActivity(RenqiGuanzhuSearchActivity.class, nextStarted(RenqiGuanzhuSearchActivity.class)).setup().get();
		search(s, "新用户");
		ListView found = (ListView) s.findViewById(R.id.lv_searchAnchor);
		until(count(found, 2));
		// Row 0 is built fresh for the plain account and shows no station.
		View row = found.getAdapter().getView(0, null, found);
		assertEquals(View.GONE, row.findViewById(R.id.tv_diantai).getVisibility());
		// That same view is reused for the signed host, whose station and badge must then be
		// shown, so the adapter must set both visibilities on every bind.
		row = found.getAdapter().getView(1, row, found);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_diantai).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.renzheng).getVisibility());
	}

	/** Scrolls the anchor page's list to its end, as the user's fling stops there. */
	static void scrollEnd(ListView list) {
		toBottom(list);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void anchorPageOutlivesFailedLoads() throws Exception {
		// A contracted host with 11 posts, so the page has a full first page and a second page.
		String host = newAccount(), k = keyOf(host, PASSWORD);
		BackendServer.contract(host);
		for (int i = 0; i < 11; i++) {
			post(URLConstants.sendSay("" + BackendServer.idOf(host)), "key", k, "content", "说说" + i);
		}
		loginAs(newAccount(), PASSWORD);
		Intent in = new Intent(app(), AnchorDetailActivity.class).putExtra("anchorid", BackendServer.idOf(host));
		// the first page fails, then a scroll loads the first page, and the list shows it
		serverDown();
		AnchorDetailActivity a;
		try {
			// The page is built while the server is off, so its first load of posts fails.
			a = Robolectric.buildActivity(AnchorDetailActivity.class, in).setup().get();
			workersDone();
		} finally {
			serverUp();
		}
		scrollEnd((ListView) a.findViewById(R.id.pull_to_zoom_listview));
		workersDone();
		until(count((ListView) a.findViewById(R.id.pull_to_zoom_listview), 11));

		// a next page that fails adds nothing, and the next scroll asks for it again
		a = Robolectric.buildActivity(AnchorDetailActivity.class, in).setup().get();
		ListView list = (ListView) a.findViewById(R.id.pull_to_zoom_listview);
		until(count(list, 11));
		serverDown();
		try {
			scrollEnd(list);
			workersDone();
		} finally {
			serverUp();
		}
		// The failed next page added nothing: still the header plus 10 posts.
		assertEquals(11, list.getAdapter().getCount());
		scrollEnd(list);
		// The next scroll asks for page 2 again, bringing the eleventh post.
		until(count(list, 12));

		// a failed status request shows no dialog from the last reply
		click(a, R.id.rl_call);
		until(dialogWith(R.id.iv_call));
		Dialog d = ShadowDialog.getLatestDialog();
		// The first call dialog is closed before a second tap is made with the server off.
		d.findViewById(R.id.dialogexit).performClick();
		serverDown();
		try {
			click(a, R.id.rl_call);
			workersDone();
		} finally {
			serverUp();
		}
		// The failed status request must not reopen the dialog from the earlier reply.
		assertFalse(d.isShowing());
	}

	@Test
	public void eachAnchorPageKeepsItsOwnLikes() throws Exception {
		String one = newAccount(), two = newAccount();
		post(URLConstants.sendSay("" + BackendServer.idOf(one)), "key", keyOf(one, PASSWORD), "content", "一");
		post(URLConstants.sendSay("" + BackendServer.idOf(two)), "key", keyOf(two, PASSWORD), "content", "二");
		loginAs(newAccount(), PASSWORD);
		final int first = BackendServer.idOf(one);
		// The current user likes the first anchor's post through the server before his page opens.
		post(URLConstants.addZan(uid(), says(first, 1).getJSONObject(0).getInt("sid")), "key", key());
		ActivityController<AnchorDetailActivity> c = Robolectric.buildActivity(AnchorDetailActivity.class,
				new Intent().putExtra("anchorid", first)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.pull_to_zoom_listview);
		until(count(list, 2));
		// the other anchor's page opens over it, then the user comes back and takes the like back
		c.pause().stop();
		AnchorDetailActivity b = Robolectric.buildActivity(AnchorDetailActivity.class,
				new Intent().putExtra("anchorid", BackendServer.idOf(two))).setup().get();
		until(count((ListView) b.findViewById(R.id.pull_to_zoom_listview), 2));
		b.finish();
		// Back on the first page, the tap must undo the like on its own post, not act on the other
		// page's state.
		c.restart().start().resume();
		list.getAdapter().getView(1, null, list).findViewById(R.id.dianzanorcancel).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return says(first, 1).getJSONObject(0).getString("isSupport").equals("false");
			}
		});
	}

	@Test
	public void fansListOutlivesFailedLoads() throws Exception {
		String host = newAccount();
		// Eleven fans, so the fans list has a full first page and one more on page 2.
		for (int i = 0; i < 11; i++) {
			String fan = newAccount();
			post(URLConstants.addOrCancelFollowAnchor("" + BackendServer.idOf(fan), "" + BackendServer.idOf(host), 0), "key",
					keyOf(fan, PASSWORD));
		}
		loginAs(newAccount(), PASSWORD);
		Intent in = new Intent(app(), RenQiGuanZhuActivity.class).putExtra("tag", "renqi").putExtra("anchorid", "" + BackendServer.idOf(host));
		serverDown();
		Activity r;
		try {
			// The list is built with the server off, so its first page fails.
			r = Robolectric.buildActivity(RenQiGuanZhuActivity.class, in).setup().get();
			workersDone();
		} finally {
			serverUp();
		}
		// after a failed first page, pulling up loads the first page, then the next
		ListView list = (ListView) r.findViewById(R.id.detailslvrenqiguanzhu);
		pullUp(r, list);
		// The first pull-up after the failure loads page 1.
		until(count(list, 10));
		serverDown();
		try {
			pullUp(r, list);
			workersDone();
		} finally {
			serverUp();
		}
		// The page-2 pull-up failed and added nothing; the next pull-up asks again and brings the
		// eleventh fan.
		pullUp(r, list);
		until(count(list, 11));
	}

	static void pullUp(Activity r, ListView list) {
		// Scrolls to the end, then draws a finger up from y 500 to y 100 and lets 200 ms of clock
		// pass for the load to start.
		toBottom(list);
		View x = r.findViewById(R.id.renqiguanzhu_view);
		x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** With the keyboard open, a touch on the search screen's blank top edge hides it; returns whether it is still open. */
	static boolean keyboardAfterBlankTouch(Activity s) {
		// The keyboard is opened for the search field, then a touch at y 2 lands on the top edge
		// of the av_search view.
		InputMethodManager imm = (InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(s.findViewById(R.id.edt_search), 0);
		s.findViewById(R.id.av_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 2, 0));
		// The keyboard's visibility is read from the shadow input manager after that touch.
		return shadowOf(imm).isSoftInputVisible();
	}

	@Test
	public void searchHidesTheKeyboardOnABlankTouch() throws Exception {
		// The search screen is opened with no intent extras, and the blank touch must close the
		// keyboard.
		assertFalse(keyboardAfterBlankTouch(Robolectric.buildActivity(SearchActivity.class).setup().get()));
	}
}
