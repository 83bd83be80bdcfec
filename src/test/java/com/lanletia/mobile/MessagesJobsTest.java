/*
 * Covers feedback sending, push handling and the notifications screen. Before each test,
 * GlobalSingleton's database helper is pointed at this test's application, and a shadow of the
 * notification manager is kept. The feedback tests check the title for each category, which screen
 * comes next, and the line the server logged, read through TestSupport.lastLogLine. The push tests
 * call GCMIntentService.onHandleIntent directly, then run the service Intent it started through
 * NotificationIntentHandler to post the notification, and run the notification's actions the same
 * way. The notifications screen test works on rows stored through DatabaseHelper and on the
 * subscribed flag held by SessionManager.
 */
package com.lanletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.DatabaseHelper;
import com.lanletia.common.NotificationItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Feedback, push messages and the notifications screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest
{
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// GlobalSingleton outlives a test: give it a helper on this test's database
		GlobalSingleton.setDatabaseHelper(app);
		// Kept so each test can look up the posted notification by NOTIFICATION_ID.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String text(View screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The feedback line that the server logged for msisdn. */
	private static String loggedFeedback(String msisdn) throws Exception
	{
		// The trailing space keeps a longer MSISDN that starts with this one from matching. The
		// result starts at "(category", for example "(category 2): Statement 2 is late", or is
		// null when nothing was logged.
		String line = TestSupport.lastLogLine("Feedback from " + msisdn + " ");
		return line == null ? null : line.substring(line.indexOf("(category"));
	}

	/**
	 * Categories 1 to 3 each use a new phone; the title and the screen returned to come from the
	 * arrays at index category - 1.
	 */
	@Test
	public void feedbackIsSentWithItsCategoryAndReturnsToItsScreen() throws Exception
	{
		String[] titles = {"Member Feedback", "Employer Feedback", "Claims Feedback"};
		Class<?>[] back = {MemberActivity.class, EmployerActivity.class, ClaimantAccountsActivity.class};
		for(int category = 1; category <= 3; category++)
		{
			String msisdn = TestSupport.newMsisdn();
			SessionManager session = TestSupport.registeredPhone(msisdn, "1234");
			session.setFeedbackCategory("" + category); // as the member, employer and claimant rows do
			FeedbackScreen screen = Robolectric.buildActivity(FeedbackScreen.class).setup().get();
			assertEquals(titles[category - 1], screen.getActionBar().getTitle());

			((EditText) screen.findViewById(R.id.txtMessage)).setText("Statement " + category + " is late");
			screen.findViewById(R.id.confirmButton).performClick();

			// Sending starts the category's own screen and finishes the feedback screen.
			assertEquals(back[category - 1].getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
			assertTrue(screen.isFinishing());
			// The status view is read through the decor view because the screen is already
			// finishing.
			assertEquals("Message sent successfully", text(screen.getWindow().getDecorView(), R.id.activityStatus));
			assertEquals("(category " + category + "): Statement " + category + " is late", loggedFeedback(msisdn));
		}
	}

	/**
	 * A message of spaces only counts as empty: the status asks for a message, no screen is
	 * started and the server logs nothing.
	 */
	@Test
	public void anEmptyFeedbackMessageIsNotSent() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		TestSupport.registeredPhone(msisdn, "1234").setFeedbackCategory("1");
		FeedbackScreen screen = Robolectric.buildActivity(FeedbackScreen.class).setup().get();

		((EditText) screen.findViewById(R.id.txtMessage)).setText("   ");
		screen.findViewById(R.id.confirmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Please enter Message.", text(screen.getWindow().getDecorView(), R.id.activityStatus));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(loggedFeedback(msisdn));
	}

	/** Runs the Intent that a notification action sends to NotificationIntentHandler. */
	private void runAction(Notification notification, String action)
	{
		for(Notification.Action a : notification.actions)
		{
			Intent sent = shadowOf(a.actionIntent).getSavedIntent();
			if(action.equals(sent.getAction()))
			{
				Robolectric.buildService(NotificationIntentHandler.class).create().get().onHandleIntent(sent);
				return;
			}
		}
		throw new AssertionError("no action " + action);
	}

	@Test
	public void aPushIsStoredBroadcastAndShownWithViewAndDismiss()
	{
		List<String> broadcast = new ArrayList<>();
		// Collects the message extra of every broadcast the push causes.
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				broadcast.add(intent.getStringExtra("message"));
			}
		}, new IntentFilter("com.lanletia.mobile.NOTIFICATION_RECEIVED "));
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();

		// as the GCM stand-in hands a received message on
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("napsagcm", "Your statement is ready"));
		shadowOf(Looper.getMainLooper()).idle();

		// The stored message is the first row in the database.
		assertEquals("Your statement is ready", GlobalSingleton.getDatabaseHelper().getAllNotifications().get(0).getMessage());
		assertEquals("[Your statement is ready]", broadcast.toString());
		// The push started a service to display the notification; its Intent is run through
		// NotificationIntentHandler to post it.
		Intent display = shadowOf(app).getNextStartedService();
		Robolectric.buildService(NotificationIntentHandler.class).create().get().onHandleIntent(display);
		Notification shown = notifications.getNotification(NotificationIntentHandler.NOTIFICATION_ID);
		assertEquals("Your statement is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// View opens the notifications screen and removes the posted notification.
		runAction(shown, "com.lanletia.mobile.ACTION_VIEW_MESSAGE");
		assertEquals(LANLETIANotificationsScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(notifications.getNotification(NotificationIntentHandler.NOTIFICATION_ID));

		// The same display Intent is run again to repost the notification, so Dismiss has
		// something to remove.
		Robolectric.buildService(NotificationIntentHandler.class).create().get().onHandleIntent(display);
		runAction(shown, "com.lanletia.mobile.ACTION_DISMISS");
		assertNull(notifications.getNotification(NotificationIntentHandler.NOTIFICATION_ID));

		// a second push is shown with its own text
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("napsagcm", "Offices close at 13:00 on Friday"));
		Robolectric.buildService(NotificationIntentHandler.class).create().get().onHandleIntent(shadowOf(app).getNextStartedService());
		shown = notifications.getNotification(NotificationIntentHandler.NOTIFICATION_ID);
		assertEquals("Offices close at 13:00 on Friday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// configuration pushes: the geo config and the app config each in its own place
		SessionManager session = new SessionManager(app);
		// A geoconfig extra updates only the geo config; the app config stays null until a
		// napsaconfig extra arrives.
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("geoconfig", "{\"minimumdistance\":50}"));
		assertEquals(50, session.getGeoConfig().getMinimumDistance());
		assertNull(session.getAppConfig());
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("napsaconfig", "{}"));
		assertNotNull(session.getAppConfig());
	}

	@Test
	public void aC2dmBroadcastIsStoredAndShown()
	{
		// Sent as a broadcast with the app's category, so it goes through a registered receiver
		// instead of a direct service call.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lanletia.mobile")
				.putExtra("message", "Office closed on Monday"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Office closed on Monday", GlobalSingleton.getDatabaseHelper().getAllNotifications().get(0).getMessage());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Office closed on Monday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// No actions, and the content Intent opens the notifications screen.
		assertNull(shown.actions); // no button that would leave it posted
		assertEquals(LANLETIANotificationsScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aPushWithoutExtrasIsDropped()
	{
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();

		// A RECEIVE Intent with no extras must store nothing and start no display service.
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(GlobalSingleton.getDatabaseHelper().getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Confirms the latest alert dialog, which delete and turn-off both ask for.
	 */
	private static void answerYes()
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void notificationsAreListedDeletedAndTurnedOffAndOn() throws Exception
	{
		SessionManager session = TestSupport.registeredPhone(TestSupport.newMsisdn(), "1234");
		DatabaseHelper db = GlobalSingleton.getDatabaseHelper();
		db.createNotification(new NotificationItem("First message"));
		db.createNotification(new NotificationItem("Second message"));
		LANLETIANotificationsScreen screen = Robolectric.buildActivity(LANLETIANotificationsScreen.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_data);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.listLayout).getVisibility());
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.message).endsWith("message"));
		// Stored a moment ago, so the relative time reads "just now".
		assertEquals("just now", text(row, R.id.timepassed));

		// Row 0 of the list is taken to be the first stored item, so the item at index 1 is the
		// one that must remain.
		String kept = db.getAllNotifications().get(1).getMessage();
		shadowOf(list).performItemClick(0);
		answerYes();
		TestSupport.await(() -> list.getCount() == 1);
		assertEquals(kept, db.getAllNotifications().get(0).getMessage());

		// Turning notifications off needs a confirmation and turning them on does not; both take
		// effect after a background call, hence the awaits.
		shadowOf(screen).clickMenuItem(R.id.action_bad);
		answerYes();
		TestSupport.await(() -> !session.checkIfSubscribed());
		shadowOf(screen).clickMenuItem(R.id.action_good);
		TestSupport.await(() -> session.checkIfSubscribed());
	}

	@Test
	public void theListIsHiddenWhileNotSubscribed() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = TestSupport.registeredPhone(msisdn, "1234");
		// The server's status call with "0" returns a session with notifications off; storing it
		// makes the screen hide the list even though one message is stored.
		String off = new SessionModel().sessionStatus(msisdn, "0").getJSONObject("mobilesession").toString();
		session.setMobileSession(new Gson().fromJson(off, MobileSession.class));
		GlobalSingleton.getDatabaseHelper().createNotification(new NotificationItem("Hidden message"));

		LANLETIANotificationsScreen screen = Robolectric.buildActivity(LANLETIANotificationsScreen.class).setup().get();

		assertEquals(View.GONE, screen.findViewById(R.id.listLayout).getVisibility());
		assertTrue(text(screen.getWindow().getDecorView(), R.id.activityStatus).startsWith("You have disabled notifications"));
	}
}
