/*
 * Lets the user start a PIN reset by typing a reset ID. On confirm, the input must be non-blank, a
 * network connection must be present, and the ID must match an identifier in the locally stored
 * mobile session. A match opens PINResetWaitingScreen and closes this screen; every failure shows
 * a status message that blink hides again. The connectivity check only gates the attempt, because
 * the matching itself uses only the stored session.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.pojos.MobileSession;

public class PINResetScreen extends Activity implements View.OnClickListener {

	private Context appContext;
	private Activity activityContext;

	private ActionBar actionBar;
	private EditText txtResetID;
	private Button confirmButton;

	private LinearLayout activityHeader;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;
	private SessionManager session;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	private String verificationCode = null;
	private String MSISDN = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinreset);
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}

		appContext = this;

		activityContext = (Activity) appContext;

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_logo);

		// SessionManager
		session = new SessionManager(getApplicationContext());

		// Get reference of widgets from XML layout
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Header background opacity is 70 of 255, about 27%.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);

		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);

		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		txtResetID = (EditText) findViewById(R.id.txtResetID);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		// The button background keeps 220 of 255 opacity, about 86%.
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// check for presence of data connection first
		activityStatus.setVisibility(View.VISIBLE);

		preloader.setVisibility(View.VISIBLE);
		cd = new ConnectionDetector(getApplicationContext());

		// Check if Internet present
		isInternetPresent = cd.isConnectingToInternet();

		String  resetId = txtResetID.getText().toString();

			// Trimming is used only for the blank test; the untrimmed text is what gets compared,
			// e.g. "  " is reported blank but " 123" is compared with its leading space.
			if (resetId.trim().length() > 0) {
				// if internet is available
				if (isInternetPresent) {
				if(checkResetID(resetId)){
					
					Intent intent = new Intent(activityContext, PINResetWaitingScreen.class);
					activityContext.startActivity(intent);				
					// Finishing removes this screen from the back stack, so Back from the waiting
					// screen does not return here.
					activityContext.finish();
				}else{
					activityStatus.setText("You have entered an invalid number");	
					blink();
					preloader.setVisibility(View.GONE);
				}
						

				}

				else {
					activityStatus.setText("You don't have internet connection.");
					blink();
					preloader.setVisibility(View.GONE);
				}
			} else {
				activityStatus.setText("Reset ID can not be blank...");

				// display it briefly
				blink();
				preloader.setVisibility(View.GONE);
			}

		

	}

	@Override
	public void finish() {

		super.finish();

	}

	
	/**
	 * Tries the candidates in order and stops at the first match. Member SSN, member NRC, employer
	 * account number and claimant NRC are compared ignoring case. After that, contains() checks
	 * the claimant's LANLETIA and ZNPF account collections. The stored session must already hold
	 * security, member, employer and claimant objects.
	 */
	private boolean checkResetID(String id){
		
		boolean isverified  = false; 
		MobileSession mobilesession = session.getMobileSession();

		if(!isverified){
			if((id).equalsIgnoreCase(mobilesession.getSecurity().getMember().getSSN())){
				isverified  = true;
			}
		}
		if(!isverified){
			if((id).equalsIgnoreCase(mobilesession.getSecurity().getMember().getNRC())){
				isverified  = true;
			}
		}
		if(!isverified){
			if((id).equalsIgnoreCase(mobilesession.getSecurity().getEmployer().getAccountNo())){
				isverified  = true;
			}
		}
		if(!isverified){
			if((id).equalsIgnoreCase(mobilesession.getSecurity().getClaimant().getNRC())){
				isverified  = true;
			}
		}
		if(!isverified){
		if(mobilesession.getSecurity().getClaimant().getLANLETIAAccounts().contains(id)){
			isverified  = true;
		}
		}
		if(!isverified){
		if(mobilesession.getSecurity().getClaimant().getZNPFAccounts().contains(id)){
			isverified  = true;
		}
		}	
		return isverified;
	}
	// show the status message for a while, then hide it
	private void blink() {

		// Opacity goes from 1.0 to 1.0, so nothing visibly changes; the animation acts as a timer
		// of five 1000 ms runs (one plus four repeats) before onAnimationEnd fires.
		Animation anim = new AlphaAnimation(1.0f, 1.0f);
		anim.setDuration(1000); // You can manage the time of the blink with
								// this parameter
		anim.setStartOffset(200);
		anim.setRepeatCount(4);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the message when the timer ends; the next onClick makes it visible again.
				activityStatus.setVisibility(View.GONE);
			}
		});
		activityStatus.startAnimation(anim);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
