/*
 * Starts StartUpScreen under Robolectric with a launcher Intent and lets its background work land
 * on the main thread. It then prints every visible button and non-empty text, and builds and
 * prints the screen it started next. The two print methods walk the view tree depth first from the
 * window's decor view.
 */
package com.lanletia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host: launches StartUpScreen as a device's launcher does,
 * lets its background work finish and prints what the screen shows, then the screen it hands on to.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		Activity screen = Robolectric.buildActivity(StartUpScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// At most 50 rounds of 100 ms each, so a screen that never finishes is printed after about
		// five seconds as it stands.
		for (int i = 0; i < 50 && !screen.isFinishing(); i++)
		{
			Thread.sleep(100);
			// Work posted to the main thread from other threads runs only when the looper is idled
			// here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen);
		// Robolectric records started activities instead of launching them, so the next screen is
		// built by hand from the recorded Intent.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null)
		{
			System.out.println("-> opens " + next.getComponent().getShortClassName());
			Activity nextScreen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(nextScreen);
		}
	}

	private static void print(Activity screen)
	{
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v)
	{
		// A hidden view and its whole subtree are skipped, as are views whose parent chain hides
		// them.
		if (v.getVisibility() != View.VISIBLE || !v.isShown())
			return;
		if (v instanceof Button)
			System.out.println("[button] " + ((Button) v).getText());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
