/*
 * Handles three intent actions on the IntentService worker thread. DISPLAY_NOTIFICATION posts the
 * incoming message through AppUpdateNotifier under a fixed notification ID. ACTION_VIEW_MESSAGE
 * opens the notifications screen and cancels that notification, and ACTION_DISMISS only cancels
 * it. The same ID is cancelled by the notifications screen once it has reloaded its list.
 */
package com.lanletia.mobile;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanletia.common.AppUpdateNotifier;

public class NotificationIntentHandler extends IntentService {

	// Notification ID used to managed/dismiss the incoming message
	public static final int NOTIFICATION_ID = 1280;
	private Context appContext;
	private String mMessage;

	public NotificationIntentHandler() {
		// The string passed to super names the service's worker thread.
		super("com.lanletia.mobile");
		appContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mMessage = intent.getStringExtra("message");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The action must not be null; an action that matches none of the three strings does
		// nothing.
		String action = intent.getAction();

		if (action.equals("com.lanletia.mobile.DISPLAY_NOTIFICATION")) {
			Log.i("LANLETIA Mobile Logger", "Displaying message");
			issueNotification(intent, mMessage);
		} else if (action.equals("com.lanletia.mobile.ACTION_VIEW_MESSAGE")) {
			// ACTION_VIEW_MESSAGE is immutable and defined in the
			// notification
			Log.i("LANLETIA Mobile Logger", "Viewing message");
			Intent viewIntent = new Intent(this, LANLETIANotificationsScreen.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start the
			// screen in.
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(viewIntent);
			// Since viewing the message is an action of its own, dismiss
			// the message.
			nm.cancel(NOTIFICATION_ID);
		} else if (action.equals("com.lanletia.mobile.ACTION_DISMISS")) {
			// ACTION_DISMISS is immutable and defined in the notification
			Log.i("LANLETIA Mobile Logger", "Dismissing message");
			nm.cancel(NOTIFICATION_ID);
		}

	}

	/**
	 * Send the received message to the common notifier.
	 * 
	 */
	private void issueNotification(Intent source, String msg) {
		// Display the notification using common library

		Intent intent = new Intent(appContext, LANLETIANotificationsScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String title = (String) getText(R.string.notifier_display_name);
		
		String info ="LANLETIA Mobile";

		// The notifier receives the fixed ID, the display title, the message body, a fixed info
		// string, and the intent that targets the notifications screen.
		AppUpdateNotifier notifier = new AppUpdateNotifier(appContext, NOTIFICATION_ID, title, msg, info, intent);
		notifier.NotificationCompatBuilder();
	}

}
