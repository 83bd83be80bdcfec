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
 * Posts a system notification that opens the given Intent, with View and Dismiss actions handled
 * by NotificationIntentHandler.
 */
public class AppUpdateNotifier {
	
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
	 * Post the notification
	 * */
	public void NotificationBuilder(){
		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26){
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					_context.getString(R.string.notifier_display_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(_context, CHANNEL_ID);
		}else{
			builder = new Notification.Builder(_context);
		}
		
		builder.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(_title)
			.setContentText(_message)
			.setSubText(_info)
			.setTicker(_message)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(_context, 0, _intent, flags()))
			.addAction(R.drawable.ic_launcher, "View", action("com.lanletia.mobile.ACTION_VIEW_MESSAGE"))
			.addAction(R.drawable.ic_launcher, "Dismiss", action("com.lanletia.mobile.ACTION_DISMISS"));
		
		nm.notify(_id, builder.build());
	}
	
	/**
	 * Post the notification (the name NotificationIntentHandler calls)
	 * */
	public void NotificationCompatBuilder(){
		NotificationBuilder();
	}
	
	// The View and Dismiss actions go to NotificationIntentHandler
	private PendingIntent action(String name){
		Intent intent = new Intent(_context, NotificationIntentHandler.class);
		intent.setAction(name);
		intent.putExtra("message", _message);
		return PendingIntent.getService(_context, 0, intent, flags());
	}
	
	private static int flags(){
		return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}

}
