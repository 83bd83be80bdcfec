/*
 * Receives a broadcast carrying a "message" extra, stores it as a notification, posts a status bar
 * notification that opens LANLETIANotificationsScreen, and shows it in a toast. A wake lock is
 * held while this runs.
 */
package com.lanletia.mobile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.lanletia.common.AppUpdateNotifier;
import com.lanletia.common.DatabaseHelper;
import com.lanletia.common.NotificationItem;

public class GlobalMessageBroadcastReceiver extends WakefulBroadcastReceiver {

	private DatabaseHelper dbHelper;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String newMessage = intent.getExtras().getString("message");

        // Keep the device awake while the message is processed
        WakeLocker.acquire(context);

        sendNotification(context, newMessage);
        
        Toast.makeText(context, "New Message: " + newMessage, Toast.LENGTH_LONG).show();
        
        // Release Wake Lock
        WakeLocker.release();
	}
	
	/**
	 * Creates a notification after receiving a push notification message.
	 */
    private void sendNotification(Context context, String msg) {
    	
    	// save notification in the database 
		GlobalSingleton.getInstance();    // Instantiate GlobalSingleton
		dbHelper = GlobalSingleton.getDatabaseHelper();
		
		NotificationItem notification = new NotificationItem(msg);		
		
		// The database helper is created from this context only when no other component has set it
		// yet.
		if(dbHelper == null){
			
			GlobalSingleton.setDatabaseHelper(context);
			dbHelper = GlobalSingleton.getDatabaseHelper();
		}
		
		// The message is saved before the status bar notification is built, so the notifications
		// screen can list it.
		dbHelper.createNotification(notification);
		
    	Intent resultIntent = new Intent(context, LANLETIANotificationsScreen.class);
    	String mobile = "LANLETIA Mobile";
    	
    	// The notification uses the fixed id 1001, and its intent targets the notifications
    	// screen; NotificationBuilder is called straight after construction, and the notifier is
    	// not kept beyond this method.
    	AppUpdateNotifier notifier = new AppUpdateNotifier(context, 1001, mobile, mobile, msg, resultIntent);
        notifier.NotificationBuilder(); 
    }
}
