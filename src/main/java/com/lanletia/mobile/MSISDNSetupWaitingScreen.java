/*
 * Verifies the phone number passed in the "msisdn" extra by sending it an 8-character code and
 * waiting for that code to come back. onCreate stores the number in the session and calls
 * startVerification, which stores a new code and starts SendVerificationCode to deliver it in the
 * background. Success comes by either of two paths: the user types the code and taps confirm
 * (onClick), or a broadcast with action com.lanletia.mobile.INCOMING_SMS arrives whose body
 * matches it (ReceivedSMSListener). Both paths mark the session verified and replace the whole
 * task with MSISDNSessionCreationScreen. The smsListenerIsRegistered flag keeps registerReceiver
 * and unregisterReceiver paired across onCreate, onResume, onPause and onDestroy.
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

public class MSISDNSetupWaitingScreen extends Activity implements View.OnClickListener{
	
	private Context appContext;
	private Activity activityContext;	
	private ActionBar actionBar;
	private LinearLayout activityHeader;
	private ProgressWheel preloader;
    private LinearLayout progressBarWrapper;
    private TextView activityStatus;
    private LinearLayout activityForm;   
    private Button confirmButton;
    private EditText txtVerificationCode;
    private ReceivedSMSListener listener;
    private SessionManager session;  
    private String verificationCode=null;
    private String MSISDN=null;
	
    static Boolean timeOut=true;
    
	private Boolean smsListenerIsRegistered=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
                 
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_msisdn_setup_waiting);
    
    // The layout is already set, but returning here skips every later step, so no receiver is
    // registered and no code is sent.
    if(getIntent().getBooleanExtra("EXIT", false)){     finish(); return;    }
	
	appContext=this;
	activityContext=(Activity) appContext;
	
	// Null when the extra is absent, and it is passed on unchanged both to the session and to the
	// send task.
	MSISDN=getIntent().getStringExtra("msisdn");
	
	
	actionBar = getActionBar();	
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setHomeButtonEnabled(true);
	actionBar.setDisplayShowTitleEnabled(false);		
	actionBar.setIcon(R.drawable.ic_logo);
	
	session = new SessionManager(getApplicationContext());
	session.setMSISDN(MSISDN);
	
	activityHeader=(LinearLayout)findViewById(R.id.activityHeader);
	activityHeader.setVisibility(View.VISIBLE);
	
	progressBarWrapper=(LinearLayout)findViewById(R.id.progressBarWrapper);
	activityStatus=(TextView)findViewById(R.id.activityStatus);
	// The wheel spins from the start and is stopped only on the failure branch of onPostExecute.
	preloader=(ProgressWheel)findViewById(R.id.fetchProgressBar); preloader.spin();
	activityForm=(LinearLayout)findViewById(R.id.activityForm);
	
	txtVerificationCode=(EditText)findViewById(R.id.txtVerificationCode); 
	confirmButton=(Button)findViewById(R.id.confirmButton); confirmButton.getBackground().setAlpha(220);confirmButton.setVisibility(View.VISIBLE);
	
	confirmButton.setOnClickListener(this);
	
	// A new instance always starts with the flag false, so this always registers. The onResume
	// that follows then sees true and does not register a second time.
	if( smsListenerIsRegistered == false){		
		Log.i("Logger", " Registering Incoming SMS receiver");
		listener = new ReceivedSMSListener();		
		registerReceiver(listener, new IntentFilter("com.lanletia.mobile.INCOMING_SMS"));
        smsListenerIsRegistered=true;
	}
	
		// This runs on every onCreate, so recreating the activity generates, stores and sends a
		// fresh code.
		startVerification();		
	}

	   /**
	    * The code is given to the session before the task starts, so an early reply can be checked
	    * against it, and doInBackground reads the verificationCode field.
	    */
	   public void startVerification(){
			
		   verificationCode=BrivoHelper.generateAlphaNumericCode(8);		   
		   Log.e("MSISDNSetup"," Sending verification code");
		   session.setVerificationCode(verificationCode);
		   new SendVerificationCode().execute();
			
		}
	
      @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		switch (item.getItemId()) {
  		case android.R.id.home:
  			NavUtils.navigateUpFromSameTask(this);			
  			return true;			
  		default:
  			break;
  		}			
  		return super.onOptionsItemSelected(item);
  	}
      
      @Override
  	protected void onResume() {
  		super.onResume();	
  		
  		// Re-registers after onPause unregistered, so the receiver listens only between resume and
  		// pause and misses broadcasts sent while paused.
  		if( smsListenerIsRegistered == false){		
  			listener = new ReceivedSMSListener();	
  			registerReceiver(listener, new IntentFilter("com.lanletia.mobile.INCOMING_SMS"));
  	        smsListenerIsRegistered=true;
  		}
  	}
      
      @Override
  	protected void onPause() {
  		super.onPause();  		
  		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
  		// registered, so it is guarded both by the flag and by this catch.
  		try {
			
			
  			Log.i("Logger", "unRegistering Incoming SMS receiver");
  			if( smsListenerIsRegistered == true){
  				unregisterReceiver(listener);
  		        smsListenerIsRegistered=false;
  			}
		} catch (Exception e) {
			e.printStackTrace();
		}
  	}
      @Override
  	protected void onDestroy() {
  		super.onDestroy();  		
  		
  		try {
  			Log.i("Logger", "unRegistering Incoming SMS receiver");
  			// After a normal onPause the flag is already false, so this branch is usually skipped.
  			if( smsListenerIsRegistered == true){
  		        unregisterReceiver(listener);
  		        smsListenerIsRegistered=false;
  			}
		} catch (Exception e) {
			e.printStackTrace();
		}
  	}
      
      @Override
  	public void finish() {
      	super.finish();
  	}

	@Override
	public void onClick(View v) {
		
		activityStatus.setVisibility(View.VISIBLE);
		String code=txtVerificationCode.getText().toString();
		// Blank or whitespace-only input is rejected, but the comparison below uses the text as
		// typed, without trimming.
		if(code.trim().length()>0){
		// Case-insensitive, so "ab12cd34" matches "AB12CD34".
		if(code.equalsIgnoreCase(session.checkVerificationCode())){			    
			activityStatus.setText("Verification Successful.");
			session.setIsVerifiedMSISDN(1);
			session.setMSISDN(session.getMSISDN());
		    Intent i=new Intent(activityContext,MSISDNSessionCreationScreen.class);
		    //Clear all activities from stack
		    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    // setFlags replaces all flags and addFlags ORs into them. CLEAR_TASK with NEW_TASK
		    // removes this screen and everything beneath it. finish() plus
		    // overridePendingTransition(0, 0) closes it without animation.
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    activityContext.startActivity(i);
		    activityContext.finish();
		    activityContext.overridePendingTransition(0, 0);		    
		}else{
			activityStatus.setText("Verification failed wrong code.");
		}
		
		}else{
			activityStatus.setText("Verification code can not be blank.");
		}
		
	}
	
	
	
	
	/**
	 * onPreExecute shows progress on the UI thread, doInBackground makes the network call, and
	 * onPostExecute turns the integer result into the screen state.
	 */
	private class SendVerificationCode extends AsyncTask<Void, Void, Integer>{

		private JSONObject responseObject=null;
		
		public SendVerificationCode() {
			
		}

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        progressBarWrapper.setVisibility(View.VISIBLE);
			preloader.spin(); 
			activityStatus.setText("Sending verification code...");
	    }
		
		@Override
        protected void onCancelled()
        {
            
        }
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			try{
				SessionModel model = new SessionModel();
				responseObject=model.sendVerificationCode(MSISDN,verificationCode);
				// 1 means the code was sent. Any failure, including a null response or a missing
				// key, is reported as 2.
				return responseObject.getInt("responsecode");
			
			}catch(NullPointerException ex){ ex.printStackTrace(); return 2; }
			catch(JSONException ex){ ex.printStackTrace(); return 2; }
			catch(RuntimeException ex){ ex.printStackTrace(); return 2; }
			catch(Exception ex){ ex.printStackTrace(); return 2; }
			
		}// end doInBackground() function
		
		@Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
			
			// Only a result of 1 counts as success. The wheel keeps spinning and the entry form
			// appears, so the user can also type the code in by hand.
			if(result==1){
				
				activityStatus.setText("Please wait for verification SMS.");
				activityStatus.setVisibility(View.VISIBLE);
				activityForm.setVisibility(View.VISIBLE);
						
			}else{
				progressBarWrapper.setVisibility(View.GONE);
				preloader.stopSpinning();
				// Parses the colour resource's string form, such as "#RRGGBB", into an int for
				// setTextColor.
				activityStatus.setTextColor(Color.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Verification code was not sent, system busy.");
				activityStatus.setVisibility(View.VISIBLE);
			}
		
	    }
		
	}

	
	
    /**
     * Inner class that reads the session and the views through the enclosing activity, so it is
     * registered only while that activity is alive.
     */
    public class ReceivedSMSListener extends BroadcastReceiver {
          
          @Override
          public void onReceive(Context context, Intent intent) {
              // Matches the action that both registerReceiver calls filter on.
              if (intent.getAction().equals("com.lanletia.mobile.INCOMING_SMS")) {
            	  
                  Log.i("Logger","Incoming broadcast received");
                  
                  String sender = intent.getStringExtra("sender");
                  String body = intent.getStringExtra("body");
                  
                  // Only newlines are removed, and the whole body must equal the code, so
                  // "AB12CD34\n" matches a stored "ab12cd34" but "Code: AB12CD34" does not.
                  body=body.replace("\n", "");
                  
                  
                  //Compare received verification code with stored copy
                  if(body.equalsIgnoreCase(session.checkVerificationCode())){
              	  session.setIsVerifiedMSISDN(1);
              	  session.setMSISDN(session.getMSISDN());
                  	    //create an inent to close this activity
              		    Intent i=new Intent(activityContext,MSISDNSessionCreationScreen.class);
              		    //Clear all activities from stack
              		    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              		    activityContext.startActivity(i);
              		    activityContext.finish();
              		    activityContext.overridePendingTransition(0, 0);
                  	    
                  }else{
                	// A non-matching message resets the verified flag to 0 and leaves the screen
                	// waiting for another SMS or for manual entry.
                	activityStatus.setText("Wrong SMS, Please wait...");
                  	session.setIsVerifiedMSISDN(0);                 	
                  }                                   
              }
          }
      }
	
	
}
