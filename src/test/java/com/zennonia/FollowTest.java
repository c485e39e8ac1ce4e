/*
 * Robolectric tests that drive the follow tab, its search screen and the anchor call dialog
 * against a BackendServer. Each test first prepares accounts straight on the server, through
 * login, follow and call posts. Then start logs a new account into the app and waits until the
 * followed list is cached in preferences, and tab opens the follow list and waits for a given row
 * count. The fields main, lv and me are shared by the helpers: start sets main and me and tab sets
 * lv, so they must run before row, name, mark or drag. Server outages are always wrapped in
 * serverDown and serverUp with try/finally, so a failing step cannot leave the server down for
 * later steps.
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.FollowSearchActivity;
import com.zennonia.activity.LoginActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.adapter.AnchorAdapter;
import com.zennonia.call.ChatRoom;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.OuTuiData;
import com.zennonia.ui.PullToRefreshSwipeMenuListView;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FollowTest extends AppTest {

	/**
	 * Accounts these tests never create: the assertions expect them as 主播小雅, 主播阿杰 and 主播大鹏.
	 */
	private static final String XIAOYA = "13900000001", AJIE = "13900000002", DAPENG = "13900000004";
	/**
	 * Set by start; lv is set by tab, and me holds the phone of the account the app is logged in
	 * as.
	 */
	private MainActivity main;
	private PullToRefreshSwipeMenuListView lv;
	private String me;

	/**
	 * The server id as a decimal string, the form the URL builders and intent extras take here.
	 */
	private static String id(String phone) {
		return "" + BackendServer.idOf(phone);
	}

	/** Logs a phone account in as another device does; returns the session key. */
	private static String login(String phone) throws Exception {
		// Every login hands out a new key, and that replaces the session an earlier login of the
		// same phone held; replacedSessionGoesBackToLogin relies on this.
		return new JSONObject(post(URLConstants.login(phone), "pass", DesIosAndAndroid.encryptDES(PASSWORD, phone), "deviceSign", "t",
				"cid", "")).getString("key");
	}

	/**
	 * A logged-in account counts as online: followListShowsMarksPagesAndRefreshes expects the
	 * online mark for it.
	 */
	private static String online() throws Exception {
		String p = newAccount();
		login(p);
		return p;
	}

	/** Two new accounts in a call with each other; returns one of them. */
	private static String busy() throws Exception {
		// p calls the online q with p's own key, so p shows the in-call mark.
		String p = newAccount(), q = online();
		post(URLConstants.callAnchor(id(p), id(q)), "key", login(p));
		return p;
	}

	/** The follow list page 1 as the server now holds it for the app's session. */
	private String follows() throws Exception {
		// Uses the key the app stored, so the reply reflects the session the app is holding now.
		return post(URLConstants.lookingFollow(id(me), 1), "key", SPUtil.readString(app(), "key", ""));
	}

	/** A new account that follows the given accounts logs in through the app. */
	private void start(String... phones) throws Exception {
		// The follows are posted with a separate login before the app logs in, so the app's first
		// load already holds them; flag 0 adds a follow.
		me = newAccount();
		String key = login(me);
		for (String p : phones)
			post(URLConstants.addOrCancelFollowAnchor(id(me), id(p), 0), "key", key);
		main = loginAs(me, PASSWORD);
		// the discover grid caches the follow list once it has loaded
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SPUtil.readString(app(), "followdata", "").length() > 0;
			}
		});
	}

	private void openFollowTab(int shown, String... phones) throws Exception {
		start(phones);
		tab(shown);
	}

	/** Opens the follow tab and waits for its rows. */
	private void tab(int shown) throws Exception {
		// Idling the main looper runs the queued tab switch before lv is looked up.
		click(main, R.id.main_follow_rb);
		shadowOf(Looper.getMainLooper()).idle();
		lv = (PullToRefreshSwipeMenuListView) main.findViewById(R.id.lv_follow);
		until(rows(shown));
	}

	private Callable<Boolean> rows(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter counts one item before and one after the follow rows, which is why
				// row uses i + 1; for example, 10 follows give a count of 12.
				return lv.getAdapter().getCount() == n + 2;
			}
		};
	}

	private View row(int i) {
		// With a null convertView each call builds a fresh row, not the one on screen; clicks on
		// it still reach the adapter's listeners.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private String name(int i) {
		return ((TextView) row(i).findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * Returns the drawable resource that the row's status icon was decoded from.
	 */
	private int mark(int i) throws Exception {
		// Picasso is a static singleton: a fresh one for this test's loopers
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		final ImageView iv = (ImageView) row(i).findViewById(R.id.iv_call);
		// Each poll advances the clock 250 ms so the next batch can arrive before the drawable is
		// checked.
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Picasso hands results over in batches 200 ms apart
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				return iv.getDrawable() instanceof BitmapDrawable;
			}
		});
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/** The follow box of an anchor on the discover grid (the default order page). */
	private CheckBox followBox(String phone) {
		// Looks through the pager pages in order, skipping grids whose adapter is not an
		// AnchorAdapter; the loop has no bound of its own, so the phone must be on some page.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.push_view_pager);
		for (int p = 0;; p++) {
			GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.gridview);
			for (int i = 0; grid.getAdapter() instanceof AnchorAdapter && i < grid.getAdapter().getCount(); i++)
				if (((OuTuiData) grid.getAdapter().getItem(i)).getId() == BackendServer.idOf(phone))
					return (CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.followbutton);
		}
	}

	/**
	 * Sends down, a midpoint move, an end move and up over 150 ms, then advances 2 s so animations
	 * and posted loads finish. drag(100, 400, 100, 100) pulls up by 300 px to load the next page;
	 * drag(100, 10, 100, 410) pulls down from the top to refresh.
	 */
	private void drag(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Waits for the dialog that holds the view and returns it. */
	private static Dialog dialogWith(final int id) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The call dialog of 阿杰 (three days a week, 3 yuan, two labels), then the call screen. */
	private void callsAjie(boolean withCost) throws Exception {
		// The dialog's fields fill only after the server replies, so the test waits for the name
		// first.
		final Dialog d = dialogWith(R.id.iv_call);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "主播阿杰".equals(text(d, R.id.tv_name));
			}
		});
		// The search path passes false and does not check the cost line.
		if (withCost)
			assertEquals("资费标准 ：3元/分钟", text(d, R.id.cost));
		assertEquals("在线时间：   每周一,三,五", text(d, R.id.tv_dayOnline));
		assertEquals("每天19:00-23:30", text(d, R.id.tv_timeOnline));
		assertEquals("音乐", text(d, R.id.label1));
		assertEquals("游戏", text(d, R.id.label2));
		assertEquals(View.GONE, d.findViewById(R.id.label3).getVisibility());
		d.findViewById(R.id.iv_call).performClick();
		// The call screen gets the anchor id as a string plus a true call flag.
		Intent call = nextStarted(ChatRoom.class);
		assertEquals(id(AJIE), call.getStringExtra("anchorId"));
		assertTrue(call.getBooleanExtra("call", false));
	}

	@Test
	public void followListShowsMarksPagesAndRefreshes() throws Exception {
		// Index 0 is XIAOYA, 1 is online, 2 is offline, 3 is in a call, and 4 to 11 fill a second
		// page: 12 follows, of which page 1 shows 10.
		String[] f = new String[12];
		f[0] = XIAOYA;
		f[1] = online();
		f[2] = newAccount();
		f[3] = busy();
		for (int i = 4; i < 12; i++)
			f[i] = newAccount();
		openFollowTab(10, f);
		assertEquals("主播小雅", name(0));
		assertEquals(R.drawable.online, mark(1));
		assertEquals(R.drawable.noonline, mark(2));
		assertEquals(R.drawable.zhengzaicall, mark(3));
		// Reaching the last item lets the upward drag act as a load-more pull.
		while (lv.getLastVisiblePosition() < lv.getCount() - 1)
			lv.scrollListBy(200);
		// a pull whose page fails is asked again by the next pull
		serverDown();
		try {
			drag(100, 400, 100, 100);
			workersDone();
		} finally {
			serverUp();
		}
		// The retried pull appends the remaining 2 follows, giving 12 rows.
		drag(100, 400, 100, 100);
		until(rows(12));
		// unfollow 小雅 on the discover grid: the follow tab then shows the tip bar, and a refresh reloads page 1
		click(main, R.id.main_home_rb);
		followBox(XIAOYA).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !follows().contains("主播小雅");
			}
		});
		click(main, R.id.main_follow_rb);
		shadowOf(Looper.getMainLooper()).idle();
		View tip = main.findViewById(R.id.tl_tipCOntainer);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The downward drag refreshes only when the list sits at its very top, with the first
		// child's top at 0.
		while (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0)
			lv.scrollListBy(-200);
		drag(100, 10, 100, 410);
		// 11 follows remain, so the reloaded page 1 again holds 10 rows.
		until(rows(10));
		assertEquals(View.GONE, tip.getVisibility());
		assertNotEquals("主播小雅", name(0));
	}

	@Test
	public void swipeAndConfirmUnfollows() throws Exception {
		openFollowTab(2, DAPENG, newAccount());
		assertTrue(followBox(DAPENG).isChecked());
		// Child 0 is the extra leading item, so child 1 is the first follow row.
		ViewGroup first = (ViewGroup) lv.getChildAt(1);
		// The swipe runs from x 250 to x 50 along this row's vertical middle, opening its menu.
		float y = first.getTop() + first.getHeight() / 2;
		drag(250, y, 50, y);
		// The swipe menu is the row's second child, and its first item is the unfollow button.
		TextView unfollow = (TextView) ((ViewGroup) first.getChildAt(1)).getChildAt(0);
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		// The unfollow takes effect only after the confirm button of the dialog is clicked.
		dialogWith(R.id.rl_exitcertain).findViewById(R.id.rl_exitcertain).performClick();
		until(rows(1));
		assertNotEquals("主播大鹏", name(0));
		assertFalse(follows().contains("主播大鹏"));
		// back on the main screen later, the discover grid shows 大鹏 unfollowed
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(followBox(DAPENG).isChecked());
	}

	@Test
	public void callsAFollowedAnchorFromTheRow() throws Exception {
		openFollowTab(1, AJIE);
		row(0).findViewById(R.id.rl_call).performClick();
		callsAjie(true);
	}

	@Test
	public void callChecksSelfOfflineAndBusy() throws Exception {
		// Follows an offline account and a busy one.
		start(newAccount(), busy());
		// only the list cached by the main screen can hold one's own entry: the server refuses self-follows
		SPUtil.writeString(app(), "followdata", follows().replace("\"data\":[", "\"data\":[{\"author\":\"\",\"id\":" + id(me)
				+ ",\"name\":\"我\",\"onlineStaus\":1,\"sign\":\"\",\"url\":\"" + URLConstants.lookHead(id(me), "0") + "\"},"));
		// The follow list now holds 3 rows: the app's own account first, then the offline account,
		// then the busy one.
		tab(3);
		row(0).findViewById(R.id.rl_call).performClick();
		// The toast is checked without waiting, so each of the three refusals is shown right away
		// on the click.
		assertTrue(toastIs("自己不能打给自己哦").call());
		row(1).findViewById(R.id.rl_call).performClick();
		assertTrue(toastIs("当前主播不在线").call());
		row(2).findViewById(R.id.rl_call).performClick();
		assertTrue(toastIs("当前主播正在通话中").call());
	}

	@Test
	public void opensAnAnchorPageFromTheRowOrTheHead() throws Exception {
		openFollowTab(1, DAPENG);
		// Position 1 is the first follow row, after the extra leading item.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(BackendServer.idOf(DAPENG), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
		row(0).findViewById(R.id.follow_item_head).performClick();
		assertEquals(BackendServer.idOf(DAPENG), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
	}

	private FollowSearchActivity openSearch() throws Exception {
		openFollowTab(2, AJIE, DAPENG);
		((View) lv.getParent().getParent()).findViewById(R.id.rl_search).performClick();
		// Builds the search screen from the intent the tab started.
		return Robolectric.buildActivity(FollowSearchActivity.class, nextStarted(FollowSearchActivity.class)).setup().get();
	}

	private static void search(FollowSearchActivity s, String word) {
		// Types the word, then fires the keyboard's search action as the search key would.
		type(s, R.id.edt_search, word);
		((EditText) s.findViewById(R.id.edt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Searches the follows for 阿杰 and returns his row. */
	private static View searchAjie(FollowSearchActivity s) throws Exception {
		search(s, "阿杰");
		final ListView list = (ListView) s.findViewById(R.id.lv_searchAnchor);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// 阿杰 must be the only result, so the test waits for exactly one row.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void searchesMyFollowsThenOpensOrCallsAResult() throws Exception {
		FollowSearchActivity s = openSearch();
		View r = searchAjie(s);
		r.performClick();
		assertEquals(BackendServer.idOf(AJIE), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
		r.findViewById(R.id.follow_item_head).performClick();
		assertEquals(BackendServer.idOf(AJIE), nextStarted(AnchorDetailActivity.class).getIntExtra("anchorid", -1));
		r.findViewById(R.id.rl_call).performClick();
		callsAjie(false);
	}

	@Test
	public void searchChecksBlankAndNoResult() throws Exception {
		FollowSearchActivity s = openSearch();
		// Whitespace alone counts as blank, and is refused at once without waiting.
		search(s, "  ");
		assertTrue(toastIs("搜索内容不能为空").call());
		// 小雅 is not among this account's follows (AJIE and DAPENG), so only the server's reply
		// brings the second toast.
		search(s, "小雅");
		until(toastIs("您搜索的人不存在"));
	}

	@Test
	public void replacedSessionGoesBackToLogin() throws Exception {
		openFollowTab(1, AJIE);
		// Logging in again elsewhere replaces the app's key, so the next refresh gets the
		// other-login reply.
		login(me);
		drag(100, 10, 100, 410);
		until(toastIs("账号在别处登录，请重新登录"));
		nextStarted(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aCallDialogThatCannotLoadShowsNoEarlierAnchor() throws Exception {
		openFollowTab(2, AJIE, DAPENG);
		// The server's order of the two rows is not fixed, so the test looks up which row is 阿杰.
		int ajie = name(0).equals("主播阿杰") ? 0 : 1;
		row(ajie).findViewById(R.id.rl_call).performClick();
		final Dialog d = dialogWith(R.id.iv_call);
		until(() -> "主播阿杰".equals(text(d, R.id.tv_name)));
		// Closes 阿杰's dialog, then fails to load the other anchor; the old dialog must not come
		// back with 阿杰 in it.
		d.findViewById(R.id.dialogexit).performClick();
		serverDown();
		try {
			row(1 - ajie).findViewById(R.id.rl_call).performClick();
			workersDone();
		} finally {
			serverUp();
		}
		assertTrue(toastIs("暂时无法获取主播信息，请稍候重试").call());
		assertFalse(d.isShowing());
	}

	@Test
	public void aFollowListHolding209KeepsTheSession() throws Exception {
		String host = newAccount();
		// A sign holding the text 209, which is also the code the server returns for a replaced
		// key (see MessagesTest), must not end the session on refresh.
		post(URLConstants.updateSign("0"), "key", login(host), "userSign", "房间209");
		openFollowTab(1, host);
		drag(100, 10, 100, 410);
		workersDone();
		assertFalse(main.isFinishing());
		assertEquals("房间209", ((TextView) row(0).findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void searchCallCardShowsOnlyItsOwnReply() throws Exception {
		FollowSearchActivity s = openSearch();
		// Per DiscoverTest.keyboardAfterBlankTouch, the search screen reports false here.
		assertFalse(DiscoverTest.keyboardAfterBlankTouch(s));
		View r = searchAjie(s);
		// A call that fails first, then one that loads and is closed, then another failure: the
		// closed dialog must stay closed.
		serverDown();
		try {
			r.findViewById(R.id.rl_call).performClick();
			workersDone();
		} finally {
			serverUp();
		}
		r.findViewById(R.id.rl_call).performClick();
		final Dialog d = dialogWith(R.id.iv_call);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "主播阿杰".equals(text(d, R.id.tv_name));
			}
		});
		d.findViewById(R.id.dialogexit).performClick();
		serverDown();
		try {
			r.findViewById(R.id.rl_call).performClick();
			workersDone();
		} finally {
			serverUp();
		}
		assertFalse(d.isShowing());
	}
}
