/*
 * Exercises the posts ("说说") features: the "my" tab's list with its header, paging, likes and
 * deletion, writing a post, and the post detail screen with likes, comments, replies and its own
 * paging. The fields main and lv hold the main screen and whichever zoom list a test is reading;
 * openMe sets lv, and one test points it at an anchor's page instead. In each list the adapter's
 * position 0 is a header, so rows(n) waits for n + 1 items and row(i) reads position i + 1. Posts
 * are created straight on the server with the session the app stored. The UI is then driven and
 * the server is read back through mine() and detail().
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.andview.refreshview.XRefreshView;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.MyDetail;
import com.zennonia.activity.RenQiGuanZhuActivity;
import com.zennonia.activity.SayDetail;
import com.zennonia.activity.WriteMoods;
import com.zennonia.constant.URLConstants;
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

import java.net.URLDecoder;
import java.time.Duration;

import backend.BackendServer;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class PostsTest extends AppTest {

	private MainActivity main;
	private PullToZoomListView lv;

	/**
	 * Logs a phone in on the server only and returns the new session key; the app's stored session
	 * is not changed.
	 */
	private static String key(String phone) throws Exception {
		return new JSONObject(post(URLConstants.login(phone), "pass", DesIosAndAndroid.encryptDES(PASSWORD, phone), "deviceSign", "t",
				"cid", "")).getString("key");
	}

	/** Posts texts as the logged-in user; returns the last post's id. */
	private static int say(String... texts) throws Exception {
		for (String t : texts)
			post(URLConstants.sendSay(SPUtil.readString(app(), "uid", "")), "key", SPUtil.readString(app(), "key", ""), "content", t);
		// The server lists a user's posts newest first, so the first entry of mine() is the post
		// just sent.
		return mine().getJSONObject(0).getInt("sid");
	}

	private static JSONObject detail(int sid, int page) throws Exception {
		return new JSONObject(post(URLConstants.sayDetail("0", sid, page), "key", SPUtil.readString(app(), "key", "")));
	}

	private void openMe(int n) throws Exception {
		click(main, R.id.main_my_rb);
		// Idling the main looper runs the tab switch before the list view is looked up, because
		// the list belongs to the tab's content.
		shadowOf(Looper.getMainLooper()).idle();
		lv = (PullToZoomListView) main.findViewById(R.id.hostshowmoods);
		rows(n);
	}

	private void rows(final int n) throws Exception {
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n + 1);
	}

	private View row(int i) {
		// getView with a null convertView builds a fresh row from the adapter's data, so checks
		// see the current data and not a recycled view.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The user comes back to the main screen from another one. */
	private void back() {
		// Pausing and resuming through the instrumentation runs the activity's own lifecycle
		// callbacks, which is where the main screen refreshes its list.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONArray mine() throws Exception {
		return new JSONObject(post(URLConstants.myHome(SPUtil.readString(app(), "uid", ""), "0", 1), "key", SPUtil.readString(app(), "key", "")))
				.getJSONArray("say");
	}

	/** Waits for the detail screen's delayed reload of its first page (10 comments). */
	private static void reload(final ListView c) throws Exception {
		later();
		until(() -> c.getAdapter().getCount() == 11);
	}

	/** Long-presses a comment row; returns the action sheet's panel. */
	private static ViewGroup longPress(ListView c, int position) {
		// The listener is called directly with a null view and with the position as id, so the
		// sheet it opens must not depend on the pressed row view.
		c.getOnItemLongClickListener().onItemLongClick(c, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_container);
	}

	private static void later() {
		// Advances the main looper's clock by three seconds, enough for delayed reloads to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in a new signed host that a new account follows; returns that fan's id. */
	private int hostWithFan() throws Exception {
		String host = newAccount(), fan = newAccount();
		// The signed host's key is fetched before loginAs, so the app's own login is the newest
		// session and stays valid.
		BackendServer.contract(host);
		post(URLConstants.addOrCancelFollowAnchor("0", "" + BackendServer.idOf(host), 0), "key", key(fan));
		post(URLConstants.updateSign("0"), "key", key(host), "userSign", "晚安");
		main = loginAs(host, PASSWORD);
		return BackendServer.idOf(fan);
	}

	@Test
	public void myPageShowsHostHeaderPagesAndLikes() throws Exception {
		hostWithFan();
		// Twelve posts fill the first page of ten and leave two for the next page, and sid is that
		// of "12", the newest.
		int sid = say("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
		openMe(10);
		final View head = lv.getAdapter().getView(0, null, lv);
		until(() -> text(head, R.id.hostshow_likenum).equals("1"));
		// The follow count is shown with a leading space.
		assertEquals(" 0", text(head, R.id.hostshow_follownum));
		assertEquals("晚安", text(head, R.id.homepager_sign));
		assertEquals("12", text(row(0), R.id.tv_say));
		head.findViewById(R.id.seedetail).performClick();
		nextStarted(MyDetail.class);

		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// onScroll with first visible 8, 3 visible and 11 in total puts the list at its bottom,
		// and the idle state then asks for the second page.
		scroll.onScroll(lv, 8, 3, 11);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(12);
		assertEquals("1", text(row(11), R.id.tv_say));

		row(0).findViewById(R.id.dianzanorcancel).performClick();
		// The like count on the row changes at once, before the server is asked; the server count
		// is then awaited.
		assertEquals("1", text(row(0), R.id.hostmoodlikenum));
		until(() -> detail(sid, 1).getInt("count") == 1);
		row(0).findViewById(R.id.dianzanorcancel).performClick();
		assertEquals("0", text(row(0), R.id.hostmoodlikenum));
		until(() -> detail(sid, 1).getInt("count") == 0);
	}

	@Test
	public void writePostChecksAndListsIt() throws Exception {
		main = loginAs(newAccount(), PASSWORD);
		openMe(0);
		// A user without a contract gets a header with no like count view.
		assertNull(lv.getAdapter().getView(0, null, lv).findViewById(R.id.hostshow_likenum));
		click(main, R.id.host_writemoods);
		WriteMoods w = Robolectric.buildActivity(WriteMoods.class, nextStarted(WriteMoods.class)).setup().get();
		click(w, R.id.moodpublish);
		until(toastIs("请输入说说内容"));
		// 201 copies of one character exceed the 200-character limit: the remaining-count view
		// shows 200 − 201 = −1, and publishing is refused.
		type(w, R.id.writemoods, new String(new char[201]).replace('\0', '字'));
		assertEquals("-1", ((TextView) w.findViewById(R.id.show_remain_words)).getText().toString());
		click(w, R.id.moodpublish);
		until(toastIs("说说字数必须小于200字"));
		type(w, R.id.writemoods, "今天天气好");
		// Five characters leave 200 − 5 = 195.
		assertEquals("195", ((TextView) w.findViewById(R.id.show_remain_words)).getText().toString());
		click(w, R.id.moodpublishdown);
		until(w::isFinishing);
		back();
		rows(1);
		assertEquals("今天天气好", text(row(0), R.id.tv_say));
	}

	@Test
	public void deleteMyPostFromPageAndDetail() throws Exception {
		main = loginAs(newAccount(), PASSWORD);
		say("一", "二", "三");
		openMe(3);
		row(0).findViewById(R.id.delete_say).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The back button in the delete dialog only closes it; the post stays until the confirm
		// button is used.
		clickIn(d, R.id.rl_delback);
		assertFalse(d.isShowing());
		row(0).findViewById(R.id.delete_say).performClick();
		clickIn(d, R.id.rl_delcertain);
		rows(2);
		assertEquals("二", text(row(0), R.id.tv_say));
		assertEquals(2, mine().length());

		// Item position 1 is the first post, because position 0 is the header.
		lv.performItemClick(row(0), 1, 0);
		SayDetail s = Robolectric.buildActivity(SayDetail.class, nextStarted(SayDetail.class)).setup().get();
		click(s, R.id.detaildelete);
		clickIn(ShadowDialog.getLatestDialog(), R.id.rl_delcertain);
		// Deleting from the detail screen finishes it, and the main list drops the post after
		// back() runs onResume.
		assertTrue(s.isFinishing());
		back();
		rows(1);
		assertEquals("一", text(row(0), R.id.tv_say));
		until(() -> mine().length() == 1);
	}

	@Test
	public void detailLikesCommentsRepliesAndCarriesCountsBack() throws Exception {
		String other = newAccount();
		main = loginAs(newAccount(), PASSWORD);
		int sid = say("我的说说");
		String k = key(other);
		// Eleven comments are one more than a detail page holds, so the eleventh is left for the
		// next page.
		for (int i = 0; i < 11; i++)
			post(URLConstants.comment("0", sid), "key", k, "commont", "评论" + i);
		// Six likes from six different new accounts set the like count that the toggling below
		// checks against.
		for (int i = 0; i < 6; i++)
			post(URLConstants.addZan("0", sid), "key", key(newAccount()));
		openMe(1);
		lv.performItemClick(row(0), 1, 0);
		SayDetail s = Robolectric.buildActivity(SayDetail.class, nextStarted(SayDetail.class)).setup().get();
		final ListView c = (ListView) s.findViewById(R.id.detailslvpinglun);
		until(() -> c.getAdapter() != null && c.getAdapter().getCount() == 11);
		View head = c.getAdapter().getView(0, null, c);
		assertEquals("我的说说", ((TextView) s.findViewById(R.id.detailmoods)).getText().toString());
		// The like grid shows five items for these six likers.
		assertEquals(5, ((GridView) s.findViewById(R.id.saygridview)).getAdapter().getCount());
		assertEquals("1", text(head, R.id.show_zan_num));
		assertEquals(View.VISIBLE, s.findViewById(R.id.detaildelete).getVisibility());

		// Each tap toggles the like and gives its toast: a like takes the count to 7, removing it
		// returns to 6. The screen's delayed reload is awaited each time so the next tap starts
		// from a loaded page.
		for (String t : new String[] { "已赞", "取消赞", "已赞" }) {
			click(s, R.id.popups_say);
			click(s, R.id.layout_zan);
			until(toastIs(t));
			final int n = t.equals("已赞") ? 7 : 6;
			assertEquals("" + n, text(head, R.id.detail_dianzannum));
			until(() -> detail(sid, 1).getInt("count") == n);
			reload(c);
		}

		click(s, R.id.sendcommont);
		until(toastIs("发送内容不能为空哦"));
		type(s, R.id.pinglun, "不错");
		click(s, R.id.sendcommont);
		// Sending adds the new comment to the list at once: 12 = header + 11 loaded comments, and
		// the server then counts 12 comments.
		until(() -> c.getAdapter().getCount() == 12);
		assertEquals(12, mine().getJSONObject(0).getInt("commontCount"));
		reload(c);
		XRefreshView r = (XRefreshView) s.findViewById(R.id.custom_view);
		c.setSelection(10);
		later();
		// The position is recorded after the scroll settles, so the comparison after the next page
		// shows whether appending moved the list.
		int first = c.getFirstVisiblePosition();
		// a pull whose page fails is asked again by the next pull; the list keeps its place
		serverDown();
		try {
			r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
			r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
			later();
			workersDone();
		} finally {
			serverUp();
		}
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		later();
		// 13 = header + all 12 comments, the failed pull having added none.
		until(() -> c.getAdapter().getCount() == 13);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(first > 0);
		assertEquals(first, c.getFirstVisiblePosition());
		assertEquals("不错", text(c.getAdapter().getView(12, null, c), R.id.comment_msg));

		// Child 0 of the long-press sheet starts a reply to that comment's author, and the sent
		// text is stored with a reply prefix naming that author.
		longPress(c, 1).getChildAt(0).performClick();
		type(s, R.id.pinglun, "谢谢");
		click(s, R.id.sendcommont);
		until(() -> c.getAdapter().getCount() == 14);
		assertEquals(13, mine().getJSONObject(0).getInt("commontCount"));
		assertEquals("回复@新用户" + BackendServer.idOf(other) + "：谢谢",
				URLDecoder.decode(detail(sid, 2).getJSONArray("data").getJSONObject(2).getString("replyCommont"), "UTF-8"));
		reload(c);
		// Child 1 of the sheet deletes the comment. The list had just reloaded to its first page
		// (11 items), so it drops to 10.
		longPress(c, 1).getChildAt(1).performClick();
		until(() -> c.getAdapter().getCount() == 10);
		until(() -> mine().getJSONObject(0).getInt("commontCount") == 12);

		click(s, R.id.dark_iv_brand_back);
		back();
		// Returning to the main screen must carry the detail screen's like and comment counts back
		// onto the row.
		assertEquals("7", text(row(0), R.id.hostmoodlikenum));
		assertEquals("12", text(row(0), R.id.hostmoodcommentnum));
	}

	@Test
	public void hostSeesFansAndFollowingToast() throws Exception {
		int fan = hostWithFan();
		openMe(0);
		View head = lv.getAdapter().getView(0, null, lv);
		// For a host, the follow entry only shows a toast, while the fans entry opens the fans
		// list.
		head.findViewById(R.id.ll_myguanzhu).performClick();
		until(toastIs("请到关注列表查看自己的关注哦！"));
		head.findViewById(R.id.ll_myrenqi).performClick();
		RenQiGuanZhuActivity r = Robolectric.buildActivity(RenQiGuanZhuActivity.class, nextStarted(RenQiGuanZhuActivity.class)).setup().get();
		final ListView l = (ListView) r.findViewById(R.id.detailslvrenqiguanzhu);
		until(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		assertEquals("新用户" + fan, text(l.getAdapter().getView(0, null, l), R.id.tv_name));
	}

	@Test
	public void commentIconsOpenTheDetailOfTheirRow() throws Exception {
		String host = newAccount();
		BackendServer.contract(host);
		main = loginAs(host, PASSWORD);
		say("a", "b");
		openMe(2);
		row(1).findViewById(R.id.hostmoodcommentnum).performClick();
		Intent i = nextStarted(SayDetail.class);
		// From the "my" tab, the row's comment icon opens the detail with the stored own id as
		// user_id and position 2, that is row index 1 + 1, so the delete button is shown.
		assertEquals(SPUtil.readString(app(), "id", ""), i.getStringExtra("user_id"));
		assertEquals(2, i.getIntExtra("position", 0));
		SayDetail s = Robolectric.buildActivity(SayDetail.class, i).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.detaildelete).getVisibility());

		// A second user opens the host's page; there the comment area opens the detail with the
		// host's id as user_id.
		loginAs(newAccount(), PASSWORD);
		ActivityController<AnchorDetailActivity> a = Robolectric.buildActivity(AnchorDetailActivity.class,
				new Intent().putExtra("anchorid", BackendServer.idOf(host))).setup();
		lv = (PullToZoomListView) a.get().findViewById(R.id.pull_to_zoom_listview);
		rows(2);
		row(1).findViewById(R.id.rl_comment).performClick();
		i = nextStarted(SayDetail.class);
		assertEquals("" + BackendServer.idOf(host), i.getStringExtra("user_id"));
		s = Robolectric.buildActivity(SayDetail.class, i).setup().get();
		click(s, R.id.popups_say);
		click(s, R.id.layout_zan);
		until(toastIs("已赞"));
		// Restarting the anchor screen reloads its posts. Only the liked row shows a number, and
		// the other row still shows its label.
		a.pause().stop().restart().start().resume();
		assertEquals("1", text(row(1), R.id.hostmoodlikenum));
		assertEquals("赞", text(row(0), R.id.hostmoodlikenum));
	}

	/** The list stops scrolling at its bottom. */
	private void bottom() {
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// One visible item out of one puts the list at its bottom, enough to ask for the next
		// page.
		scroll.onScroll(lv, 0, 1, 1);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myPageAddsNoPageTwiceWhenALoadFails() throws Exception {
		main = loginAs(newAccount(), PASSWORD);
		say("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
		// With the server down, both the first page and a bottom load fail, so the list has
		// nothing yet.
		serverDown();
		try {
			click(main, R.id.main_my_rb);
			workersDone();
			lv = (PullToZoomListView) main.findViewById(R.id.hostshowmoods);
			bottom();
			workersDone();
		} finally {
			serverUp();
		}
		bottom();
		workersDone();
		// pull down to refresh
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, 500, 0));
		// The first page loads ten posts.
		rows(10);
		serverDown();
		try {
			bottom();
			workersDone();
		} finally {
			serverUp();
		}
		// The failed bottom load added nothing: 11 is still header + ten posts, with no page
		// appended twice or skipped.
		assertEquals(11, lv.getAdapter().getCount());
		bottom();
		rows(12);
		assertEquals("1", text(row(11), R.id.tv_say));
	}

	@Test
	public void aUserSignedAfterLoginKeepsTheCommonHeader() throws Exception {
		String p = newAccount();
		main = loginAs(p, PASSWORD);
		// The contract is made on the server after the app logged in, and the header built by
		// openMe must be the ordinary one without a like count.
		BackendServer.contract(p);
		openMe(0);
		workersDone();
		assertNull(lv.getAdapter().getView(0, null, lv).findViewById(R.id.hostshow_likenum));
		back();
	}

	private static boolean liked(View row) {
		// The list marks a liked post by giving its like view a GradientDrawable background.
		return row.findViewById(R.id.dianzansay).getBackground() instanceof GradientDrawable;
	}

	@Test
	public void deletedPostsLeaveTheirLikeMarksToNoOtherRow() throws Exception {
		main = loginAs(newAccount(), PASSWORD);
		say("一", "二", "三", "四");
		// mine() is newest first, so index 3 of four is the oldest post, "一", and only that post
		// is liked.
		post(URLConstants.addZan("0", mine().getJSONObject(3).getInt("sid")), "key", SPUtil.readString(app(), "key", ""));
		openMe(4);
		assertTrue(liked(row(3)));
		row(1).findViewById(R.id.delete_say).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickIn(ShadowDialog.getLatestDialog(), R.id.rl_delcertain);
		rows(3);
		// After deleting "三", rows are 四, 二, 一. The like mark stays with "一", now at row 2, and
		// does not move onto "二" at row 1.
		assertEquals("一", text(row(2), R.id.tv_say));
		assertTrue(liked(row(2)));
		assertFalse(liked(row(1)));

		// Item position 2 is row(1), "二", because of the header.
		lv.performItemClick(row(1), 2, 0);
		SayDetail s = Robolectric.buildActivity(SayDetail.class, nextStarted(SayDetail.class)).setup().get();
		click(s, R.id.detaildelete);
		clickIn(ShadowDialog.getLatestDialog(), R.id.rl_delcertain);
		back();
		rows(2);
		assertEquals("一", text(row(1), R.id.tv_say));
		assertTrue(liked(row(1)));
	}

	@Test
	public void commentWithAColonNearItsStartIsListed() throws Exception {
		main = loginAs(newAccount(), PASSWORD);
		say("说说");
		openMe(1);
		lv.performItemClick(row(0), 1, 0);
		SayDetail s = Robolectric.buildActivity(SayDetail.class, nextStarted(SayDetail.class)).setup().get();
		final ListView c = (ListView) s.findViewById(R.id.detailslvpinglun);
		// The full-width colon appears in the second character, and the whole text must appear as
		// sent.
		type(s, R.id.pinglun, "好：的");
		click(s, R.id.sendcommont);
		until(() -> c.getAdapter() != null && c.getAdapter().getCount() == 2);
		assertEquals("好：的", text(c.getAdapter().getView(1, null, c), R.id.comment_msg));
	}

	@Test
	public void detailOutlivesAFailedLoadAndSendsOnATouch() throws Exception {
		main = loginAs(newAccount(), PASSWORD);
		int sid = say("说说");
		// The detail screen is started directly with the post's id and the stored own id, without
		// the list.
		Intent i = new Intent(app(), SayDetail.class).putExtra("sayid", sid).putExtra("user_id", SPUtil.readString(app(), "id", ""));
		SayDetail s;
		// nothing loads, and the like's reload fails too
		serverDown();
		try {
			s = Robolectric.buildActivity(SayDetail.class, i).setup().get();
			click(s, R.id.popups_say);
			click(s, R.id.layout_zan);
			until(toastIs("已赞"));
			later();
			workersDone();
		} finally {
			serverUp();
		}
		// a touch on the send button clicks it, with nothing focused, then while typing
		touch(s.findViewById(R.id.sendcommont));
		until(toastIs("发送内容不能为空哦"));
		EditText e = (EditText) s.findViewById(R.id.pinglun);
		e.requestFocus();
		// as on a device, the field typed in is the screen's focus
		shadowOf(s).setCurrentFocus(e);
		((InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(e, 0);
		e.setText("你好");
		touch(s.findViewById(R.id.sendcommont));
		final ListView c = (ListView) s.findViewById(R.id.detailslvpinglun);
		until(() -> c.getAdapter() != null && c.getAdapter().getCount() == 2);
		// The sent comment shows in the list, 2 = header + 1, and the server's comment count
		// becomes 1.
		until(() -> mine().getJSONObject(0).getInt("commontCount") == 1);
	}

	private static void touch(View v) {
		// Down and up at (5, 5), inside the view's bounds, with nothing between them, so the view
		// takes the pair as a click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
