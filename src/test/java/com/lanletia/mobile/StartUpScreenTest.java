/*
 * Checks that StartUpScreen, with no active network, stays on its own screen and shows the
 * message, a visible retry button and no progress bar.
 */
package com.lanletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpScreenTest
{
	@Test
	public void withoutConnectionShowsTheMessageAndTryAgain()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadowed ConnectivityManager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		StartUpScreen screen = Robolectric.buildActivity(StartUpScreen.class).setup().get();

		assertEquals("You don't have internet connection.", ((TextView) screen.findViewById(R.id.activityStatus)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tryAgainButton).getVisibility());
		// The progress wrapper is hidden, so only the message and the retry button show.
		assertEquals(View.GONE, screen.findViewById(R.id.progressBarWrapper).getVisibility());
	}
}
