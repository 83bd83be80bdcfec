/*
 * Controls entry to MainActivity with the PIN stored locally. The confirm listener checks the
 * typed PIN through SessionManager, with no network call, and on a match replaces the whole task
 * with MainActivity. The reset button instead opens PINResetScreen and closes this screen. A
 * launch with the EXIT extra set to true closes the screen at once.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;

public class SignInScreen extends Activity {

	private Context appContext;
	private Activity activityContext;
	private ActionBar actionBar;
	private TextView activityTitle;
	private TextView activityStatus;
	private LinearLayout activityForm;
	private LinearLayout activityHeader;
	ConnectionDetector cd;
	private LinearLayout preloader;
	private Button confirmButton;
	private Button resetButton;
	EditText txtPIN;
	SessionManager session;
	private Boolean isInternetPresent=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		// Finishing here skips all view and listener setup, so nothing below runs for an EXIT
		// launch.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		appContext = this;
		activityContext = (Activity) appContext;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_logo);

		session = new SessionManager(getApplicationContext());

		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);

		activityTitle = (TextView) findViewById(R.id.activityTitle);

		activityStatus = (TextView) findViewById(R.id.activityStatus);
		txtPIN = (EditText) findViewById(R.id.txtPIN);

		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(signClickListener);

		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.getBackground().setAlpha(220);
		resetButton.setVisibility(View.VISIBLE);
		resetButton.setOnClickListener(resetPinClickListener);

	}


	/**
	 * Created as a field initializer when the activity is constructed; it only reads
	 * activityContext when clicked, and by then onCreate has set it.
	 */
	private View.OnClickListener signClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activityStatus.setVisibility(View.VISIBLE);
			String pin = txtPIN.getText().toString();
			
			//Verify PIN
			if (pin.trim().length() > 0) {
			// Login
			 if (session.checkIfValidPIN(pin)) {													
				// Start main activity
				Intent i = new Intent(activityContext,MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Clearing the task keeps Back from MainActivity from returning to sign-in.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activityContext.startActivity(i);					
				activityContext.finish();
				activityContext.overridePendingTransition(0, 0);
				} else {
			 // A wrong PIN only shows a message; the code sets no attempt limit.
			 activityStatus.setText("Sign in failed wrong PIN.");
			}
			}else {
				activityStatus.setText("PIN can not be blank.");
			}
		}
	};
	/**
	 * Opens PINResetScreen and finishes this screen, so reaching sign-in again needs a new launch
	 * instead of Back.
	 */
	private View.OnClickListener resetPinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(activityContext, PINResetScreen.class);
			activityContext.startActivity(i);
			// close this activity
			activityContext.finish();
			
		}
	};

}
