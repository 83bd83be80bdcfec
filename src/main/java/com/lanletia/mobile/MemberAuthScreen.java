/*
 * Member sign-in form. On each confirm tap it checks SSN, NRC and birth date in that order,
 * stopping at the first blank or invalid field with a message, and checks connectivity only after
 * all three pass. A background task then sends the session's MSISDN and the three values to
 * ContributionsModel.authMember. On responsecode 1 it converts the "mobilesession" object to
 * MobileSession with Gson, stores it in SessionManager, opens MemberActivity and closes this
 * screen. A code of 0 shows invalid credentials; any other outcome shows a network error.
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

import com.google.gson.Gson;
import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.DatePickerFragment;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;
import com.lanletia.pojos.MobileSession;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAuthScreen extends Activity implements View.OnClickListener {

	public static final String ACTION_BAR_TITLE = "Member Setup";

	private Context appContext;

	private Activity activityContext;

	private ActionBar actionBar;

	private LinearLayout activityHeader;

	private TextView activityTitle;

	private TextView activityStatus;

	private LinearLayout activityForm;

	EditText txtSSN, txtNRC, txtDOB;

	private ProgressBar preloader;

	private Button confirmButton;

	SessionManager session;

	ConnectionDetector cd;

	private Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate activity layout
		setContentView(R.layout.activity_memberauth);

		// get application context
		appContext = MemberAuthScreen.this;
		activityContext = (Activity) this.appContext;

		// configure activity action bar
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_member);
		actionBar.setTitle(ACTION_BAR_TITLE);

		session = new SessionManager(getApplicationContext());

		// activity header
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Alpha 70 out of 255 leaves the header background mostly see-through.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);

		activityForm = (LinearLayout) findViewById(R.id.activityForm);

		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);

		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);

		// ssn field
		txtSSN = (EditText) findViewById(R.id.txtSSN);

		// nrc field
		txtNRC = (EditText) findViewById(R.id.txtNRC);

		// dob field
		txtDOB = (EditText) findViewById(R.id.txtDOB);

		confirmButton = (Button) findViewById(R.id.confirmButton);
		// Alpha 220 out of 255 keeps the button background slightly translucent.
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		// The activity is the listener, and this button is the only view registered with it here,
		// so onClick is the confirm handler.
		confirmButton.setOnClickListener(this);

	}

	/**
	 * Public with a single View parameter, the form android:onClick expects; the View is ignored.
	 * The picker is shown under the tag "datePicker".
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	// option selection listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar tapped. return to home
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Made visible first so whichever message is set below appears; onPreExecute hides it
		// again once a request starts.
		activityStatus.setVisibility(activityStatus.VISIBLE);
		// perform member auth actions

		cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked anew on every tap with a fresh detector.
		isInternetPresent = cd.isConnectingToInternet();
		String ssn = txtSSN.getText().toString();
		String nrc = txtNRC.getText().toString();
		String dob = txtDOB.getText().toString();

		// Blank checks use trimmed text, but validators and the request get the raw strings. So "
		// " gives "Please enter SSN.", while " 123" passes this check and reaches isValidSSN with
		// its leading space.
		if (ssn.trim().length() > 0) {
			if (AppConfigHelper.isValidSSN(ssn)) {

				if (nrc.trim().length() > 0) {

					if (AppConfigHelper.isValidNRC(nrc)) {
						if (dob.trim().length() > 0) {
							if (AppConfigHelper.isValidDOB(dob)) {

								// Internet Connection is Present
								// make HTTP requests
								if (isInternetPresent) {
									// Needs a new task per request, since an AsyncTask runs once.
									// Its onPreExecute disables the button, so a second tap cannot
									// start another request while this one runs.
									new authMember(ssn, nrc, dob).execute();

								} else {
									// Internet connection is not present
									// Ask user to connect to Internet
									activityStatus.setText("No Internet Connection.");
								}

							} else {
								activityStatus.setText("Invalid DOB.");
							}
						} else {
							activityStatus.setText("Please enter DOB.");
						}

					} else {
						activityStatus.setText("Invalid NRC.");
					}

				} else {
					activityStatus.setText("Please enter NRC.");
				}
			} else {
				activityStatus.setText("Invalid SSN.");
			}

		} else {
			// SSN is blank
			activityStatus.setText("Please enter SSN.");
		}

	}

	/**
	 * Result codes: 1 means signed in and session stored, 0 (or any other server code) comes from
	 * the server's responsecode, and 2 marks a local failure such as a null response or bad JSON.
	 */
	private class authMember extends AsyncTask<Void, Void, Integer> {

		private JSONObject responseObject = null;

		private String ssn = "";

		private String nrc = "";

		private String dob = "";

		public authMember(String ssn, String nrc, String dob) {
			this.ssn = ssn;
			this.nrc = nrc;
			this.dob = dob;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setVisibility(View.GONE);
			confirmButton.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			int result = 0;

			try {
				ContributionsModel model = new ContributionsModel();

				// The MSISDN comes from the stored session rather than the form.
				responseObject = model.authMember(session.getMSISDN(), ssn,
						nrc, dob);

				// The server's code becomes the task result unchanged, so a value such as 3 falls
				// into the network-error branch of onPostExecute.
				result = responseObject.getInt("responsecode");

				// navigate
				if (result == 1) {
					// get json api body
					JSONObject mobilesession = responseObject
							.getJSONObject("mobilesession");
					// set new mobile session
					MobileSession mSession = new Gson().fromJson(
							mobilesession.toString(), MobileSession.class);
					// Stored on the worker thread before onPostExecute starts MemberActivity, so
					// the new screen finds the session already set.
					session.setMobileSession(mSession);
					// end session save
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
				// A null response lands here through the getInt call above.
				result = 2;
			} catch (JSONException e) {
				e.printStackTrace();
				result = 2;
			} catch (RuntimeException e) {
				e.printStackTrace();
				result = 2;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Spinner hidden and button re-enabled for every outcome, so the form can be
			// resubmitted after a failure.
			preloader.setVisibility(View.GONE);
			confirmButton.setEnabled(true);

			if (result == 1) {
				// On success the form is hidden and this screen finishes after starting
				// MemberActivity, so Back does not return to the sign-in form.
				activityForm.setVisibility(activityForm.GONE);

				Intent i = new Intent(activityContext, MemberActivity.class);
				activityContext.startActivity(i);
				activityContext.finish();

			} else if (result == 0) {
				// 0 is the server's own rejection code; local failures were turned into 2 and fall
				// to the else branch.
				activityStatus
						.setText("Failed to authenicate your account, invalid credentials.");
				activityStatus.setVisibility(activityStatus.VISIBLE);
			} else {
				activityStatus
						.setText("Network error: Failed to authenicate your account.");
				activityStatus.setVisibility(activityStatus.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
