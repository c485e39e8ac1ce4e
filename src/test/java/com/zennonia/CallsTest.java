/*
 * Drives the voice-call screen ChatRoom under Robolectric against the in-process BackendServer. It
 * covers outgoing calls from an anchor's page and from the chat screen, and incoming calls
 * delivered as push payloads. It checks answers, hang-ups, unanswered and failed calls, the charge
 * moved between the two balances, and the local call_one row that exists only while a call runs.
 * The server side of a call is played by posting to its URLs with the other party's key. Those
 * posts need the call id, which the screen holds in a private field, so callId must return before
 * them. Time passes only as the helpers advance the paused main looper.
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.MyDetail;
import com.zennonia.call.ChatRoom;
import com.zennonia.chat.ChatActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.db.SQLiteHelper;
import com.zennonia.service.StartActivityService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTest {

	/**
	 * Phone of the preset host account that several tests call; its key comes from keyOf with the
	 * fixed password used beside it.
	 */
	static final String HOST = "13900000004";

	static ChatRoom open(Intent intent) {
		// setup() takes the screen through create, start and resume with the given intent, so its
		// first request is already under way when this returns.
		return Robolectric.buildActivity(ChatRoom.class, intent).setup().get();
	}

	static String state(ChatRoom room) {
		// Tests compare this text either exactly or, through waitFor, by prefix, since the running
		// state also carries the timer.
		return ((TextView) room.findViewById(R.id.tv_state)).getText().toString();
	}

	/**
	 * Each step moves the screen's clock by one second; 65 steps make the timer read 01:05 in the
	 * first test.
	 */
	static void tick(int seconds) {
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the screen's clock on until its state text starts with the given text, or with null until it closes. */
	static void waitFor(final ChatRoom room, final String state) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the clock half a second, so waiting never depends on real time;
				// with a null state the goal is the screen finishing.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return state == null ? room.isFinishing() : state(room).startsWith(state);
			}
		});
	}

	/**
	 * Waits for the screen's private callId field to be set and returns it; the server posts for
	 * this call need the id, so they must come after this returns.
	 */
	static String callId(final ChatRoom room) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(room, "callId") != null;
			}
		});
		return ReflectionHelpers.getField(room, "callId");
	}

	static int code(String reply) throws Exception {
		// Tests expect 200 from the call queries while the call is live and 201 once it has ended.
		return new JSONObject(reply).getInt("code");
	}

	/**
	 * Reads the first row of the local call_one table as room key and call time, or null when the
	 * table is empty; the tests expect a row only while a call runs.
	 */
	static String[] callRow() {
		Cursor c = new SQLiteHelper(app()).getReadableDatabase().rawQuery("select room_key,call_time from call_one", null);
		String[] row = c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		// The cursor is closed before returning, so polling this in a loop does not leave cursors
		// open.
		c.close();
		return row;
	}

	static double money(String phone) {
		// The balance comes back as a string; callers compare it as a double with a tolerance of
		// 0.001.
		return Double.parseDouble(BackendServer.balance(BackendServer.idOf(phone)));
	}

	/** Calls the host from his page and lets him answer; returns the running call screen. */
	static ChatRoom callHostAndAnswer(MainActivity main, String hostKey) throws Exception {
		AnchorDetailActivity a = DiscoverTest.openAnchor(main, "主播大鹏");
		click(a, R.id.rl_call);
		until(DiscoverTest.dialogWith(R.id.iv_call));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_call).performClick();
		ChatRoom room = open(nextStarted(ChatRoom.class));
		assertEquals("正在呼叫...", state(room));
		// The host's id serves both as the anchor and as the answering user in the queries below.
		String host = "" + BackendServer.idOf(HOST), id = callId(room);
		// Playing the host: the call is queried first, then marked running, and only then does the
		// screen reach its running state.
		assertEquals(200, code(post(URLConstants.queryCall(host, id, host), "key", hostKey)));
		assertEquals(200, code(post(URLConstants.runningCall(host, id), "key", hostKey)));
		waitFor(room, "通话中");
		return room;
	}

	@Test
	public void outgoingCallRunsAndChargesTheMinutes() throws Exception {
		String phone = newAccount();
		MainActivity main = loginAs(phone, PASSWORD);
		String hostKey = DiscoverTest.keyOf(HOST, "123456");
		// Both balances are taken before the call so the charge can be checked as a difference.
		double host = money(HOST), me = money(phone);
		ChatRoom room = callHostAndAnswer(main, hostKey);
		tick(65);
		assertEquals("通话中 01:05", state(room));
		// The stored call time follows the on-screen timer while the call runs.
		assertEquals("01:05", callRow()[1]);
		click(room, R.id.btn_hangup);
		waitFor(room, null);
		assertEquals(null, callRow());
		// A 65-second call moves 4 from the caller to the host.
		assertEquals(me - 4, money(phone), 0.001);
		assertEquals(host + 4, money(HOST), 0.001);
		MyDetail detail = Robolectric.buildActivity(MyDetail.class).setup().get();
		// The account detail screen loads afterwards and must come to show 2.0 in its centre
		// field.
		until(MessagesTest.shows((TextView) detail.findViewById(R.id.mydetail_centre), "2.0"));
	}

	@Test
	public void outgoingCallEndsWithoutAnswer() throws Exception {
		String phone = newAccount();
		loginAs(phone, PASSWORD);
		String me = "" + BackendServer.idOf(phone), peer = newAccount(), key = DiscoverTest.keyOf(peer, PASSWORD), peerId = "" + BackendServer.idOf(peer);
		// The same intent is reused for all three calls below, and the last one changes its
		// anchorId in place.
		Intent call = new Intent(app(), ChatRoom.class).putExtra("call", true).putExtra("anchorId", peerId);
		ChatRoom room = open(call);
		callId(room);
		// The peer hangs up with flag 1, which the screen treats as no answer and closes with its
		// toast.
		post(URLConstants.guaDuan(peerId, me, "1"), "key", key);
		waitFor(room, null);
		assertEquals("对方未接听", ShadowToast.getTextOfLatestToast());

		room = open(call);
		String id = callId(room);
		// Leaving by back press ends the call on the server as well, as the 201 reply to the
		// peer's query shows.
		room.onBackPressed();
		waitFor(room, null);
		assertEquals(201, code(post(URLConstants.queryCall(peerId, id, peerId), "key", key)));

		// A call to yet another fresh account ends on its own with the failure toast.
		room = open(call.putExtra("anchorId", "" + BackendServer.idOf(newAccount())));
		waitFor(room, null);
		assertEquals("呼叫失败", ShadowToast.getTextOfLatestToast());
	}

	/** A call from a new account to me, pushed as the push service does it; returns the call. */
	static JSONObject pushCall(String caller, String callerKey, String me) throws Exception {
		// The call is first created on the server as the caller, so its callId and roomKey exist
		// before the push carries them.
		int from = BackendServer.idOf(caller);
		JSONObject c = new JSONObject(post(URLConstants.callAnchor("" + from, "" + BackendServer.idOf(me)), "key", callerKey));
		// The payload is built from the server's reply and handed to the push SDK as UTF-8 bytes,
		// and the app opens the incoming screen from it.
		PushManager.sendPayload(app(), new JSONObject().put("acceptAuthor", "").put("acceptId", from).put("acceptIsContract", "false")
				.put("acceptName", "新用户" + from).put("acceptPhoneId", c.getInt("callId")).put("acceptRoom", c.getInt("roomKey"))
				.put("acceptUrl", "http://127.0.0.1/head").put("callSatus", "0").toString().getBytes("UTF-8"));
		return c;
	}

	@Test
	public void incomingCallIsAnsweredAndEnded() throws Exception {
		String phone = newAccount(), caller = newAccount();
		loginAs(phone, PASSWORD);
		String key = DiscoverTest.keyOf(caller, PASSWORD), from = "" + BackendServer.idOf(caller);
		JSONObject c = pushCall(caller, key, phone);
		ChatRoom room = open(nextStarted(ChatRoom.class));
		assertEquals("邀请你语音通话", state(room));
		// The caller name on screen is the acceptName sent in the payload.
		assertEquals("新用户" + from, ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
		click(room, R.id.btn_answer);
		waitFor(room, "通话中");
		// Answering stores the pushed room key in the local call row.
		assertEquals(c.getInt("roomKey") + "", callRow()[0]);
		// While the call runs the caller's side sees it live; after the hang-up the same query
		// gives 201.
		assertEquals(200, code(post(URLConstants.runningCall(from, c.getInt("callId") + ""), "key", key)));
		tick(3);
		click(room, R.id.btn_hangup);
		waitFor(room, null);
		assertEquals(null, callRow());
		assertEquals(201, code(post(URLConstants.runningCall(from, c.getInt("callId") + ""), "key", key)));
	}

	@Test
	public void incomingCallEndsBeforeTheAnswer() throws Exception {
		String phone = newAccount(), caller = newAccount();
		loginAs(phone, PASSWORD);
		String key = DiscoverTest.keyOf(caller, PASSWORD), from = "" + BackendServer.idOf(caller), me = "" + BackendServer.idOf(phone);
		pushCall(caller, key, phone);
		ChatRoom room = open(nextStarted(ChatRoom.class));
		// The caller hangs up with flag 0 before any answer, and the screen closes with its own
		// toast.
		post(URLConstants.guaDuan(from, me, "0"), "key", key);
		waitFor(room, null);
		assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());

		JSONObject c = pushCall(caller, key, phone);
		room = open(nextStarted(ChatRoom.class));
		// Here the callee rejects instead, and the server then reports the call as ended.
		click(room, R.id.btn_hangup);
		waitFor(room, null);
		assertEquals(201, code(post(URLConstants.runningCall(from, c.getInt("callId") + ""), "key", key)));
	}

	@Test
	public void callCutOffIsReportedOnTheNextStart() throws Exception {
		String phone = newAccount();
		MainActivity main = loginAs(phone, PASSWORD);
		double host = money(HOST);
		ChatRoom room = callHostAndAnswer(main, DiscoverTest.keyOf(HOST, "123456"));
		// After 61 seconds the private ended flag is set by reflection, so the screen stops the
		// call without the usual ending and leaves its row behind.
		tick(61);
		ReflectionHelpers.setField(room, "ended", true);
		assertEquals("01:01", callRow()[1]);
		// A fresh main screen finds the leftover row, settles the call and deletes the row.
		Robolectric.buildActivity(MainActivity.class).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return callRow() == null;
			}
		});
		// The cut-off call is credited to the host with 4, the same amount as the 65-second call
		// in the first test.
		assertEquals(host + 4, money(HOST), 0.001);
	}

	@Test
	public void callsFromTheChatScreen() throws Exception {
		loginAs(newAccount(), PASSWORD);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app(), ChatActivity.class).putExtra("userId", "hx" + BackendServer.idOf(HOST))).setup().get();
		click(chat, R.id.tv_call);
		Intent call = nextStarted(ChatRoom.class);
		assertEquals("" + BackendServer.idOf(HOST), call.getStringExtra("anchorId"));
		assertEquals("主播大鹏", call.getStringExtra("name"));
		ChatRoom room = open(call);
		String host = "" + BackendServer.idOf(HOST), id = callId(room);
		String key = DiscoverTest.keyOf(HOST, "123456");
		// While the call still rings, the host's query sees it live; after the hang-up it gives
		// 201.
		assertEquals(200, code(post(URLConstants.queryCall(host, id, host), "key", key)));
		click(room, R.id.btn_hangup);
		waitFor(room, null);
		assertEquals(201, code(post(URLConstants.queryCall(host, id, host), "key", key)));
	}

	@Test
	public void callServiceRestartedWithoutIntentStartsNoCall() throws Exception {
		// A null intent with start id 2 imitates the system restarting the service on its own.
		Robolectric.buildService(StartActivityService.class).create().get().onStartCommand(null, 0, 2);
		// Eleven seconds pass and no screen may have been started.
		tick(11);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}
}
