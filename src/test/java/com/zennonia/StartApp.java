/*
 * Follows the chain of started activities from the launcher intent under Robolectric, keeping the
 * last one built, then walks its view tree depth-first to print text and hints.
 */
package com.zennonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does (server: -Dzennonia.url) and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zennonia");
		Activity screen = null;
		// Robolectric records each startActivity call, and getNextStartedActivity hands those
		// intents back in order, giving null when none remain, so the loop ends on a screen that
		// starts no other.
		for (; i != null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			screen = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
			// Running the queued main-thread tasks lets a start posted from the new screen be
			// recorded before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	static void print(View v) {
		// INVISIBLE and GONE both return here, so a hidden group also hides all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence hint = ((TextView) v).getHint();
			// An empty field with a hint prints as its bracketed hint alone, such as "  [Phone]".
			System.out.println("  " + ((TextView) v).getText() + (hint == null ? "" : "[" + hint + "]"));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			print(((ViewGroup) v).getChildAt(i));
	}
}
