/*
 * Runs with no binding and turns system events into app-wide broadcasts. onCreate registers an SMS
 * receiver and requests location updates from GPS and the network provider, using intervals from
 * the stored GeoConfig. Each fix is saved to SessionManager and then broadcast. Each SMS, with its
 * parts joined, is rebroadcast with its sender. onDestroy undoes both registrations, so every
 * onCreate registration needs its matching removal there.
 */
package com.lanletia.servicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.lanletia.common.GeoConfig;
import com.lanletia.common.SessionManager;

/**
 * Background service started by the start up screen. It hands each location fix on as
 * com.lanletia.mobile.GEOLOCATION_CHANGED and each incoming SMS as com.lanletia.mobile.INCOMING_SMS,
 * which the locations screens and the verification screens listen for.
 */
public class LANLETIAMobileService extends Service implements LocationListener
{
	private SessionManager session;
	private LocationManager locationManager;
	private IncomingSMSReceiver smsReceiver;
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		session = new SessionManager(getApplicationContext());
		
		//Listen for incoming SMS
		smsReceiver = new IncomingSMSReceiver();
		// The receiver is registered in code, so it only hears SMS while this service is alive.
		registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		
		//The geo config sets how often and after what distance a fix is wanted
		GeoConfig geoConfig = session.getGeoConfig();
		// If no GeoConfig has been stored, a default one supplies the wait time and distance.
		if(geoConfig == null)
		{
			geoConfig = new GeoConfig();
		}
		
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Both providers report to the same listener, so a fix may come from either one; the
		// provider name goes into the broadcast.
		for(String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
		{
			try
			{
				// A provider that is disabled now is skipped, and onProviderEnabled does not
				// request it later.
				if(locationManager.isProviderEnabled(provider))
				{
					// The wait time is in milliseconds and the distance in meters, as
					// LocationManager expects.
					locationManager.requestLocationUpdates(provider, geoConfig.getLocationCheckWaitTime(), geoConfig.getMinimumDistance(), this);
				}
			}
			catch(SecurityException e)
			{
				// The exception is caught for each provider, so a refusal for one does not stop
				// the request for the other.
				Log.e("LANLETIA Mobile Logger", "No location permission for " + provider);
			}
		}
	}
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means the service can only be started, never bound.
		return null;
	}
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onDestroy() 
	{
		// Both registrations are removed here so that no callback reaches a destroyed service.
		locationManager.removeUpdates(this);
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onLocationChanged(Location location) 
	{
		//Keep the last fix for the screens that read it from the session
		session.setLatitude(location.getLatitude());
		session.setLongitude(location.getLongitude());
		
		// These action strings must match the filters of the screens that listen for them.
		Intent i = new Intent("com.lanletia.mobile.GEOLOCATION_CHANGED");
		i.putExtra("latitude", location.getLatitude());
		i.putExtra("longitude", location.getLongitude());
		i.putExtra("provider", location.getProvider());
		sendBroadcast(i);
	}
	
	@Override
	public void onProviderDisabled(String provider) 
	{
	}
	
	@Override
	public void onProviderEnabled(String provider) 
	{
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
	
	//----------------------------------------------------------------------------------------------
	
	private class IncomingSMSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			//A long SMS comes in parts, from the same sender
			SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			// Returns without broadcasting anything when the intent carries no messages.
			if(messages == null || messages.length == 0)
			{
				return;
			}
			StringBuilder body = new StringBuilder();
			// The parts are joined in the order the intent lists them.
			for(SmsMessage message : messages)
			{
				body.append(message.getMessageBody());
			}
			
			Intent i = new Intent("com.lanletia.mobile.INCOMING_SMS");
			// The sender is read from the first part, since every part shares the same one.
			i.putExtra("sender", messages[0].getOriginatingAddress());
			i.putExtra("body", body.toString());
			sendBroadcast(i);
		}
	}
	
	//----------------------------------------------------------------------------------------------

}
