/*
 * Abstract map screen that shows a map layout and caches its GoogleMap in GlobalSingleton. It also
 * copies location broadcasts into the session. onCreate and onResume both run the map setup, and
 * the first time a map comes from the fragment it is cached and the subclass's startFragment hook
 * fires. While the screen is resumed, a receiver listens for GEOLOCATION_CHANGED broadcasts and
 * writes the coordinates to SessionManager. The receiver is registered in onResume and removed in
 * onPause, onDestroy or onLowMemory, with a flag keeping registration and removal paired.
 */
package com.lanletia.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lanletia.common.SessionManager;

/*
 * The Activity Base Class
 * 
 * 
 */

public abstract class BaseMapActivity extends FragmentActivity {

	private Activity activityContext;

	/**
	 * Subclasses may override this to supply another layout, which must still contain the R.id.map
	 * fragment that setUpMapIfNeeded looks up and casts.
	 */
	protected int getLayoutId() {
		return R.layout.map;
	}

	private GoogleMap mMap;
	private Boolean UpdateListenerIsRegistered = false;
	private LocationUpdateReceiver listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		activityContext = this;
		setUpMapIfNeeded();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();

		registerLocationUpdater();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterLocationUpdater();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterLocationUpdater();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		unregisterLocationUpdater();
	}

	public Activity getActivityContext() {
		return activityContext;
	}

	public Context getContext() {
		return this;
	}

	public Bundle getArguments() {
		return getIntent().getExtras();
	}

	/**
	 * A map already held by GlobalSingleton is reused without calling startFragment. Only a map
	 * freshly taken from the fragment is cached and triggers startFragment, so the hook does not
	 * run again on each resume.
	 */
	private void setUpMapIfNeeded() {

		mMap = GlobalSingleton.getGoogleMap();
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				GlobalSingleton.setGoogleMap(mMap);
				startFragment();
			}
		}
	}

	protected abstract void startFragment();

	protected GoogleMap getMap() {
		setUpMapIfNeeded();
		return mMap;
	}

	/**
	 * The flag stops a repeated onResume from registering a second receiver while one is still
	 * active.
	 */
	private void registerLocationUpdater() {
		if ((!(UpdateListenerIsRegistered))) {
			listener = new LocationUpdateReceiver();
			activityContext.registerReceiver(listener, new IntentFilter(
					"com.lanletia.mobile.GEOLOCATION_CHANGED"));

			UpdateListenerIsRegistered = true;
		}
	}

	/**
	 * This is reached from onPause, onDestroy and onLowMemory. The flag turns the later calls into
	 * no-ops until the next registration, and any failure is only printed.
	 */
	private void unregisterLocationUpdater() {
		try {
			if (UpdateListenerIsRegistered) {
				activityContext.unregisterReceiver(listener);
				UpdateListenerIsRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class LocationUpdateReceiver extends BroadcastReceiver {
		private double longitude = 0.0;
		private double latitude = 0.0;
		private SessionManager session;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.lanletia.mobile.GEOLOCATION_CHANGED")) {
				try {

					// Missing extras fall back to 0.0, so a broadcast without coordinates stores
					// 0.0, 0.0 in the session.
					latitude = intent.getDoubleExtra("latitude", 0.0);
					longitude = intent.getDoubleExtra("longitude", 0.0);
					String provider = intent.getStringExtra("provider");
					PostLocationUpdate(context, provider);

				} catch (Exception e) {
					Log.e("Intent has no extras", "> " + e.getMessage());
				}
			}
		}

		private void PostLocationUpdate(Context context, String provider) {
			if (session == null) {
				session = new SessionManager(context);
			}
			session.setLatitude(latitude);
			session.setLongitude(longitude);
		}
	};
}
