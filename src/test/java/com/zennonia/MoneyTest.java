/*
 * Drives the wallet screens end to end against the in-process backend: the call-details pages,
 * top-up, binding and rebinding an Alipay account, and withdrawal. Most tests first build state
 * straight on the server, through calls such as topUp and a call opened and closed by URL. They
 * then reach MyDetail through open() and read its pager labels, centre figure and list rows.
 * Helpers pass the logged-in session key from SPUtil into server posts, so later posts use the
 * newest session. Server outages are always undone in a finally block, so a failed assertion
 * leaves the next test with a working server.
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zennonia.activity.Alipay;
import com.zennonia.activity.GetCashActivity;
import com.zennonia.activity.GetCash_after;
import com.zennonia.activity.HostSettingsActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.MyDetail;
import com.zennonia.activity.ZFBBindActivity;
import com.zennonia.activity.ZFBBindActivity_after;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTest {

	/**
	 * Phone of a host account the tests expect to exist already; it logs in with "123456" rather
	 * than PASSWORD, and its figures are read before a test changes them.
	 */
	static final String HOST = "13900000004";

	static String uid(String phone) {
		// Server-side URLs take the numeric user id as a string; concatenating with "" turns
		// BackendServer's id into that string.
		return "" + BackendServer.idOf(phone);
	}

	static String key() {
		// Reads the session key the app stored at its last login. After open() logs in through the
		// UI, this key rather than an earlier keyOf result is the one used for further posts.
		return SPUtil.readString(app(), "key", "");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T build(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so its views and any
		// loading started in those callbacks exist on return.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Credits an account without the payment screen by creating an order and reporting it back to
	 * checkServer as paid. Later balances rely on this: eleven calls with "1" give 11.00.
	 */
	static void topUp(String p, String k, String amount) throws Exception {
		String order = new JSONObject(post(URLConstants.getOrder(uid(p)), "key", k, "money", amount)).getString("orderId");
		post(URLConstants.checkServer(), "orderId", order, "resultStatus", "9000");
	}

	static JSONObject figures(String p, String k) throws Exception {
		// Reads the first page of the same detail figures MyDetail shows, so a test can note a
		// host's totals before it changes them.
		return new JSONObject(post(URLConstants.myDetail(uid(p), 1), "key", k, "startCount", "1"));
	}

	/** Main screen, "my" tab, then details (a host's header button, or settings for others). */
	static ActivityController<MyDetail> open(String phone, String pwd, boolean host) throws Exception {
		// Hosts and other users reach details through different buttons, so the boolean picks the
		// header button or the settings path. The tab's view is looked up only once it exists,
		// because the "my" tab builds its content after the click.
		MainActivity main = loginAs(phone, pwd);
		click(main, R.id.main_my_rb);
		int id = host ? R.id.seedetail : R.id.hostshow_settings;
		until(() -> main.findViewById(id) != null);
		click(main, id);
		if (!host)
			click(build(HostSettingsActivity.class, nextStarted(HostSettingsActivity.class)), R.id.host_setting_chakanmingxi);
		ActivityController<MyDetail> c = Robolectric.buildActivity(MyDetail.class, nextStarted(MyDetail.class)).setup();
		// The wait for the list adapter lets callers read rows straight away without waiting for
		// the first page themselves.
		until(() -> ((ListView) c.get().findViewById(R.id.mydetail_lv)).getAdapter() != null);
		return c;
	}

	static List<String> rows(MyDetail d) {
		ListView lv = (ListView) d.findViewById(R.id.mydetail_lv);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.detail)).getText().toString());
		return l;
	}

	static void page(MyDetail d, int n, String label, String figure) throws Exception {
		((ViewPager) d.findViewById(R.id.mydetail_pager)).setCurrentItem(n);
		assertEquals(label, text(d, R.id.mydetail_up));
		until(() -> figure.equals(text(d, R.id.mydetail_centre)));
	}

	static GetCashActivity cash(MyDetail d) throws Exception {
		click(d, R.id.custom_send);
		// The withdrawal screen is started by MyDetail, so its intent is taken from the
		// started-activity queue and built with the extras MyDetail put in.
		return build(GetCashActivity.class, nextStarted(GetCashActivity.class));
	}

	static GetCashActivity bind(GetCashActivity g, String account) throws Exception {
		click(g, R.id.accoutzhifubao);
		ZFBBindActivity z = build(ZFBBindActivity.class, nextStarted(ZFBBindActivity.class));
		type(z, R.id.zfbnameeditbefore, "张三");
		type(z, R.id.zfbnumeditbefore, account);
		click(z, R.id.affirmbangdingbefore);
		// On confirm, the bind screen starts a new GetCashActivity, and that new instance is
		// returned instead of the one passed in.
		return build(GetCashActivity.class, nextStarted(GetCashActivity.class));
	}

	@Test
	public void detailsShowTheFiguresOfTheCallsMade() throws Exception {
		// Host totals are read before the call so the expected host figures below can be the old
		// value plus this call's share.
		JSONObject h = figures(HOST, DiscoverTest.keyOf(HOST, "123456"));
		String p = newAccount(), k = DiscoverTest.keyOf(p, PASSWORD);
		// Eleven top-ups of 1.00 is one more than the 10 rows on a balance page, so a pull-up
		// later has an eleventh row to load.
		for (int i = 0; i < 11; i++)
			topUp(p, k, "1");
		JSONObject c = new JSONObject(post(URLConstants.callAnchor(uid(p), uid(HOST)), "key", k));
		post(URLConstants.runningCall(uid(p), "" + c.getInt("callId")), "key", k);
		// callInterval 65 is reported as a 65-second call: the row shows 01:05 and a cost of 4.00,
		// and the balance page shows 11.00 − 4.00 = 7.00.
		post(URLConstants.closeRoom(uid(p), "" + c.getInt("roomKey")), "key", k, "callInterval", "65");

		MyDetail d = open(p, PASSWORD, false).get();
		page(d, 0, "共计通话", "2.0");
		assertEquals("[呼叫 主播大鹏通话共计 01:05, 本次通话共支出 4.00 元。]", rows(d).toString());
		page(d, 1, "账户余额", "7.00");
		// Only the first page of ten balance rows is shown, and the newest top-up is first.
		assertEquals(10, rows(d).size());
		assertTrue(rows(d).get(0).endsWith("充值 1.00元。"));
		((ListView) d.findViewById(R.id.mydetail_lv)).setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		d.findViewById(R.id.vp_rfv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		d.findViewById(R.id.vp_rfv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		until(() -> rows(d).size() == 11);

		MyDetail hd = open(HOST, "123456", true).get();
		// Locale.US fixes the decimal point in the formatted figures; a default locale could
		// format 4.00 with a comma.
		page(hd, 0, "共计通话", "" + (h.getDouble("callTotal") + 2));
		page(hd, 1, "账户余额", String.format(Locale.US, "%.2f", h.getDouble("money") + 4));
		page(hd, 2, "累计收入", String.format(Locale.US, "%.2f", h.getDouble("earn") + 4));
	}

	@Test
	public void topUpEndsAtTheUnpaidAnswer() throws Exception {
		String p = newAccount();
		MyDetail d = open(p, PASSWORD, false).get();
		click(d, R.id.custom_edit);
		Alipay a = build(Alipay.class, nextStarted(Alipay.class));
		assertEquals("账户余额：0.00元", text(a, R.id.alipay_money));
		click(a, R.id.alipay_pay);
		until(toastIs("请输入正确的金额"));
		type(a, R.id.alipay_input, "20");
		click(a, R.id.alipay_pay);
		until(toastIs("支付未完成"));
		assertEquals("0.00", BackendServer.balance(BackendServer.idOf(p)));
		// PayTask.paid is static, so it is reset in finally; otherwise every later payment in the
		// test run would succeed.
		PayTask.paid = true;
		try {
			click(a, R.id.alipay_pay);
			until(toastIs("充值成功"));
		} finally {
			PayTask.paid = false;
		}
		assertEquals("20.00", BackendServer.balance(BackendServer.idOf(p)));
	}

	@Test
	public void bindsAnAlipayAccount() throws Exception {
		String p = newAccount();
		GetCashActivity g = cash(open(p, PASSWORD, false).get());
		// A fresh account has no bound account, so the withdrawal screen shows the bind prompt.
		assertEquals("点击绑定", text(g, R.id.clicktobind));
		click(g, R.id.accoutzhifubao);
		ZFBBindActivity z = build(ZFBBindActivity.class, nextStarted(ZFBBindActivity.class));
		click(z, R.id.affirmbangdingbefore);
		until(toastIs("支付宝帐号不能为空"));
		type(z, R.id.zfbnameeditbefore, "张三");
		// A name plus an account that is neither an email nor a phone number is refused; the tests
		// accept an email here and an 11-digit phone elsewhere.
		type(z, R.id.zfbnumeditbefore, "zhangsan");
		click(z, R.id.affirmbangdingbefore);
		until(toastIs("支付宝帐号格式不正确"));
		type(z, R.id.zfbnumeditbefore, "zs@example.com");
		click(z, R.id.affirmbangdingbefore);
		Intent i = nextStarted(GetCashActivity.class);
		// The binding screen passes the balance to the new withdrawal screen as a string extra,
		// 0.00 for a fresh account.
		assertEquals("0.00", i.getStringExtra("money"));
		assertEquals("zs@example.com", text(build(GetCashActivity.class, i), R.id.clicktobind));
		// After a successful binding the bind screen finishes itself, and the server's settings
		// hold both the account and the name.
		assertTrue(z.isFinishing());
		JSONObject s = new JSONObject(post(URLConstants.settingLook(uid(p)), "key", key()));
		assertEquals("zs@example.com 张三", s.getString("aliAccount") + " " + s.getString("aliName"));
	}

	@Test
	public void withdrawsToTheBoundAccount() throws Exception {
		String p = newAccount();
		topUp(p, DiscoverTest.keyOf(p, PASSWORD), "10");
		ActivityController<MyDetail> c = open(p, PASSWORD, false);
		GetCashActivity g = cash(c.get());
		assertEquals("10.00", text(g, R.id.accoutmoney));
		// Each pair is an entered amount and the toast it must give against a balance of 10.00.
		// 0.5 is under the 1.00 minimum, 10.5 is over the balance, 0 is refused, and 5 is valid
		// but nothing is bound yet.
		String[][] checks = { { "", "请输入正确的金额" }, { "0.5", "体现金额最少为1元" }, { "10.5", "请输入正确的金额" },
				{ "0", "请输入合适的金额" }, { "5", "请绑定支付宝账号" } };
		for (String[] t : checks) {
			type(g, R.id.accouttxputmoney, t[0]);
			click(g, R.id.tixianaffirm);
			until(toastIs(t[1]));
		}
		g = bind(g, "13812345678");
		type(g, R.id.accouttxputmoney, "4");
		click(g, R.id.tixianaffirm);
		assertEquals("13812345678", text(build(GetCash_after.class, nextStarted(GetCash_after.class)), R.id.tv_zhifubao));
		// Withdrawing 4 from 10.00 leaves 6.00, and the newest money record names the bound
		// account and the amount.
		assertEquals("6.00", BackendServer.balance(BackendServer.idOf(p)));
		JSONObject w = figures(p, key()).getJSONArray("moneyRecord").getJSONObject(0);
		assertEquals("13812345678 4.00", w.getString("withDarwAccount") + " " + w.getString("withDrawCount"));
		// Restarting MyDetail makes it load its figures again, so the balance page shows the
		// reduced 6.00.
		c.pause().stop().restart();
		page(c.get(), 1, "账户余额", "6.00");
	}

	@Test
	public void withdrawsFromTheScreenThatOpenedTheBinding() throws Exception {
		String p = newAccount();
		topUp(p, DiscoverTest.keyOf(p, PASSWORD), "10");
		GetCashActivity g = cash(open(p, PASSWORD, false).get());
		click(g, R.id.accoutzhifubao);
		Intent i = nextStarted(ZFBBindActivity.class);
		ZFBBindActivity z = build(ZFBBindActivity.class, i);
		type(z, R.id.zfbnameeditbefore, "张三");
		type(z, R.id.zfbnumeditbefore, "13812345678");
		click(z, R.id.affirmbangdingbefore);
		nextStarted(GetCashActivity.class);
		// The binding result goes to the withdrawal screen that started the bind screen, not to
		// the new instance, and that screen must show the account from the result alone.
		shadowOf(g).receiveResult(i, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
		assertEquals("13812345678", text(g, R.id.clicktobind));
		// a login elsewhere: the server answers this screen's session with HTTP 200 and code 209
		DiscoverTest.keyOf(p, PASSWORD);
		type(g, R.id.accouttxputmoney, "4");
		click(g, R.id.tixianaffirm);
		// The withdrawal runs off the main thread, so the assertions wait for the workers. A
		// refused session leaves the screen open and the balance untouched.
		workersDone();
		assertFalse(g.isFinishing());
		assertEquals("10.00", BackendServer.balance(BackendServer.idOf(p)));
	}

	@Test
	public void rebindsAnAlipayAccount() throws Exception {
		String p = newAccount();
		loginAs(p, PASSWORD);
		// The rebind screen is started directly with the old account and name as extras, as the
		// settings screen would pass them.
		ZFBBindActivity_after z = build(ZFBBindActivity_after.class, new Intent(app(), ZFBBindActivity_after.class)
				.putExtra("ALIPAYNUM", "old@example.com").putExtra("ALIPAYNAME", "张三"));
		type(z, R.id.zfbnumnewedit, "new@example.com");
		type(z, R.id.zfbnameedit, "李四");
		click(z, R.id.affirmbangdingafter);
		until(() -> "new@example.com 李四".equals(text(z, R.id.zhifubaonum) + " " + text(z, R.id.zfbusername)));
		JSONObject s = new JSONObject(post(URLConstants.settingLook(uid(p)), "key", key()));
		assertEquals("new@example.com 李四", s.getString("aliAccount") + " " + s.getString("aliName"));
	}

	@Test
	public void detailsShowACallToAHostWithYuanInHisName() throws Exception {
		String p = newAccount(), k = DiscoverTest.keyOf(p, PASSWORD), h = newAccount();
		// The nickname contains the character also used as the currency unit in each row, and the
		// expected row still shows the whole name and the 0.00 cost.
		BackendServer.contract(h);
		post(URLConstants.updataName(uid(h)), "key", DiscoverTest.keyOf(h, PASSWORD), "nickName", "元宝" + uid(h));
		JSONObject c = new JSONObject(post(URLConstants.callAnchor(uid(p), uid(h)), "key", k));
		post(URLConstants.runningCall(uid(p), "" + c.getInt("callId")), "key", k);
		post(URLConstants.closeRoom(uid(p), "" + c.getInt("roomKey")), "key", k, "callInterval", "65");
		MyDetail d = open(p, PASSWORD, false).get();
		page(d, 0, "共计通话", "2.0");
		assertEquals("[呼叫 元宝" + uid(h) + "通话共计 01:05, 本次通话共支出 0.00 元。]", rows(d).toString());
	}

	@Test
	public void detailsStayOnTheBalancePageWhenComingBackOrLoadingMore() throws Exception {
		String p = newAccount(), k = DiscoverTest.keyOf(p, PASSWORD);
		for (int i = 0; i < 11; i++)
			topUp(p, k, "1");
		// Balance rows: eleven top-ups give 11.00, and the later top-up of 2 gives 13.00 and a
		// twelfth record.
		ActivityController<MyDetail> c = open(p, PASSWORD, false);
		MyDetail d = c.get();
		page(d, 1, "账户余额", "11.00");
		topUp(p, key(), "2");
		// The full restart cycle must refresh the figure while keeping the pager on the balance
		// page and the list at its first ten rows.
		c.pause().stop().restart().start().resume();
		until(() -> "13.00".equals(text(d, R.id.mydetail_centre)));
		assertEquals("账户余额", text(d, R.id.mydetail_up));
		assertEquals(10, rows(d).size());
		ListView lv = (ListView) d.findViewById(R.id.mydetail_lv);
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list position is taken after the scroll settles, so the comparison after loading
		// shows whether appending rows moved the list.
		int first = lv.getFirstVisiblePosition();
		// a pull whose page fails is asked again by the next pull; the list keeps its place
		serverDown();
		try {
			d.findViewById(R.id.vp_rfv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
			d.findViewById(R.id.vp_rfv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
			workersDone();
		} finally {
			serverUp();
		}
		d.findViewById(R.id.vp_rfv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		d.findViewById(R.id.vp_rfv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		until(() -> rows(d).size() == 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("账户余额", text(d, R.id.mydetail_up));
		assertTrue(first > 0);
		assertEquals(first, lv.getFirstVisiblePosition());
	}
}
