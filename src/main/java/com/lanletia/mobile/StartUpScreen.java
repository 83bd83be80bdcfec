/*
 * Decides where the app goes at launch. onCreate stores application-wide references, sets up the
 * views and spinner, starts LANLETIAMobileService, then calls startSessionPrefetch. That method
 * checks connectivity, then MSISDN verification, then whether a session exists, and sends the user
 * to the matching setup screen when either of the last two fails. With both in place, PrefetchData
 * fetches the mobile session off the UI thread and reduces the reply to an integer result, which
 * onPostExecute turns into PIN setup, sign-in or an on-screen message. The try-again button reruns
 * the whole chain from the connectivity check.
 */
package com.lanletia.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;
import com.lanletia.servicemanager.LANLETIAMobileService;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpScreen extends Activity
{
	private Context appContext;
	//----------------------------------------------------------------------------------------------
	
	//Private global objects
	private Activity activityContext;
	private ProgressWheel preloader;
	private LinearLayout progressBarWrapper, activityHeader; 
	private TextView activityStatus, activityTitle; 
	/**
	 * Source of every routing decision on this screen: MSISDN verification, session existence,
	 * blocked and PIN-setup modes, and storage of a fetched MobileSession.
	 */
	private SessionManager session;
	private Button tryAgainButton;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		
		appContext = this;
    	activityContext = (Activity)appContext;
		// The application context is stored, not the activity, so these references stay valid
		// after this screen finishes, which it does on every successful navigation.
		GlobalSingleton.setAppContext(getApplicationContext());
		GlobalSingleton.setDatabaseHelper(getApplicationContext());
        
		session = new SessionManager(getApplicationContext());
		activityHeader = (LinearLayout)findViewById(R.id.activityHeader);
		progressBarWrapper = (LinearLayout)findViewById(R.id.progressBarWrapper);
		// Alpha runs from 0 to 255, so 70 leaves the header background about 27% opaque; the
		// button's 220 below is about 86%.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(LinearLayout.VISIBLE);
		activityTitle = (TextView)findViewById(R.id.activityTitle);
		activityStatus = (TextView)findViewById(R.id.activityStatus);
		
		//Initialize the progress wheel and the refresh button
		preloader = (ProgressWheel)findViewById(R.id.fetchProgressBar);
		preloader.spin();
		tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		tryAgainButton.getBackground().setAlpha(220);
		tryAgainButton.setVisibility(LinearLayout.GONE);
		// The listener field is initialized when the activity object is constructed, before
		// onCreate runs, so it is non-null here.
		tryAgainButton.setOnClickListener(tryAgainButtonListener);
		
		//Start the LANLETIA mobile service
		Intent lanletiaMobileServiceIntent = new Intent(this, LANLETIAMobileService.class);
		startService(lanletiaMobileServiceIntent); 
		startSessionPrefetch();
	}
	
	//----------------------------------------------------------------------------------------------
	
	protected void startSessionPrefetch()
	{
		//Check for internet connection
		cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent)
        {
        	//Check if the mobile phone number has been verified
            if(session.checkIfMSISDNVerified())
            {
            	//Check if the session has been initialized
            	if(session.checkIfSessionIsCreated())
            	{
            		// Each call creates a fresh task, because an AsyncTask instance can be
            		// executed only once; a retry therefore always gets a new one.
            		new PrefetchData().execute();
            	}
            	else
            	{
            		//Forword to the mobile session set up screen
            		Intent i = new Intent(StartUpScreen.this, MSISDNSessionCreationScreen.class);
        			// finish removes this screen from the back stack, so pressing Back on the next
        			// screen does not return to the start-up check.
        			startActivity(i);
        			
        			//Kill the current activity
        			finish();
            	}
            }
            else
            {
            	//Forword to the mobile phone number set up screen
        		Intent i = new Intent(StartUpScreen.this, MSISDNSetupScreen.class);
    			startActivity(i);
    			
    			//Kill the current activity
    			finish();
            }
        }
        else
        {
        	// No request is attempted offline; the spinner stops and the retry button becomes the
        	// only way forward.
        	progressBarWrapper.setVisibility(LinearLayout.GONE);
        	preloader.stopSpinning();
        	tryAgainButton.setVisibility(LinearLayout.VISIBLE);
        	activityStatus.setVisibility(LinearLayout.VISIBLE);
        	activityStatus.setText("You don't have internet connection.");
        }
	}
	
	//----------------------------------------------------------------------------------------------
	
	private class PrefetchData extends AsyncTask<Void, Void, Integer> 
	{
		String responseJSON;

        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            
            // Runs on the UI thread before doInBackground and undoes what an earlier failure
            // showed, so a retry looks like a fresh start.
            progressBarWrapper.setVisibility(LinearLayout.VISIBLE);
        	preloader.spin();
        	activityStatus.setVisibility(LinearLayout.GONE);
        	tryAgainButton.setVisibility(LinearLayout.GONE);
        }
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Stays 0 only when no session exists at the moment the task runs; onPostExecute shows
			// 0 as the suspended message.
			int result = 0;
			
			//Confirm that the session has been configured
        	if(session.checkIfSessionIsCreated())
        	{
        		// Preset to 2 so any path that fails before assigning a result reports a network
        		// error, including the NullPointerException catch, which does nothing; a null
        		// reply, for example, throws at isEmpty and returns 2.
        		result = 2;
        		
        		try
        		{
        			SessionModel model = new SessionModel();
        			
        			//Get the status of the mobile session
        			responseJSON = model.getMobileSession(session.getMSISDN());
        			
        			// A reply that is empty or only whitespace, such as three spaces, takes the
        			// else branch and becomes 2.
        			if((!responseJSON.isEmpty()) && (!responseJSON.equals("")) && (responseJSON.trim().length() != 0))
        			{
        				JSONObject jsonObject;
        				try 
        				{
        					// An object with an integer responsecode is treated as a status reply
        					// and its code becomes the result directly; for example, 0 gives the
        					// suspended message and 5 gives the network error.
        					jsonObject = new JSONObject(responseJSON);
        					
        					//Confirm the response code
        					result = jsonObject.getInt("responsecode");
        				}
        				catch (JSONException e) 
        				{
        					//Create a gson object to parse JSON data
        					Gson gson = new Gson();
        					//Parse the JSON response to Java objects
        					MobileSession mobilesession = gson.fromJson(responseJSON, MobileSession.class);
        					
			  				//Store the mobile session
			  				session.setMobileSession(mobilesession);
			  				// Reached whenever JSONObject parsing or the responsecode lookup
			  				// throws, for example on an object without that key; the reply is then
			  				// read as the session data itself. If Gson cannot map it either, the
			  				// exception reaches the outer catch and the result becomes 2.
			  				result = 1;
        				}
        			}
        			else
        			{
        				result = 2;
        			}
        		}
        		catch(NullPointerException n)
        		{
        			
        		}
        		catch(Exception e)
        		{
        			result = 2;
        		}
        	}
			
			return result;
		}	
		
		@Override
        protected void onPostExecute(Integer result) 
        {
            super.onPostExecute(result);
            
            Log.e("Test", "Start up result:" + result);
            
            // 1 leads onward and 0 means suspension; any other value, including server codes other
            // than 0 and 1, means a network error with a retry.
            if(result == 1)
			{
            	if(!session.checkIfBlockedMode())
            	{
            		//Determine if the PIN still has to be set up
			    	if(session.checkIfPINSetupMode())
			    	{
			    		//Forword to the PIN set up screen
		    			Intent i = new Intent(StartUpScreen.this, PinSetupScreen.class);
		    			startActivity(i);
		    			
		    			//Kill the current activity
		    			finish();
			    	}
			    	else
			    	{
			    		//Forword to the sign in screen
		    			Intent i = new Intent(StartUpScreen.this, SignInScreen.class);
		    			startActivity(i);
		    			
		    			//Kill the current activity
		    			finish();
			    	}
            	}
            	else
            	{
            		progressBarWrapper.setVisibility(LinearLayout.GONE);
			    	preloader.stopSpinning();
			    	activityStatus.setText("Sorry access to this service has been temporarily suspended. Please visit your nearest LANLETIA office for assistance.");
        			activityStatus.setVisibility(LinearLayout.VISIBLE); 
        			tryAgainButton.setVisibility(LinearLayout.GONE);
            	}
			}
			else if(result == 0)
			{
				progressBarWrapper.setVisibility(LinearLayout.GONE);
		    	preloader.stopSpinning();
		    	activityStatus.setText("Sorry access to this service has been temporarily suspended. Please visit your nearest LANLETIA office for assistance.");
    			activityStatus.setVisibility(LinearLayout.VISIBLE); 
    			tryAgainButton.setVisibility(LinearLayout.GONE);
			}
			else
			{
				// Only this failure shows the retry button again, whose click reruns
				// startSessionPrefetch from the connectivity check.
				progressBarWrapper.setVisibility(LinearLayout.GONE);
		    	preloader.stopSpinning();
		    	activityStatus.setText("Network error: Failed to connect to LANLETIA servers.");
    			activityStatus.setVisibility(LinearLayout.VISIBLE); 
    			tryAgainButton.setVisibility(LinearLayout.VISIBLE);
			}        
        }   
	}
	
	//----------------------------------------------------------------------------------------------
	
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener()
    {	
		// Retrying repeats every check, so a user who is still offline or has no session is routed
		// exactly as on first launch.
		@Override
		public void onClick(View v) 
		{
			//Start up the session pre-fetch process
			startSessionPrefetch();
		} 
    };
    
  //----------------------------------------------------------------------------------------------

}
