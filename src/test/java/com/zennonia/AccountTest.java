package com.zennonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zennonia.activity.ForgetActivity;
import com.zennonia.activity.LoginActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.RegisterActivity;
import com.zennonia.activity.SetPwdActivity;
import com.zennonia.activity.XieYiActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.SPUtil;
import com.zennonia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	static String pref(String key) {
		return SPUtil.readString(app(), key, null);
	}

	static <T extends Activity> T open(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void startWithoutAndWithStoredLogin() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		nextStarted(LoginActivity.class);
		// after a logout and a restart, the emptied login comes back from the file as new strings
		SPUtil.writeString(app(), "username", new String(""));
		SPUtil.writeString(app(), "password", new String(""));
		Robolectric.buildActivity(MainActivity.class).setup();
		nextStarted(LoginActivity.class);

		String phone = newAccount();
		SPUtil.writeString(app(), "cid", "");
		loginAs(phone, PASSWORD);
		final String id = pref("id");
		post(URLConstants.updateSign(id), "key", pref("key"), "userSign", "早上好");
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		SPUtil.writeString(app(), "version", "1.0.2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(dialogText().contains("发现新版本"));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.main_radio_group)).getChildCount());
		assertEquals("860000000000001", pref("weiyibiaozhi"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "早上好".equals(pref("user_sign"))
						&& PushManager.getInstance().getClientid(app()).equals(BackendServer.cid(Integer.parseInt(id)));
			}
		});
	}

	@Test
	public void registerAndAgreement() throws Exception {
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.loginregister);
		RegisterActivity reg = open(RegisterActivity.class);
		click(reg, R.id.tv_xieyiTip);
		assertTrue(((TextView) open(XieYiActivity.class).findViewById(R.id.tv_xieyi)).getText().toString().contains("一、帐号"));
		String phone = newPhone();
		type(reg, R.id.edt_phoneNumber, phone);
		click(reg, R.id.tv_getCode);
		until(toastIs("验证码发送成功！"));
		type(reg, R.id.code, "x");
		click(reg, R.id.registernext);
		until(toastIs("验证码不正确"));
		type(reg, R.id.code, BackendServer.lastCode(phone));
		click(reg, R.id.registernext);
		SetPwdActivity set = open(SetPwdActivity.class);
		click(set, R.id.setconfirm);
		until(toastIs("密码不能为空"));
		type(set, R.id.setpwd, PASSWORD);
		click(set, R.id.setconfirm);
		until(toastIs("确认密码不能为空"));
		type(set, R.id.setpwdag, PASSWORD + "x");
		click(set, R.id.setconfirm);
		until(toastIs("两次密码输入不一致"));
		type(set, R.id.setpwdag, PASSWORD);
		click(set, R.id.setconfirm);
		until(finishing(set));
		nextStarted(LoginActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
		loginAs(phone, PASSWORD);
		assertEquals("" + BackendServer.idOf(phone), pref("id"));
	}

	@Test
	public void registerCodeChecks() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.tv_getCode);
		until(toastIs("请先输入手机号码"));
		type(reg, R.id.edt_phoneNumber, "1390000");
		click(reg, R.id.tv_getCode);
		until(toastIs("手机号码输入错误,请检查后再次输入"));
		assertEquals("获取验证码", ((TextView) reg.findViewById(R.id.tv_getCode)).getText().toString());
		type(reg, R.id.edt_phoneNumber, newAccount());
		click(reg, R.id.tv_getCode);
		until(toastIs("该用户已经注册，请直接登陆！"));
		String phone = newPhone();
		for (int i = 0; i < 5; i++) {
			post(URLConstants.regist(phone, "1", "127.0.0.1"));
		}
		type(reg, R.id.edt_phoneNumber, phone);
		click(reg, R.id.tv_getCode);
		until(toastIs("今日验证码请求已超过5条"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		String phone = newAccount();
		click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.loginforgetpwd);
		ForgetActivity forget = open(ForgetActivity.class);
		type(forget, R.id.forgetnumberph, newPhone());
		click(forget, R.id.tv_getCheckCode);
		until(toastIs("该用户不存在，请先注册！"));
		type(forget, R.id.forgetnumberph, phone);
		click(forget, R.id.tv_getCheckCode);
		until(toastIs("验证码发送成功！"));
		type(forget, R.id.code, "x");
		click(forget, R.id.forgetfinish);
		until(toastIs("验证码不正确"));
		type(forget, R.id.code, BackendServer.lastCode(phone));
		click(forget, R.id.forgetfinish);
		SetPwdActivity set = open(SetPwdActivity.class);
		type(set, R.id.setpwd, "newpass1");
		type(set, R.id.setpwdag, "newpass1");
		click(set, R.id.setconfirm);
		nextStarted(LoginActivity.class);
		loginAs(phone, "newpass1");
	}

	@Test
	public void loginWithAccount() throws Exception {
		String phone = newAccount();
		MainActivity main = loginAs(phone, PASSWORD);
		assertEquals("" + BackendServer.idOf(phone), pref("id"));
		assertEquals(pref("id"), pref("uid"));
		assertTrue(pref("Cookies").startsWith("JSESSIONID=") && pref("key").length() > 0);
		assertEquals(phone, pref("login_name"));
		assertTrue(main.findViewById(R.id.main_radio_group).isShown());
	}

	@Test
	public void loginChecks() throws Exception {
		String phone = newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname, phone);
		type(login, R.id.loginpwd, "12345");
		click(login, R.id.login);
		until(toastIs("密码错误,请重新输入"));
		type(login, R.id.loginpwd, PASSWORD + "x");
		click(login, R.id.login);
		until(toastIs("您的账号密码有误，请重新输入"));
		type(login, R.id.loginname, "");
		click(login, R.id.login);
		until(toastIs("操作失败，请重试"));
		assertNull(pref("key"));
	}

	@Test
	public void loginWithQQAndWeChat() throws Exception {
		try {
			click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_QQ);
			nextStarted(MainActivity.class);
			assertEquals("" + BackendServer.idOf("QQTESTOPENID0001"), pref("id"));
			click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_WeiXin);
			open(WXEntryActivity.class);
			nextStarted(MainActivity.class);
			assertEquals("" + BackendServer.idOf("WXTESTOPENID0001"), pref("id"));
			assertEquals("微信测试用户", pref("username"));
		} finally {
			LoginActivity.isThird1 = LoginActivity.isThird2 = false;
		}
	}

	@Test
	public void loggedInElsewhere() throws Exception {
		loginAs(newAccount(), PASSWORD);
		PushManager.sendPayload(app(), "remote".getBytes());
		open(LoginActivity.class);
		assertTrue(dialogText().contains("您的帐号已在其他设备登录"));
		Robolectric.buildActivity(MainActivity.class).setup();
		nextStarted(LoginActivity.class);
	}

	@Test
	public void doubleBackExits() throws Exception {
		Activity[] screens = { Robolectric.buildActivity(LoginActivity.class).setup().get(), loginAs(newAccount(), PASSWORD) };
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			for (Activity a : screens) {
				ShadowToast.reset();
				a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				until(toastIs("再按一次退出"));
				try {
					a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					throw new AssertionError("no exit");
				} catch (SecurityException e) {
					Intent i;
					do
						i = shadowOf(app()).getNextStartedActivity();
					while (!i.hasCategory(Intent.CATEGORY_HOME));
				}
			}
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void setPasswordWithoutServer() throws Exception {
		String phone = newPhone();
		post(URLConstants.regist(phone, "1", "127.0.0.1"));
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_phoneNumber, phone);
		type(reg, R.id.code, BackendServer.lastCode(phone));
		click(reg, R.id.registernext);
		SetPwdActivity set = open(SetPwdActivity.class);
		type(set, R.id.setpwd, PASSWORD);
		type(set, R.id.setpwdag, PASSWORD);
		serverDown();
		try {
			click(set, R.id.setconfirm);
			until(toastIs("操作失败，请重试"));
		} finally {
			serverUp();
		}
		assertFalse(set.isFinishing());
		click(set, R.id.setconfirm);
		until(finishing(set));
		loginAs(phone, PASSWORD);
	}

	@Test
	public void loginWithoutServerThenTypedLoginAfterQQ() throws Exception {
		String phone = newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname, phone);
		type(login, R.id.loginpwd, PASSWORD);
		try {
			serverDown();
			try {
				for (int id : new int[] { R.id.login, R.id.login_QQ }) {
					ShadowToast.reset();
					click(login, id);
					until(toastIs("操作失败，请重试"));
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
				}
			} finally {
				serverUp();
			}
			click(login, R.id.login);
			nextStarted(MainActivity.class);
			assertEquals(phone + " " + PASSWORD, pref("username") + " " + pref("password"));
		} finally {
			LoginActivity.isThird1 = LoginActivity.isThird2 = false;
		}
	}
}
