/*
 * Tests the settings screen reached from the "my" tab: profile figures, avatar change and crop,
 * nickname and signature, labels, call hours, password change, blacklist, logout and two edge
 * cases of cached data. open() logs in through the UI and keeps the built HostSettingsActivity in
 * the field set, which every test after it reads or clicks. Dialogs are read through the latest
 * one Robolectric recorded, and results from started screens are delivered back with
 * receiveResult. Server state that the screen only reads, such as contracts and blacklist entries,
 * is created before open(), so the screen's first load already sees it.
 */
package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonia.activity.AnchorDetailActivity;
import com.zennonia.activity.BlackListActivity;
import com.zennonia.activity.DateSettingActivity;
import com.zennonia.activity.HostSettingsActivity;
import com.zennonia.activity.LoginActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.UpdatePwd2Activity;
import com.zennonia.activity.UpdatePwdActivity;
import com.zennonia.adapter.DateSelectAdapter;
import com.zennonia.constant.URLConstants;
import com.zennonia.headcut.ClipImageActivity;
import com.zennonia.util.wheel.widget.WheelView;
import com.zennonia.utils.DesIosAndAndroid;
import com.zennonia.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Set by open(); shows() and every settings click use it.
	 */
	private HostSettingsActivity set;

	/** Logs in and opens settings from the "my" tab. */
	private void open(String phone) throws Exception {
		MainActivity main = loginAs(phone, PASSWORD);
		click(main, R.id.main_my_rb);
		until(() -> main.findViewById(R.id.hostshow_settings) != null);
		click(main, R.id.hostshow_settings);
		set = build(HostSettingsActivity.class, nextStarted(HostSettingsActivity.class));
	}

	private String host() throws Exception {
		String p = newAccount();
		// A signed account, which the settings screen treats as a host and shows the label row
		// for.
		BackendServer.contract(p);
		return p;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void shows(int id, String s) throws Exception {
		until(() -> s.equals(text(set, id)));
	}

	private View dialog(int id) {
		// Reads from the most recent dialog, so callers must act on a dialog only after the click
		// that opens it.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private String dtext(int id) {
		// Returns "" while no dialog exists or the view is missing, so a condition polling it
		// never fails before the dialog appears.
		View v = ShadowDialog.getLatestDialog() == null ? null : dialog(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	/** Logs the account in on the server and blacklists n new accounts. */
	private void black(String p, int n) throws Exception {
		// The password is DES-encrypted with the phone before login, and each blacklist post names
		// a newly created account.
		String key = new JSONObject(post(URLConstants.login(p), "pass", DesIosAndAndroid.encryptDES(PASSWORD, p), "deviceSign", "t",
				"cid", "")).getString("key");
		for (int i = 0; i < n; i++)
			post(URLConstants.addOrDeleteBlackList("" + BackendServer.idOf(p), "" + BackendServer.idOf(newAccount()), 0), "key", key);
	}

	private <T extends Activity> T build(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private void pick(DateSettingActivity d, int side, int hour) {
		// Clicking a time field opens the hour wheel, and the confirm button writes the wheel's
		// hour into that field.
		click(d, side);
		((WheelView) d.findViewById(R.id.wv_hourselect)).setCurrentItem(hour);
		click(d, R.id.txt_confirm1);
	}

	@Test
	public void showsMySettings() throws Exception {
		String p = host();
		black(p, 1);
		open(p);
		shows(R.id.tv_settingName, "新用户" + BackendServer.idOf(p));
		// The blacklist count comes from the server, so it is awaited like the name.
		shows(R.id.tv_blacklistNum, "1");
		assertEquals(p, text(set, R.id.tv_settingPhone));
		assertEquals("0", text(set, R.id.tv_settingJiFen));
		assertEquals(View.VISIBLE, set.findViewById(R.id.host_setting_lable).getVisibility());
	}

	@Test
	public void changesTheAvatar() throws Exception {
		open(newAccount());
		// The avatar URL arrives after the screen loads, so the test waits for it before noting
		// the old value.
		until(() -> !SPUtil.readString(app(), "user_img_net", "").isEmpty());
		String before = SPUtil.readString(app(), "user_img_net", "");
		click(set, R.id.host_setting_host);
		ViewGroup sheet = (ViewGroup) dialog(com.tordero.R.id.action_sheet_container);
		assertEquals("拍照", ((TextView) sheet.getChildAt(0)).getText());
		// Child 0 of the sheet takes a photo; child 1 picks a file and starts an
		// ACTION_GET_CONTENT request.
		sheet.getChildAt(1).performClick();
		Intent pick = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = File.createTempFile("head", ".png");
		// An 80×60 RGB image is written as a real PNG so the crop screen can decode it.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(set).getNextStartedActivity();
		ClipImageActivity clip = build(ClipImageActivity.class, crop);
		click(clip, R.id.clip_ok);
		Intent res = shadowOf(clip).getResultIntent();
		shadowOf(set).receiveResult(crop, shadowOf(clip).getResultCode(), res);
		// The default is the old value, so the condition holds only once a new, different URL is
		// stored.
		until(() -> !before.equals(SPUtil.readString(app(), "user_img_net", before)));
		// The bytes served at the new avatar URL must equal the cropped file, so the crop itself
		// was uploaded.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(res.getStringExtra("crop_image")).toPath()),
				new URL(SPUtil.readString(app(), "user_img_net", "")).openStream().readAllBytes()));
	}

	@Test
	public void changesNicknameAndSignature() throws Exception {
		String p = newAccount();
		String taken = "新用户" + BackendServer.idOf(newAccount());
		open(p);
		// A user without a contract has no label row.
		assertEquals(View.GONE, set.findViewById(R.id.host_setting_lable).getVisibility());
		click(set, R.id.host_setting_name);
		EditText name = (EditText) dialog(R.id.edt_name);
		// A phone-number-like nickname is refused, and so is one already used by another account.
		name.setText("13812345678");
		dialog(R.id.rl_namecertain).performClick();
		until(toastIs("您输入的昵称格式不正确"));
		name.setText(taken);
		dialog(R.id.rl_namecertain).performClick();
		until(toastIs("昵称已被注册"));
		name.setText("小" + p);
		dialog(R.id.rl_namecertain).performClick();
		shows(R.id.tv_settingName, "小" + p);
		click(set, R.id.host_setting_mood);
		((EditText) dialog(R.id.edt_mood)).setText("新签名");
		dialog(R.id.rl_moodcertain).performClick();
		shows(R.id.tv_settingMood, "新签名");
	}

	@Test
	public void choosesLabels() throws Exception {
		open(host());
		click(set, R.id.host_setting_lable);
		GridView gv = (GridView) dialog(R.id.gv_label);
		until(() -> gv.getAdapter() != null);
		ListAdapter a = gv.getAdapter();
		// Six labels are tapped; the sixth exceeds the limit of five and gives the toast, so only
		// the first five are saved.
		for (int i = 0; i < 6; i++)
			a.getView(i, null, gv).findViewById(R.id.lable).performClick();
		until(toastIs("标签数最多为5个"));
		dialog(R.id.rl_certain).performClick();
		shows(R.id.tv_settinglabel, "唱歌,聊天,情感,读书,音乐");
	}

	@Test
	public void setsCallHours() throws Exception {
		String p = host();
		open(p);
		click(set, R.id.host_setting_time);
		DateSettingActivity d = build(DateSettingActivity.class, nextStarted(DateSettingActivity.class));
		// The test waits until the day list has selected its first day before toggling it.
		until(() -> DateSelectAdapter.getIsSelected().get(0));
		ListView lv = (ListView) d.findViewById(R.id.lv_dateSelect);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_dateSelect).performClick();
		pick(d, R.id.tv_startTime, 20);
		// A start of 20 and an end of 10 is refused with the toast.
		pick(d, R.id.tv_endTime, 10);
		until(toastIs("本日起始时间不能晚于结束时间"));
		click(d, R.id.tv_certain);
		until(toastIs("设置时间成功"));
		assertTrue(d.isFinishing());
		loginAs(newAccount(), PASSWORD);
		AnchorDetailActivity a = build(AnchorDetailActivity.class,
				new Intent(app(), AnchorDetailActivity.class).putExtra("anchorid", BackendServer.idOf(p)));
		click(a, R.id.rl_call);
		// Another user's call dialog on the host's page shows the saved hours and days.
		until(() -> dtext(R.id.tv_timeOnline).equals("每天20:00-23:59"));
		assertEquals("每周一,二,三,四,五,六", dtext(R.id.tv_dayOnline));
	}

	@Test
	public void changesPassword() throws Exception {
		String p = newAccount();
		open(p);
		click(set, R.id.host_setting_updatepsw);
		Intent i = nextStarted(UpdatePwdActivity.class);
		UpdatePwdActivity u = build(UpdatePwdActivity.class, i);
		// The back button finishes the first screen; the same intent then builds a fresh one for
		// the real run.
		click(u, R.id.iv_brand_back);
		assertTrue(u.isFinishing());
		u = build(UpdatePwdActivity.class, i);
		// The first step checks the current password, so a wrong one is refused.
		type(u, R.id.edt_newpwd, "wrong1");
		click(u, R.id.btn_next);
		until(toastIs("输入密码与原密码不一致"));
		type(u, R.id.edt_newpwd, PASSWORD);
		click(u, R.id.btn_next);
		UpdatePwd2Activity u2 = build(UpdatePwd2Activity.class, nextStarted(UpdatePwd2Activity.class));
		click(u2, R.id.setconfirm);
		until(toastIs("密码不能为空"));
		type(u2, R.id.setpwd, "new12345");
		click(u2, R.id.setconfirm);
		until(toastIs("确认密码不能为空"));
		type(u2, R.id.setpwdag, "new54321");
		click(u2, R.id.setconfirm);
		until(toastIs("两次密码输入不一致"));
		type(u2, R.id.setpwdag, "new12345");
		click(u2, R.id.setconfirm);
		// After a successful change the app returns to login, and the new password must then work.
		nextStarted(LoginActivity.class);
		loginAs(p, "new12345");
	}

	@Test
	public void removesFromBlacklist() throws Exception {
		String p = host();
		black(p, 2);
		open(p);
		shows(R.id.tv_blacklistNum, "2");
		click(set, R.id.host_setting_blackname);
		Intent i = shadowOf(set).getNextStartedActivity();
		BlackListActivity b = build(BlackListActivity.class, i);
		ListView lv = (ListView) b.findViewById(R.id.blacklist_lv);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(((TextView) row.findViewById(R.id.bl_name)).getText().toString().startsWith("新用户"));
		row.performClick();
		until(() -> b.findViewById(R.id.blacklist_remove).getVisibility() == View.VISIBLE);
		click(b, R.id.blacklist_remove);
		until(() -> lv.getAdapter().getCount() == 1);
		click(b, R.id.blacklist_back);
		// The blacklist screen's result goes back to settings, which must update its count from
		// it.
		shadowOf(set).receiveResult(i, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("1", text(set, R.id.tv_blacklistNum));
	}

	@Test
	public void logsOut() throws Exception {
		String p = newAccount();
		int id = BackendServer.idOf(p);
		open(p);
		// the uploads of the client id that the main screen started land before the logout
		workersDone();
		// The client id must be on the server before logout, so its removal below is the logout's
		// doing.
		assertFalse(BackendServer.cid(id).isEmpty());
		click(set, R.id.host_setting_exit);
		dialog(R.id.rl_exitcertain).performClick();
		nextStarted(LoginActivity.class);
		assertTrue(set.isFinishing());
		// Both keys must read back as empty strings; a missing key would give "x".
		assertEquals("", SPUtil.readString(app(), "username", "x") + SPUtil.readString(app(), "password", "x"));
		until(() -> BackendServer.cid(id).isEmpty());
	}

	@Test
	public void fetchesAnEmptyCachedProfile() throws Exception {
		String p = newAccount();
		// as read back from the preference file after a logout and a restart: empty, but not the literal ""
		for (String k : new String[] { "user_img", "user_img_net", "user_name", "user_phone", "user_sign" })
			SPUtil.writeString(app(), k, new String(""));
		open(p);
		shows(R.id.tv_settingName, "新用户" + BackendServer.idOf(p));
	}

	@Test
	public void cropsTheFileOfAGalleryPick() throws Exception {
		open(newAccount());
		// A content URI with a cursor whose DATA column gives a file path: the gallery pick must
		// pass that path to the crop screen.
		Uri u = Uri.parse("content://com.example.gallery/images/7");
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList("_id", "_display_name", MediaStore.Images.Media.DATA));
		c.setResults(new Object[][] { { 7, "head.png", "/sdcard/DCIM/head.png" } });
		shadowOf(set.getContentResolver()).setCursor(u, c);
		click(set, R.id.host_setting_host);
		((ViewGroup) dialog(com.tordero.R.id.action_sheet_container)).getChildAt(1).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(u));
		assertEquals("/sdcard/DCIM/head.png", shadowOf(set).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void passwordChangeWithoutServer() throws Exception {
		loginAs(newAccount(), PASSWORD);
		UpdatePwd2Activity u = build(UpdatePwd2Activity.class, new Intent(app(), UpdatePwd2Activity.class));
		type(u, R.id.setpwd, "new12345");
		type(u, R.id.setpwdag, "new12345");
		// The server is brought back up in finally even if the toast never appears.
		serverDown();
		try {
			click(u, R.id.setconfirm);
			until(toastIs("操作失败，请重试"));
		} finally {
			serverUp();
		}
		// A failed change must leave the screen open so the user can retry.
		assertFalse(u.isFinishing());
	}
}
