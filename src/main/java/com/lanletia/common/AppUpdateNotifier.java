/*
 * Builds and posts a system notification from the title, text and Intent passed to the
 * constructor. Both public methods share builder() for the icon, title, auto-cancel and content
 * Intent, and post() for the channel and the posting itself. NotificationCompatBuilder also adds
 * two actions that start NotificationIntentHandler, with the message as an extra.
 */
package com.lanletia.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanletia.mobile.NotificationIntentHandler;
import com.lanletia.mobile.R;

/**
 * Posts a system notification that opens the given Intent; NotificationCompatBuilder adds View and
 * Dismiss actions handled by NotificationIntentHandler.
 */
public class AppUpdateNotifier {
	
	/**
	 * On Android O and later every notification from this class goes to this one channel.
	 */
	private static final String CHANNEL_ID = "lanletia_notifications";
	
	private Context _context;
	private int _id;
	private String _title;
	private String _message;
	private String _info;
	private Intent _intent;
	
	// Constructor
	public AppUpdateNotifier(Context context, int id, String title, String message, String info, Intent intent){
		_context = context;
		_id = id;
		_title = title;
		_message = message;
		_info = info;
		_intent = intent;
	}
	
	/**
	 * Post the notification: the text passed last (the message) is its text; tapping it opens the
	 * Intent and clears it
	 * */
	public void NotificationBuilder(){
		// Here the info text, not the message, becomes the content text.
		post(builder(_info));
	}
	
	/**
	 * Post the notification with its info, and the View and Dismiss actions that
	 * NotificationIntentHandler handles
	 * */
	public void NotificationCompatBuilder(){
		post(builder(_message)
			.setSubText(_info)
			.addAction(R.drawable.ic_launcher, "View", action("com.lanletia.mobile.ACTION_VIEW_MESSAGE"))
			.addAction(R.drawable.ic_launcher, "Dismiss", action("com.lanletia.mobile.ACTION_DISMISS")));
	}
	
	// The title and the given text; tapping it opens the Intent and clears it
	private Notification.Builder builder(String text){
		// From Android O a notification needs a channel id, so the two-argument constructor is
		// used there.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(_context, CHANNEL_ID) : new Notification.Builder(_context);
		return builder.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(_title)
			.setContentText(text)
			.setTicker(text)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(_context, 0, _intent, flags()));
	}
	
	private void post(Notification.Builder builder){
		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// Creating a channel that already exists changes nothing except its display name, so
			// calling this on every post is harmless.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					_context.getString(R.string.notifier_display_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Posting again with the same id replaces the notification already shown.
		nm.notify(_id, builder.build());
	}
	
	// The View and Dismiss actions go to NotificationIntentHandler
	private PendingIntent action(String name){
		Intent intent = new Intent(_context, NotificationIntentHandler.class);
		// The two actions differ only by action name, so they stay separate PendingIntents even
		// though both use request code 0.
		intent.setAction(name);
		intent.putExtra("message", _message);
		return PendingIntent.getService(_context, 0, intent, flags());
	}
	
	private static int flags(){
		// Android 12 and later require every PendingIntent to state whether it is mutable; these
		// ones are immutable.
		return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}

}
