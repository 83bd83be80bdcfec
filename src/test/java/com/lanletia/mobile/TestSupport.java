/*
 * Tests use these helpers in a fixed order. newNumber or newMsisdn gives a key the server has not
 * seen. registeredPhone creates that session through SessionModel and mirrors it into the cached
 * SessionManager. The screens then run, and await, nextStarted and awaitStatus poll the main
 * looper until their background work lands. lastSms and serverSecurity read back what the server
 * did, from its log file and from its stored session.
 */
package com.lanletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests that run the screens against the stand-in server (stubs/server, started by
 * the README's test command): waiting for the screens' background work, fresh phone numbers, a
 * phone registered on the server, and the SMS that the server's SMS gateway stand-in logged.
 */
public final class TestSupport
{
	/** Where stubs/server/start.sh sends the server's log, the SMS gateway stand-in's messages among it. */
	private static final String SERVER_LOG = "/tmp/lanletia-server.log";

	private TestSupport()
	{
	}

	/**
	 * Nine digits, typed after the country code 260; new in each call (the server keeps sessions
	 * by number): the clock in ms, read 2 ms after the previous call at the earliest.
	 */
	public static String newNumber()
	{
		sleep(2);
		// The last eight digits of the clock in ms, after a 9: at 1700000123456 ms the remainder
		// is 123456, giving "900123456"; the digits wrap every 10^8 ms, about 27.8 hours.
		return String.format("9%08d", System.currentTimeMillis() % 100000000);
	}

	public static String newMsisdn()
	{
		return "260" + newNumber();
	}

	/**
	 * Idles the main looper until done holds, for at most 20 s: AsyncTasks run on a background
	 * executor and post their onPostExecute to the main looper.
	 */
	public static void await(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 20000;
		while(true)
		{
			// Idling comes before the check, so results that background tasks have already posted
			// are handled before done is asked.
			shadowOf(Looper.getMainLooper()).idle();
			if(done.getAsBoolean())
			{
				return;
			}
			if(System.currentTimeMillis() > end)
			{
				// fail throws, which is the only way out of the loop other than done holding.
				fail("the screen did not get there within 20 s");
			}
			// Gives background threads time to post before the looper is idled again.
			sleep(20);
		}
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity that the screen starts, and gives its Intent. */
	public static Intent nextStarted(Activity screen)
	{
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so the one found inside the lambda
		// is kept in the array rather than asked for twice.
		await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the screen's activityStatus shows text. */
	public static void awaitStatus(Activity screen, String text)
	{
		await(() -> text.equals(((TextView) screen.findViewById(R.id.activityStatus)).getText().toString()));
	}

	/**
	 * A phone whose number is verified and whose session exists on the server (createsession,
	 * and pinsetup when pin is not null), cached in the app's session as the screens leave it.
	 */
	public static SessionManager registeredPhone(String msisdn, String pin) throws JSONException
	{
		SessionModel model = new SessionModel();
		// A responsecode other than 1 stops the test here, before any screen runs on a half-made
		// session.
		assertEquals(1, model.createMSISDNSession(msisdn).getInt("responsecode"));
		if(pin != null)
		{
			assertEquals(1, model.setupPin(msisdn, pin).getInt("responsecode"));
		}
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		session.setMSISDN(msisdn);
		session.setIsVerifiedMSISDN(1);
		session.setSessionIsCreated(1);
		// The cached session is parsed from the server's own JSON, so cached PIN and flags start
		// equal to the server's.
		session.setMobileSession(new Gson().fromJson(model.getMobileSession(msisdn), MobileSession.class));
		return session;
	}

	/** The session's security block as the server now holds it. */
	public static JSONObject serverSecurity(String msisdn) throws JSONException
	{
		return new JSONObject(new SessionModel().getMobileSession(msisdn)).getJSONObject("security");
	}

	/** The last line of the server's log that holds marker, or null. */
	static String lastLogLine(String marker) throws Exception
	{
		String found = null;
		// The whole log is read on each call, and the last matching line wins, so a later SMS to
		// the same number replaces an earlier one.
		for(String line : Files.readAllLines(Paths.get(SERVER_LOG)))
		{
			if(line.contains(marker))
			{
				found = line;
			}
		}
		return found;
	}

	/** The last SMS that the server's SMS gateway stand-in sent to msisdn (its log line "SMS to <msisdn>: <text>"). */
	public static String lastSms(String msisdn) throws Exception
	{
		String marker = "SMS to " + msisdn + ": ";
		String line = lastLogLine(marker);
		assertNotNull("no SMS to " + msisdn + " in " + SERVER_LOG, line);
		// The text after the marker up to the end of the line, the code alone.
		return line.substring(line.indexOf(marker) + marker.length());
	}
}
