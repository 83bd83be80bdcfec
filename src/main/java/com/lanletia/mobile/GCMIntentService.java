/*
 * Handles GCM push events. Registration and unregistration are reported to the server together
 * with the session's MSISDN. Incoming messages are routed by which extra they carry. A "napsagcm"
 * extra is stored as a notification, broadcast, and passed to NotificationIntentHandler for
 * display. A "napsaconfig" or "geoconfig" extra is saved into the session as app or geo
 * configuration. A deleted-messages notice produces a local notification through the same path as
 * "napsagcm".
 */
package com.lanletia.mobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.lanletia.common.AppUpdateNotifier;
import com.lanletia.common.DatabaseHelper;
import com.lanletia.common.NotificationItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	
	public static final int NOTIFICATION_ID = 1;
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder builder;
	private DatabaseHelper dbHelper;
	
	private SessionManager session;
	
	static Intent intent = null;
	
	private static AppUpdateNotifier notifier = null;
	  
	public GCMIntentService() {
		// The string passed to the base constructor is the GCM sender ID used for registration.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
				
		Log.i(TAG, "Device registered: regId = " + registrationId);
		
		// Register device on the server via background process
		session = new SessionManager(context);
		
		SessionModel sessionModel = new SessionModel();
		sessionModel.backgroundRegister(context, session.getMSISDN(), registrationId);
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
		Log.i(TAG, "Device unregistered");		
		
		// UnRegister device on the server via background process
		session = new SessionManager(context);
		
		SessionModel sessionModel = new SessionModel();
		sessionModel.backgroundUnRegister(context, session.getMSISDN(), registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		
		try {						
			// The keys are checked in order and only the first one present is handled, so a
			// message carrying several of them triggers a single action.
			if (intent.getExtras().getString("napsagcm", null) != null) {				
				
				String msg = intent.getExtras().getString("napsagcm", null);

				generateNotification(context, msg);
				
			} else if (intent.getExtras().getString("napsaconfig", null) != null) {				
				
				String msg = intent.getExtras().getString("napsaconfig", null);

				saveConfigInformation(context, msg);
				
			} else if (intent.getExtras().getString("geoconfig", null) != null) {				
				
				String msg = intent.getExtras().getString("geoconfig", null);

				saveGeoConfigInformation(context, msg);
			} 
			
		} catch (Exception e) {
			// Any exception, including an intent with no extras, is logged here and the message is
			// dropped.
			Log.i(TAG, "Null exception wrong message");
		}		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");		
		
		String msg = "Messages meant for you were deleted because you were offline for a long peroid";
		generateNotification(context, msg);
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Creates a notification
	 */
	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, String message) {
		
		// save notification in the database 
		GlobalSingleton.getInstance();    // Instantiate GlobalSingleton
		dbHelper = GlobalSingleton.getDatabaseHelper();
		
		NotificationItem notification = new NotificationItem(message);		
		
		// The database helper is created from this context only when no other component has set it
		// yet.
		if(dbHelper == null){
			
			GlobalSingleton.setDatabaseHelper(context);
			dbHelper = GlobalSingleton.getDatabaseHelper();
		}		
		
		dbHelper.createNotification(notification);
		
		// Trigger event to update the notifications list 
		// if the notifications activity is active in foreground or visible
		Intent i = new Intent("com.lanletia.mobile.NOTIFICATION_RECEIVED ");
		i.putExtra("message", message);
		
		// Lets an open notifications screen refresh its list; it reaches only receivers registered
		// for this exact action string.
		context.sendBroadcast(i);	
		
		// Hand the message to the notification handler service
		Intent viewMessageIntent = new Intent(context, NotificationIntentHandler.class);
		viewMessageIntent.setAction("com.lanletia.mobile.DISPLAY_NOTIFICATION");
		viewMessageIntent.putExtra("message", message);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extra
		// with the latest message; send() then starts the service at once.
		PendingIntent piViewMessage = PendingIntent.getService(context, 0, viewMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			piViewMessage.send();
		} catch (PendingIntent.CanceledException e) {			
			e.printStackTrace();
		}	

	}
	
	/**
	 * Read configuration information forwarded from GCM server
	 */
	private void saveConfigInformation (Context context, String message){
		
		SessionManager session = GlobalSingleton.getSessionManager(context);
		
		session.setAppConfig(message);
	}
	
	/**
	 * Read geo information forwarded from GCM server
	 */
	private void saveGeoConfigInformation (Context context, String message){
		
		SessionManager session = GlobalSingleton.getSessionManager(context);
		
		session.setGeoConfig(message);
	}	
}
