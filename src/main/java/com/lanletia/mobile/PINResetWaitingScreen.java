/*
 * Drives phone-number verification before a PIN is set up. On creation it generates an
 * eight-character code, stores it in the session, and sends it through SessionModel on a
 * background task together with the stored MSISDN. Two paths then compare input against the
 * session copy of the code: a broadcast receiver for the app's incoming-SMS action, and the
 * confirm button for a typed code. Either match marks the MSISDN as verified and replaces the
 * whole task with PinSetupScreen. The receiver is registered in onCreate and onResume and
 * unregistered in onPause and onDestroy, and smsListenerIsRegistered keeps those calls paired.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletia.common.BrivoHelper;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

public class PINResetWaitingScreen extends Activity implements View.OnClickListener {	
	private Context appContext;
	private Activity activityContext;
	private ActionBar actionBar;
	private TextView activityStatus;	
	private Button confirmButton;
	private EditText txtVerificationCode;
	private LinearLayout progressBarWrapper;
	private LinearLayout activityHeader;
	private LinearLayout activityForm;
	private ProgressWheel preloader;
	private SessionManager session;
	private ReceivedSMSListener listener;
	/**
	 * Written by startVerification before the send task starts, then read by that task's
	 * doInBackground; the match checks read the session copy instead.
	 */
	private String verificationCode=null;
	private String MSISDN=null;
	/**
	 * Tracks whether listener is currently registered, so that each unregisterReceiver call has a
	 * matching registration and a second registerReceiver never replaces a listener that is still
	 * registered.
	 */
	private Boolean smsListenerIsRegistered=false;
	static Boolean timeOut = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinreset_waiting);
		// With the EXIT extra set to true the activity closes before any view or receiver is set
		// up; onDestroy still runs but finds smsListenerIsRegistered false and skips
		// unregistering.
		if(getIntent().getBooleanExtra("EXIT", false)) { finish(); return; }
		// application context
		appContext = this;
		activityContext = (Activity)appContext;
		// Action bar
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_logo);
		
		//add shared preference
		session = new SessionManager(getApplicationContext());
		
		// components
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		activityHeader.setVisibility(View.VISIBLE);
		progressBarWrapper = (LinearLayout) findViewById(R.id.progressBarWrapper);
		
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		preloader = (ProgressWheel) findViewById(R.id.fetchProgressBar);
		// The wheel is spun here and again in onPreExecute; only a failed send stops it.
		preloader.spin();
		activityForm = (LinearLayout) findViewById(R.id.activityForm);
		txtVerificationCode = (EditText) findViewById(R.id.txtVerificationCode);
		
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		
		// On a fresh instance the flag always starts false, so this branch always runs; the
		// onResume that follows then sees true and skips a second registration.
		if (!smsListenerIsRegistered){
		Log.i("Logger"," Registering Incoming SMS receiver");
	    listener = new ReceivedSMSListener();
	    registerReceiver(listener, new IntentFilter("com.lanletia.mobile.INCOMING_SMS"));
	    smsListenerIsRegistered=true;
		}
		
		// Runs on every onCreate, so a recreated activity generates and sends a new code and
		// overwrites the session copy; an SMS carrying the earlier code then no longer matches.
		startVerification();		
		

}
	/**
	 * The code is saved to the session before the task starts, so an SMS or a typed entry is
	 * always compared against the code that was actually sent.
	 */
	public void startVerification() {
		// Generate verification code
		verificationCode = BrivoHelper.generateAlphaNumericCode(8);
		Log.e("MSISDNSetup", " Sending Code");
		//Save in shared session
		session.setVerificationCode(verificationCode);

		//Send verification code
		new SendVerificationCode().execute();
			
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
		
		@Override
		protected void onResume() {
			super.onResume();		
		// After onPause has removed the receiver, this puts it back, so SMS broadcasts are only
		// handled while the screen is in the foreground; any that arrive while it is paused are
		// not seen.
		if (!smsListenerIsRegistered){
			listener = new ReceivedSMSListener();
			registerReceiver(listener, new IntentFilter("com.lanletia.mobile.INCOMING_SMS"));
			smsListenerIsRegistered=true;
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		   try{
			Log.i("Logger", "unRegistering Incoming SMS receiver");
			// onPause and onDestroy both unregister; the flag turns the second call into a no-op,
			// and any exception is printed instead of being thrown out of the lifecycle callback.
			if(smsListenerIsRegistered){
			unregisterReceiver(listener);
			smsListenerIsRegistered=false;
			}			
		   }catch (Exception ex) {ex.printStackTrace();}
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		   try{
			Log.i("Logger", "unRegistering Incoming SMS receiver");
			if(smsListenerIsRegistered){
			unregisterReceiver(listener);
			smsListenerIsRegistered=false;
			}
		   }catch (Exception ex) {ex.printStackTrace();}
		   
		}
		
		
		@Override
		public void finish() {
			super.finish();
		}
		
		
		/**
		 * Declared as an inner class so it can reach the enclosing activity's session,
		 * activityStatus and activityContext; it is only registered at run time, for the app's own
		 * action string.
		 */
		public class ReceivedSMSListener extends BroadcastReceiver {
			
			  @Override
			  public void onReceive(Context context, Intent intent) {
				  
			    String action = intent.getAction();
			    
			    if(action.equals("com.lanletia.mobile.INCOMING_SMS")) {
			      Log.i("Logger","Incoming broadcast received");
			      intent.getStringExtra("sender");
			      String sms = intent.getStringExtra("body");
			      // Newlines are removed first, so a body such as "AB12CD34\n" matches, and the
			      // comparison ignores case, so "ab12cd34" matches too; any other extra text, such
			      // as spaces or a prefix, fails. A missing body extra gives null and throws here.
			      sms = sms.replace("\n", "");
			      //Match verification code
				  if(sms.equalsIgnoreCase(session.checkVerificationCode())){		  
				  activityStatus.setText("Verification Successful.");
				  session.setIsVerifiedMSISDN(1);
				  session.setMSISDN(session.getMSISDN());

				  	//redirect to PIN setup
				 	Intent i = new Intent(activityContext, PinSetupScreen.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// NEW_TASK together with CLEAR_TASK drops this screen and everything below it,
					// so Back from PIN setup cannot return here; NO_ANIMATION and
					// overridePendingTransition(0, 0) suppress the transition.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activityContext.startActivity(i);
					activityContext.finish();
					activityContext.overridePendingTransition(0, 0);
				}else {
				 activityStatus.setText("Wrong SMS, Please wait...");
				 // A wrong SMS resets the flag to 0 but leaves the receiver registered, so a
				 // correct SMS that arrives later still succeeds.
				 session.setIsVerifiedMSISDN(0);
				 }

			    }
			  } 
			} 

	@Override
	public void onClick(View v) {
		activityStatus.setVisibility(View.VISIBLE);
		String code = txtVerificationCode.getText().toString();
								
		// Check if empty 
		if (code.trim().length() > 0) {
			if (code.equalsIgnoreCase(session.checkVerificationCode())) {							
				activityStatus.setText("Verification Successful.");
				session.setIsVerifiedMSISDN(1);
				session.setMSISDN(session.getMSISDN());

				// redirect to PIN setup
				Intent i = new Intent(activityContext, PinSetupScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activityContext.startActivity(i);
				activityContext.finish();
				activityContext.overridePendingTransition(0, 0);
		
				} else {
			activityStatus.setText("Verification failed wrong code.");
				}
			} else {
				activityStatus.setText("Verification code can not be blank.");
			}
	}



	/**
	 * Sends the code off the UI thread. A responsecode of 1 means the server accepted it, and any
	 * exception raised during the request or the parsing is turned into 2.
	 */
	private class SendVerificationCode extends AsyncTask<Void, Void, Integer> {		
		private JSONObject responseObject = null;

		public SendVerificationCode() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarWrapper.setVisibility(View.VISIBLE);
			preloader.spin();
			activityStatus.setText("sending verification code...");
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			try {

				SessionModel action = new SessionModel();

				responseObject = action
						.sendVerificationCode(session.getMSISDN(),verificationCode);
				
				// A null response makes this line throw NullPointerException, which is caught
				// below as result 2.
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

			// Every value other than 1, whether a code from the server or the 2 set on an
			// exception, shows the same busy message; on success the manual-entry form is revealed
			// and the wheel keeps spinning while the user waits for the SMS.
			if (result != 1) {
				progressBarWrapper.setVisibility(View.GONE);
				preloader.stopSpinning();
				activityStatus.setTextColor(Color.parseColor(activityContext
						.getString(R.color.text_error)));
				activityStatus
						.setText("Verification code was not sent, system busy.");
				activityStatus.setVisibility(View.VISIBLE);
				
			 }
			else{
    			activityStatus.setText("Please wait for verification SMS.");
				activityStatus.setVisibility(View.VISIBLE);
				activityForm.setVisibility(View.VISIBLE);
			}
		}
	}

}
