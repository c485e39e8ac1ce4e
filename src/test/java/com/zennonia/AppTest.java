package com.zennonia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zennonia.activity.LoginActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.constant.URLConstants;
import com.zennonia.utils.DesIosAndAndroid;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the stand-in server once and gives the tests the steps a user takes. */
public abstract class AppTest {

	protected static final String PASSWORD = "abc12345";
	private static long phones = System.currentTimeMillis() % 100000000L;

	@Before
	public void startServer() throws Exception {
		if (System.getProperty("zennonia.url") == null) {
			System.setProperty("zennonia.url", BackendServer.start(0));
		}
		serverUp();
	}

	/** Stops the stand-in server: the app's requests fail as they do with no network. */
	protected static void serverDown() {
		BackendServer.stop();
	}

	/** Starts the stand-in server again on its port, with its state kept. */
	protected static void serverUp() throws Exception {
		BackendServer.start(new URL(URLConstants.URL).getPort());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the worker threads finish: runs the main looper until the condition holds, 15 s at most. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the app's worker threads have ended, then runs what they handed to the main thread. */
	protected static void workersDone() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					if (t.getKey() == Thread.currentThread() || t.getKey().isDaemon()) {
						continue;
					}
					// a thread just started has no frames yet
					if (t.getValue().length == 0) {
						return false;
					}
					for (StackTraceElement e : t.getValue()) {
						if (e.getClassName().startsWith("com.zennonia.")) {
							return false;
						}
					}
				}
				return true;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next screen that the app starts, and returns its intent. */
	protected static Intent nextStarted(final Class<? extends Activity> screen) throws Exception {
		final Intent[] found = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	protected static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** A phone number that has no account yet. */
	protected static String newPhone() {
		return "139" + String.format("%08d", ++phones % 100000000L);
	}

	/** A new phone number, registered as the register screen does it (code from the server's log). */
	protected static String newAccount() throws Exception {
		String phone = newPhone();
		post(URLConstants.regist(phone, "1", "127.0.0.1"));
		post(URLConstants.checkCode(phone, BackendServer.lastCode(phone)));
		post(URLConstants.certainPwd(phone), "pass", DesIosAndAndroid.encryptDES(PASSWORD, phone));
		return phone;
	}

	/** Logs in through the login screen; returns the main screen that opens. */
	protected static MainActivity loginAs(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname, phone);
		type(login, R.id.loginpwd, password);
		click(login, R.id.login);
		nextStarted(MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Posts a form (name, value, ...) to the server as the app does. */
	protected static String post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("allTalk", "test");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
