/*
 * Shows the stored notifications as a list, lets the user delete them one at a time, and lets the
 * user switch their subscription on or off. The list is loaded from the shared DatabaseHelper in
 * two ways: synchronously by FetchNotifications on every onPostResume, and in the background by
 * PreFetchNotifications after a delete or when the registered broadcast arrives. Both paths
 * replace the notifications field, which the item-click listener indexes by position. The menu
 * shows either action_good or action_bad depending on session.checkIfSubscribed().
 * UpdateNotificationsStatus posts the new status, stores the returned mobile session, flips the
 * menu through topbarmenu, and two seconds later restarts the activity from starterIntent. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanletia.common.DatabaseHelper;
import com.lanletia.common.MyDialog;
import com.lanletia.common.NotificationItem;
import com.lanletia.common.NotificationsAdapter;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LANLETIANotificationsScreen extends Activity {

	private Context appContext;
	private Activity activityContext;
	private DatabaseHelper dbHelper;
	NotificationManager notificationManager;
	public static final String ACTION_BAR_TITLE = "Notifications";
	private NotificationsAdapter adapter;
	/**
	 * Stays null until the first fetch; the delete dialog reads an item from it by list position,
	 * so it must always be the same list the current adapter was built from.
	 */
	private ArrayList<NotificationItem> notifications = null;
	private LinearLayout activityHeader;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;
	private SessionManager session;
	private LinearLayout listLayout;
	private TextView listEmpty;
	private ListView notificationsList;
	private final int CONTEXT_MENU_DELETE_ITEM = 1;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	private CountDownTimer demoTimer;
	private CountDownTimer restoreDisplayTimer;
	/**
	 * Kept so the restart timer can launch this same screen again with the same extras.
	 */
	private Intent starterIntent;
	private ActionBar actionBar;
	/**
	 * Set on every onPrepareOptionsMenu; UpdateNotificationsStatus.onPostExecute changes item
	 * visibility through it, which works because that task is only started from a menu item, after
	 * the menu has been prepared.
	 */
	private Menu topbarmenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		// An EXIT extra finishes the activity before the receiver is registered, so the unregister
		// in onDestroy throws; the try/catch there handles this.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		starterIntent = getIntent();
		appContext = this;
		activityContext = (Activity) appContext;
		notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		GlobalSingleton.getInstance();
		// The helper may be null here; FetchNotifications creates it again when it finds it null.
		dbHelper = GlobalSingleton.getDatabaseHelper();

		// Configure action bar
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_cloud);
		actionBar.setTitle(ACTION_BAR_TITLE);
		// SessionManager
		session = new SessionManager(getApplicationContext());

		// Get reference of widgets from XML layout
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Alpha is on a 0–255 scale, so 70 leaves the header background about 27% opaque.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		notificationsList = (ListView) findViewById(R.id.list_data);

		// Register new broadcast receiver
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.lanletia.mobile.NOTIFICATION_RECEIVED "));

		notificationsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// ask before deleting the selected notification

						final AlertDialog.Builder myDialog = MyDialog.create(
								appContext, getLayoutInflater(),
								"Delete Notification",
								"Are you sure you want to remove this notification?");
						myDialog.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Remove the notification and reload the list

										NotificationItem listitem = notifications
												.get(position);
										// Deletes by the item's database id, then reloads the
										// whole list in the background instead of removing the row
										// from the adapter.
										dbHelper.clearNotification(listitem
												.getId());
										// display this message
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														"Message deleted",
														Toast.LENGTH_LONG);
										toast.show();
										new PreFetchNotifications().execute();
										return;
									}
								});
						myDialog.setNegativeButton("No", null);
						myDialog.show();

					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.notifications, menu);
		// Subscribed users see only action_bad (disable), and unsubscribed users see only
		// action_good (enable).
		if (session.checkIfSubscribed()) {
			MenuItem action_good = menu.findItem(R.id.action_good);
			action_good.setVisible(false);
			MenuItem action_bad = menu.findItem(R.id.action_bad);
			action_bad.setVisible(true);
		} else {
			MenuItem action_good = menu.findItem(R.id.action_good);
			action_good.setVisible(true);
			MenuItem action_bad = menu.findItem(R.id.action_bad);
			action_bad.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing and inflating again each time the menu is shown keeps the visible item in step
		// with the current subscription state.
		menu.clear();
		topbarmenu = menu;
		getMenuInflater().inflate(R.menu.notifications, menu);
		if (session.checkIfSubscribed()) {
			MenuItem action_good = topbarmenu.findItem(R.id.action_good);
			action_good.setVisible(false);
			MenuItem action_bad = topbarmenu.findItem(R.id.action_bad);
			action_bad.setVisible(true);
		} else {
			MenuItem action_good = topbarmenu.findItem(R.id.action_good);
			action_good.setVisible(true);
			MenuItem action_bad = topbarmenu.findItem(R.id.action_bad);
			action_bad.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		case R.id.action_good:
			// Status 1 means enable; it is sent to the server as the string "1".
			new UpdateNotificationsStatus(1).execute();
			return true;
		case R.id.action_bad:

			AlertDialog.Builder myDialog = MyDialog
					.create(this, getLayoutInflater(),
							"Disable Notifications",

							"Are you sure you want to disable notifications from LANLETIA ?");
			myDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new UpdateNotificationsStatus(0).execute();
						}
					});
			myDialog.setNegativeButton("No", null);
			myDialog.show();

			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the main thread and repeats the display steps of
	 * PreFetchNotifications.onPostExecute, but does not cancel the status-bar notification. When
	 * the user is unsubscribed it leaves the list as it is and only shows the disabled message.
	 */
	public void FetchNotifications() {
		if (session.checkIfSubscribed()) {

			preloader.setVisibility(View.VISIBLE);
			activityStatus.setVisibility(View.GONE);
			Log.i("LANLETIA Mobile Logger", "Starting Fetch from database");
			Log.i("LANLETIA Mobile Logger", "Fetch from database");
			if(dbHelper == null){
				GlobalSingleton.setDatabaseHelper(getApplicationContext());
				dbHelper = GlobalSingleton.getDatabaseHelper();
			}
			notifications = dbHelper.getAllNotifications();
			Log.i("LANLETIA Mobile Logger", "finished Fetch from database");
			preloader.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			adapter = new NotificationsAdapter(activityContext, notifications);
			notificationsList.setAdapter(adapter);
			// The status line was hidden at the start of this method and is shown again only for
			// an empty list, e.g. zero stored rows gives "You have 0 messages" in yellow.
			if (adapter.isEmpty()) {
				activityStatus.setText("You have 0 messages");

				activityStatus.setTextColor(Color.parseColor("#f1c40f"));
				activityStatus.setVisibility(View.VISIBLE);
			}
		} else {
			activityStatus
					.setText(
							"You have disabled notifications, please enable notifications by clicking the option in the top right corner.");
			activityStatus.setTextColor(Color.parseColor("#f1c40f"));
			activityStatus.setVisibility(View.VISIBLE);
			preloader.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Reloads on every resume, so messages stored while the screen was in the background
		// appear.
		FetchNotifications();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();

	}

	/**
	 * Reads every stored notification off the main thread into fetchedNotifications, then swaps it
	 * in on the main thread; the Integer result is always 0 and is not used.
	 */
	private class PreFetchNotifications extends AsyncTask<Void, Void, Integer> {

		private ArrayList<NotificationItem> fetchedNotifications;

		public PreFetchNotifications() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setVisibility(View.GONE);
			Log.i("LANLETIA Mobile Logger", "Starting Fetch from database");
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {

			int result = 0;
			Log.i("LANLETIA Mobile Logger", "Fetch from database");
			// Runs on a worker thread, so it touches no views; all widget updates wait for
			// onPostExecute.
			fetchedNotifications = dbHelper.getAllNotifications();
			return result;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			Log.i("LANLETIA Mobile Logger", "finished Fetch from database");
			preloader.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			// The click listener reads notifications by position, so it changes with the adapter
			notifications = fetchedNotifications;
			adapter = new NotificationsAdapter(activityContext, notifications);
			notificationsList.setAdapter(adapter);
			if (adapter.isEmpty()) {
				activityStatus.setText("You have 0 messages");

				activityStatus.setTextColor(Color.parseColor("#f1c40f"));
				activityStatus.setVisibility(View.VISIBLE);
			}
			// dismiss any notifications
			notificationManager
					.cancel(NotificationIntentHandler.NOTIFICATION_ID);

		}

	}

	// Create a new broadcast receiver to receive updates from intent service
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// execute() only queues the task, so the wake lock is held while the task is started
			// and is released before the database read finishes.
			WakeLocker.acquire(getApplicationContext());
			new PreFetchNotifications().execute();
			Log.e("Current Receiver ", "Notification Screen is open ");
			WakeLocker.release();
		}
	};

	/**
	 * Sends status 1 (enable) or 0 (disable) to the server. The result is the server's
	 * responsecode, with 1 meaning success, or 2 if parsing or the call throws.
	 */
	private class UpdateNotificationsStatus extends
			AsyncTask<Void, Boolean, Integer> {

		private JSONObject responseObject = null;

		private int status;

		public UpdateNotificationsStatus(int status) {
			this.status = status;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			preloader.setVisibility(View.VISIBLE);
			activityStatus.setTextColor(Color
					.parseColor(getString(R.color.text_info)));

			if (status == 1) {

				activityStatus.setText("Enabling Notifications");
			} else {
				activityStatus.setText("Disabling Notifications");
			}
			activityStatus.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {

			int result = 0;

			try {
				SessionModel model = new SessionModel();
				// The status goes as a string, e.g. 0 becomes "0".
				responseObject = model.sessionStatus(session.getMSISDN(), ""
						+ status);
				result = responseObject.getInt("responsecode");

				// Only a success code replaces the stored mobile session; any other code leaves
				// the session unchanged.
				if (result == 1) {
					// store the updated mobile session
					JSONObject mobilesession = responseObject
							.getJSONObject("mobilesession");

					// Gson maps the nested mobilesession JSON onto MobileSession before it is
					// saved; onPostExecute then calls checkIfSubscribed() to choose which menu
					// item to show.
					MobileSession ms = new Gson().fromJson(
							mobilesession.toString(), MobileSession.class);
					session.setMobileSession(ms);
				}

				// system busy/or networkerror etc
			} catch (NullPointerException e) {

				result = 2;

				e.printStackTrace();
			} catch (JSONException e) {
				result = 2;

				e.printStackTrace();
			} catch (RuntimeException e) {
				result = 2;

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);

			// Only code 1 updates the menu; 0, 2 or any other code shows the error text for the
			// requested direction.
			if (result == 1) {
				preloader.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				activityStatus.setVisibility(View.VISIBLE);
				if (session.checkIfSubscribed()) {
					MenuItem action_good = topbarmenu.findItem(R.id.action_good);
					action_good.setVisible(false);
					MenuItem action_bad = topbarmenu.findItem(R.id.action_bad);
					action_bad.setVisible(true);
				} else {
					MenuItem action_good = topbarmenu.findItem(R.id.action_good);
					action_good.setVisible(true);
					MenuItem action_bad = topbarmenu.findItem(R.id.action_bad);
					action_bad.setVisible(false);
				}

			}

			else {

				if (status == 1) {
					activityStatus
							.setText("Network error: Failed to enable notifications");
				} else {

					activityStatus
							.setText("Network error: Failed to disable notifications");
				}
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);

			}

			// Relaunch this screen in place of itself after two seconds to refresh the display.

			restoreDisplayTimer = new CountDownTimer(2000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {

					startActivity(starterIntent);
					finish();

				}
			}.start();
		}
	}
}
