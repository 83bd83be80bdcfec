/*
 * Stores received push messages in a single SQLite table. createNotification stamps each message
 * with the current local time. getAllNotifications reads them back newest first together with
 * their row ids, and clearNotification removes one row by that id. The table is created on first
 * open and rebuilt on a version change.
 */
package com.lanletia.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the push messages the device received, each with the time it came.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	// Database Version
	private static final int DATABASE_VERSION = 1;
	
	// Database Name
	private static final String DATABASE_NAME = "lanletiamobile";
	
	// Notifications table and columns
	private static final String TABLE_NOTIFICATIONS = "notifications";
	/**
	 * Assigned by SQLite; it is read back as a string and passed to clearNotification.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_CREATED_AT = "created_at";
	
	// Constructor
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// AUTOINCREMENT never reuses an id, so ordering by id matches the order in which rows were
		// inserted.
		db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_MESSAGE + " TEXT, " + KEY_CREATED_AT + " DATETIME)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// An upgrade discards every stored notification.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
		onCreate(db);
	}
	
	/**
	 * Store a notification with the time it came
	 * */
	public void createNotification(NotificationItem notification){
		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE, notification.getMessage());
		// Local time in the format that parseDate and getTimePassed expect, so the age shown in
		// the list can be worked out later.
		values.put(KEY_CREATED_AT, AppConfigHelper.getInstanceDate("yyyy-MM-dd HH:mm:ss"));
		getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
	}
	
	/**
	 * All stored notifications, newest first
	 * */
	public ArrayList<NotificationItem> getAllNotifications(){
		ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
		// Ordering by id descending puts the newest first because ids only grow.
		Cursor c = getReadableDatabase().query(TABLE_NOTIFICATIONS, null, null, null, null, null, KEY_ID + " DESC");
		while (c.moveToNext()){
			NotificationItem notification = new NotificationItem(c.getString(c.getColumnIndex(KEY_MESSAGE)),
					c.getString(c.getColumnIndex(KEY_CREATED_AT)));
			notification.setId(c.getString(c.getColumnIndex(KEY_ID)));
			notifications.add(notification);
		}
		// The cursor is closed only after every row has been copied into the list.
		c.close();
		return notifications;
	}
	
	/**
	 * Remove one notification
	 * */
	public void clearNotification(String id){
		// An unknown id deletes nothing and raises no error.
		getWritableDatabase().delete(TABLE_NOTIFICATIONS, KEY_ID + " = ?", new String[] { id });
	}

}
