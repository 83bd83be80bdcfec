/*
 * A dashboard that routes each of four tiles either to its feature screen or to its sign-in
 * screen, based on the session's authentication state at the moment of the click. The two benefit
 * tiles first record claim category "1" or "2" in the session. The options menu handles logout,
 * which clears the task down to SignInScreen, and opens the PIN change, notifications and
 * locations screens. On every resume, if Google Play services are available, checkGCMRegistration
 * either requests a GCM id or stores the existing one with the current app version. Unless the
 * session already marks the device as registered on the server, it then runs
 * GCMRegisterLANLETIAServers, which sends the id with the MSISDN and saves the returned mobile
 * session. The server flag is set only when the response code is 1.
 */
package com.lanletia.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.DatabaseHelper;
import com.lanletia.common.MyDialog;
import com.lanletia.common.SessionManager;
import com.lanletia.common.TitleNavigationAdapter;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements ActionBar.OnNavigationListener {

	public static final String ACTION_BAR_TITLE = "Dashboard";
	public static String msisdn;
	private ActionBar actionBar;
	private CharSequence mTitle;
	private ArrayList<SpinnerNavItem> navSpinner;
	private TitleNavigationAdapter adapter;
	private Activity activityContext;
	private Context appContext;	
	private double longitude = 0.0;
	private double latitude = 0.0;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	SessionManager session;
	ConnectionDetector cd;
	/**
	 * Written by checkGCMRegistration before GCMRegisterLANLETIAServers starts, and read by that
	 * task on its background thread.
	 */
	String regid;
	private DatabaseHelper dbHelper;

	JSONObject GCMRegistrationObject;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		appContext = this;
		activityContext = (Activity) appContext;

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);

		session = new SessionManager(getApplicationContext());	
		activityContext.getActionBar().setIcon(R.drawable.ic_logo);

		RelativeLayout member = (RelativeLayout) findViewById(R.id.contr_member);
		member.setClickable(true);
		member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The session is checked on every click, so a sign-in completed after onCreate
				// takes effect without recreating this screen.
				if (session.isAuthenticatedMember()) {
					Intent i = new Intent(activityContext, MemberActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(activityContext, MemberAuthScreen.class);
					startActivity(i);
				}
			}
		});

		RelativeLayout employer = (RelativeLayout) findViewById(R.id.contr_employer);
		employer.setClickable(true);
		employer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (session.isAuthenticatedEmployer()) {
					
					Intent i = new Intent(activityContext, EmployerActivity.class);
					startActivity(i);

				} else {
					Intent i = new Intent(activityContext, EmployerAuthScreen.class);
					startActivity(i);
				}
			}
		});
		
		RelativeLayout benefits_lanletia = (RelativeLayout) findViewById(R.id.benefits_lanletia);
		benefits_lanletia.setClickable(true);
		benefits_lanletia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The category is set before branching, so both the accounts screen and the auth
				// screen can read it. The only difference from the other benefits tile is the
				// value "2" instead of "1".
				session.setClaimCategory("1");


				if (session.isAuthenticatedClaimantNRC()) {
					
					Intent i = new Intent(activityContext, ClaimantAccountsActivity.class);
					startActivity(i);

				} else {
					Intent i = new Intent(activityContext, ClaimantAuthScreen.class);
					startActivity(i);
				}
			}
		});
		
		RelativeLayout benefits_znpf = (RelativeLayout) findViewById(R.id.benefits_znpf);
		benefits_znpf.setClickable(true);
		benefits_znpf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				session.setClaimCategory("2");


				if (session.isAuthenticatedClaimantNRC()) {
					
					Intent i = new Intent(activityContext, ClaimantAccountsActivity.class);
					startActivity(i);

				} else {
					Intent i = new Intent(activityContext, ClaimantAuthScreen.class);
					startActivity(i);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_logout:

			Intent i=new Intent(activityContext,SignInScreen.class);
		    //Clear all activities from stack
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// NEW_TASK together with CLEAR_TASK removes this dashboard and every screen beneath
			// it, leaving only SignInScreen.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activityContext.startActivity(i);
			activityContext.finish();

			break;
		
		case R.id.action_pinchange:

			// Reuses the variable declared in the logout case, since all cases share one switch
			// scope.
			i=new Intent(this,PinChangeScreen.class);
			startActivity(i);

			break;
			
		case R.id.action_notifications:

			i=new Intent(this,LANLETIANotificationsScreen.class);
			// The target class is set explicitly, so the MAIN action and LAUNCHER category do not
			// change which screen opens.
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			this.startActivity(i);
			break;
			
		case R.id.action_locations:

			i=new Intent(this,LANLETIALocationsScreen.class);
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			this.startActivity(i);
			break;
			

		default:
			// Items not handled above go to the superclass. Handled items break out to return
			// true.
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		// Returning false reports that no list-navigation selection was handled.
		return false;

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	// Check if device is registered on GCM, if not,
	// then register
	public void checkGCMRegistration() {

		// Make sure the device has the proper dependencies.
		Log.i("LANLETIA Mobile Logger", "Registering device with Google Servers.");
		// These GCMRegistrar checks throw rather than return false when the device or the manifest
		// cannot support GCM.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		regid = GCMRegistrar.getRegistrationId(this);

		// An empty id means the device is not yet registered. register() does not deliver the id
		// during this call, so nothing is stored or sent to the server until a later resume finds
		// a non-empty id.
		if (regid.equals("")) {

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		} else {

			Log.i("LANLETIA Mobile Logger", "Device registered, GCM registration ID=" + regid);
			// Rewritten on every resume, so the stored app version always tracks the running
			// build.
			storeRegistrationId(activityContext, regid);

			// The session flag becomes 1 only when the server returns 1, so a failed attempt is
			// retried on the next resume.
			if (session.checkIfGCMRegisteredOnLANLETIAServer()) {
				Log.e("LANLETIA Mobile Logger", "Device already registered, Already registered with Google Cloud Messaging on LANLETIA Servers.");
			} else {

				Log.i("LANLETIA Mobile Logger", "Registration with Google Servers Complete");
				new GCMRegisterLANLETIAServers().execute();

			}

		}
	}

	/**
	 * Returns "" when no id is stored or when the stored app version differs from the current one.
	 * For example, an id saved at version 3 and read at version 4 gives "".
	 */
	private String getRegistrationId(Context context) {

		String registrationId = session.getGCMRegistrationID();

		if (registrationId.isEmpty()) {
			Log.i("LANLETIA Mobile Logger", "Registration not found.");
			return "";
		}

		// Discard the stored registration ID if the app version changed.
		int registeredVersion = session.getAppVersion();
		int currentVersion = AppConfigHelper.getCurrentAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("LANLETIA Mobile Logger", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final int appVersion = AppConfigHelper.getCurrentAppVersion(context);
		Log.i("LANLETIA Mobile Logger", "Saving regId on app version " + appVersion + " regId=" + regId);
		session.setAppVersion(appVersion);
		session.setGCMRegistrationID(regId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Checked on each resume, so the warning dialog reappears every time the screen returns
		// while Play services are unavailable.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		if (status == ConnectionResult.SUCCESS) {

			checkGCMRegistration();
		} else {
				
			MyDialog.create(appContext, getLayoutInflater(), "Warning","Google Play Services Not Available")
					.setPositiveButton("Ok", null).setNegativeButton("Cancel", null).show();

		}

	}

	@Override
	protected void onDestroy() {
		// Teardown errors are only logged, so super.onDestroy() always runs afterwards.
		try {

			GCMRegistrar.onDestroy(this);
			GlobalSingleton.closeDatabaseHelper();
			
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	private class GCMRegisterLANLETIAServers extends AsyncTask<String, Void, Integer> {

		private JSONObject responseObject = null;

		public GCMRegisterLANLETIAServers() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("LANLETIA Mobile Logger", "Registering device with LANLETIA Messaging Servers.");

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(String... params) {

			try {

				SessionModel model = new SessionModel();
				responseObject = model.registerGCMDevice(session.getMSISDN(), regid);

				int responseCode = responseObject.getInt("responsecode");				
				
				// Both codes 1 and 2 carry a mobilesession object that is saved. Only 1, though,
				// marks registration complete in onPostExecute.
				if (responseCode == 1 || responseCode == 2) {

					JSONObject mobilesession = responseObject.getJSONObject("mobilesession");
					// Gson maps the nested JSON to MobileSession by field name, going through the
					// object's string form.
					MobileSession ms = new Gson().fromJson(mobilesession.toString(), MobileSession.class);

					session.setMobileSession(ms);

				}
				
				return responseCode;

			} catch (JSONException | RuntimeException e) {
				// NullPointerException is a RuntimeException, so a null response also ends here as
				// 2, the same code as the server's second accepted code.
				return 2;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				GCMRegistrar.setRegisteredOnServer(activityContext, true);
				session.setGCMRegisteredOnServer(1);
				Log.i("LANLETIA Mobile Logger", "Registration Complete");
			} else {
				Log.i("LANLETIA Mobile Logger", "Regitering with LANLETIA Messaging Servers Failed");
			}

		}

	}



}
