/*
 * Lets a signed-in user replace their PIN. The confirm button checks the current PIN against the
 * session, validates the new PIN with AppConfigHelper, requires it to be typed twice identically,
 * and checks connectivity before a background task saves it through SessionModel.setupPin for the
 * stored MSISDN. The local session PIN is changed only after the server returns responsecode 1,
 * and the user is then sent to SignInScreen to sign in with the new PIN. On failure the form stays
 * in place, with a message that tells a server refusal (0) apart from any other outcome.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.DatePickerFragment;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PinChangeScreen extends Activity implements View.OnClickListener {
	private Context appContext;
	private Activity activityContext;
	private ActionBar actionBar;
	private LinearLayout activityHeader;
	ConnectionDetector cd;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;
	private LinearLayout activityForm;
	private Button confirmButton;
	private EditText txtCurrentPIN;
	private EditText txtPIN;
	private EditText txtRepeatPIN;
	SessionManager session;
	/**
	 * Refreshed on every click, so connectivity is judged when the form is submitted, not when the
	 * screen opens.
	 */
	private Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinchange);
		// application context
		appContext = this;
		activityContext = (Activity) appContext;
		// Action bar
		actionBar = getActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_logo);
		// add shared preference
		session = new SessionManager(getApplicationContext());

		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);

		activityForm = (LinearLayout) findViewById(R.id.activityHeader);

		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
	
		txtCurrentPIN = (EditText) findViewById(R.id.txtCurrentPIN);
		txtPIN = (EditText) findViewById(R.id.txtPIN);
		txtRepeatPIN = (EditText) findViewById(R.id.txtRepeatPIN);		
	

		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);


	}

	/**
	 * Takes a View parameter, the signature Android requires for a method bound through a layout's
	 * android:onClick attribute; it shows a DatePickerFragment under the tag "datePicker".
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}
	@Override
	public void onClick(View v) {
		activityStatus.setVisibility(View.VISIBLE);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
		String currentpin = txtCurrentPIN.getText().toString();
		String pin = txtPIN.getText().toString();
		String repeatpin = txtRepeatPIN.getText().toString();		
			// The checks run in a fixed order and stop at the first failure, each with its own
			// message. For example, a correct current PIN with a blank new PIN shows "Please enter
			// new PIN.", and a blank repeat shows "Retype new PIN.". The task starts only when
			// every check passes, so the session PIN never changes on invalid input. The PINs are
			// passed untrimmed, so "1234" and "1234 " do not match.
			if (currentpin.trim().length() > 0) {
			//verify old PIN
			if (session.checkIfValidPIN(currentpin)){
			// Check if PIN is present
			if (pin.trim().length() > 0) {
				//Validate pin schema
				if (AppConfigHelper.isValidPINSchema(pin)) {
				// Check if repeat pin is present
				if (repeatpin.trim().length() > 0) {
					// Check if PIN and Repeat PIN match.
					if (pin.equals(repeatpin)) {
						// Check internet connection
						if (isInternetPresent) {
							// Save the new PIN for the MSISDN
							new SavePINOnLANLETIAServers(pin).execute();
						} else {
							activityStatus.setText("No Internet Connection.");
						}
					} else {
						activityStatus.setText("PINs don't match.");
					}
				} else {
					activityStatus.setText("Retype new PIN.");
				}
			} else {
				// Shown whenever isValidPINSchema returns false, whatever the rule that failed.
				activityStatus.setText("PINs length is out of range");
			}
			} else {
				activityStatus.setText("Please enter new PIN.");
			}
			}else {
		activityStatus.setText("Wrong current PIN.");
			}	
		} else {
			activityStatus.setText("Please enter current PIN.");
		}

	}

	// Activity navigation
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds the new PIN so that it reaches the session only after the server confirms it.
	 */
	private class SavePINOnLANLETIAServers extends
			AsyncTask<Void, Void, Integer> {
		private String pin;
		private JSONObject responseObject = null;

		public SavePINOnLANLETIAServers(String pin) {
			this.pin = pin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			// The status line is hidden during the request so that an old message is not left on
			// screen; onPostExecute shows it again on failure.
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			try {

				SessionModel action = new SessionModel();
				responseObject = action.setupPin(session.getMSISDN(),
						pin);
				// A null response or a missing responsecode field is caught below and becomes 2.
				result = responseObject.getInt("responsecode");

			} catch (NullPointerException ex) {
				result = 2;
				ex.printStackTrace();
			} catch (JSONException ex) {
				result = 2;
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				result = 2;
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			preloader.setVisibility(View.GONE);
			// The new PIN is written to the session before SignInScreen opens, so the sign-in
			// check runs against it. A plain startActivity is used, so other activities already in
			// the task stay below it.
			if (result == 1) {
				// Save credentials
				session.setPIN(pin);
				Intent i = new Intent(activityContext, SignInScreen.class);
				startActivity(i);
				finish();
			
			} else if (result == 0) {
				activityStatus
						.setText("Failed to change pin, system busy.");
				activityStatus.setVisibility(View.VISIBLE);
			} else {
				activityStatus.setText("Network error: Failed to change pin.");
				activityStatus.setVisibility(View.VISIBLE);
			}

		}
	}

}
