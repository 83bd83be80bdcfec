/*
 * Keeps app-wide objects in static fields so that screens, services and receivers reach the same
 * instances without passing them around. The database helper has a lifecycle: setDatabaseHelper
 * builds one, getDatabaseHelper hands it out, and closeDatabaseHelper closes it and clears the
 * field. The map and the selected location are plain slots that one screen writes and another
 * reads. Session managers are never cached and are built fresh on each request.
 */
package com.lanletia.mobile;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanletia.common.DatabaseHelper;
import com.lanletia.common.SessionManager;

/**
 * Holds the objects that the screens, services and receivers of the app share: the application
 * context, the notifications database helper, the clustered map and the office chosen in the
 * locations list.
 */
public class GlobalSingleton {
	
	/**
	 * All state is static, so the object that getInstance returns carries none; the static methods
	 * work whether or not it was ever created.
	 */
	private static GlobalSingleton instance = null;
	private static Context appContext = null;
	private static DatabaseHelper dbHelper = null;
	private static GoogleMap googleMap = null;
	private static LatLng selectedLocation = null;
	
	//----------------------------------------------------------------------------------------------
	
	public static GlobalSingleton getInstance()
	{
		if(instance == null)
		{
			instance = new GlobalSingleton();
		}
		return instance;
	}
	
	//----------------------------------------------------------------------------------------------
	
	public static void setAppContext(Context context)
	{
		appContext = context;
	}
	
	//----------------------------------------------------------------------------------------------
	
	public static void setDatabaseHelper(Context context)
	{
		// Each call builds a new helper. closeDatabaseHelper is the only path here that closes
		// one.
		dbHelper = new DatabaseHelper(context);
	}
	
	public static DatabaseHelper getDatabaseHelper()
	{
		// Null until setDatabaseHelper has run, and null again after closeDatabaseHelper.
		return dbHelper;
	}
	
	public static void closeDatabaseHelper()
	{
		//The next caller finds no helper and creates a new one
		if(dbHelper != null)
		{
			dbHelper.close();
			dbHelper = null;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	
	//The preferences behind it are shared, so each caller gets its own manager
	public static SessionManager getSessionManager(Context context)
	{
		// The application context is passed so the manager never holds on to the calling activity.
		return new SessionManager(context.getApplicationContext());
	}
	
	//----------------------------------------------------------------------------------------------
	
	public static void setGoogleMap(GoogleMap map)
	{
		googleMap = map;
	}
	
	public static GoogleMap getGoogleMap()
	{
		// Null until some caller has stored a map through setGoogleMap.
		return googleMap;
	}
	
	//----------------------------------------------------------------------------------------------
	
	//The office chosen in the locations list, read once by the map tab
	public static void setSelectedLocation(LatLng location)
	{
		selectedLocation = location;
	}
	
	public static LatLng getSelectedLocation()
	{
		// Reading does not clear the value, so it stays in place until the next
		// setSelectedLocation.
		return selectedLocation;
	}
	
	//----------------------------------------------------------------------------------------------

}
