/*
 * Turns the verified phone number into a server mobile session and sends the user on to the next
 * screen. onCreate wires the views and starts a CreateSession task. The task posts the number from
 * SessionManager on a background thread and stores the parsed session on success. Its
 * onPostExecute then either starts the next screen or shows a message through showStatus. The
 * try-again button starts a fresh task, because an AsyncTask instance can run only once.
 */
package com.lanletia.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

public class MSISDNSessionCreationScreen extends Activity
{
	private Context appContext;
	//----------------------------------------------------------------------------------------------
	
	//Private global objects
	private Activity activityContext;
	private ProgressWheel preloader;
	private LinearLayout progressBarWrapper, activityHeader; 
	private TextView activityStatus; 
	private SessionManager session;
	private Button tryAgainButton;
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msisdn_session_creation);
		
		appContext = this;
		// Both fields refer to this same activity.
		activityContext = (Activity)appContext;
		
		session = new SessionManager(getApplicationContext());
		activityHeader = (LinearLayout)findViewById(R.id.activityHeader);
		progressBarWrapper = (LinearLayout)findViewById(R.id.progressBarWrapper);
		// An alpha of 70 out of 255 keeps the header background mostly transparent.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(LinearLayout.VISIBLE);
		activityStatus = (TextView)findViewById(R.id.activityStatus);
		
		//Initialize the progress wheel and the refresh button
		preloader = (ProgressWheel)findViewById(R.id.fetchProgressBar);
		preloader.spin();
		tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		tryAgainButton.getBackground().setAlpha(220);
		tryAgainButton.setVisibility(LinearLayout.GONE);
		// The listener field is filled by its initializer when the object is built, so it is
		// already non-null here.
		tryAgainButton.setOnClickListener(tryAgainButtonListener);
		
		new CreateSession().execute();
	}
	
	//----------------------------------------------------------------------------------------------
	
	private class CreateSession extends AsyncTask<Void, Void, Integer> 
	{
		/**
		 * Written on the background thread and read only within doInBackground.
		 */
		private JSONObject responseObject = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressBarWrapper.setVisibility(LinearLayout.VISIBLE);
			preloader.spin();
			activityStatus.setText(R.string.session_creation_title_status);
			activityStatus.setVisibility(LinearLayout.VISIBLE);
			tryAgainButton.setVisibility(LinearLayout.GONE);
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Each path assigns it: the server's responsecode on success, or 2 when parsing or the
			// call throws. A null reply makes getInt throw a NullPointerException, which the
			// RuntimeException branch also catches.
			int result;
			try
			{
				SessionModel model = new SessionModel();
				
				//Create the mobile session of the verified mobile phone number
				responseObject = model.createMSISDNSession(session.getMSISDN());
				result = responseObject.getInt("responsecode");
				
				// Any other code, for example 0, skips storing, and onPostExecute reports it.
				if(result == 1)
				{
					//Create a gson object to parse JSON data
					Gson gson = new Gson();
					//Parse the returned mobile session to Java objects
					MobileSession mobilesession = gson.fromJson(responseObject.getJSONObject("mobilesession").toString(), MobileSession.class);
					
					//Store the mobile session
					session.setMobileSession(mobilesession);
					// Marks the session as created once the session object itself has been saved.
					session.setSessionIsCreated(1);
				}
			}
			catch(JSONException | RuntimeException ex){ ex.printStackTrace(); result = 2; }
			
			return result;
		}	
		
		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			
			// Traced by code: 1 and not blocked leads to the next screen; 1 and blocked shows the
			// suspension message with no retry; 0 shows the busy message with retry; 2 or any
			// other code, such as 3, shows the network message with retry.
			if(result == 1 && !session.checkIfBlockedMode())
			{
				//Forword to the PIN set up screen while the PIN still has to be set up, else to the sign in screen
				startActivity(new Intent(activityContext, session.checkIfPINSetupMode() ? PinSetupScreen.class : SignInScreen.class));
				
				//Kill the current activity
				finish();
			}
			else if(result == 1)
			{
				showStatus("Sorry access to this service has been temporarily suspended. Please visit your nearest LANLETIA office for assistance.", false);
			}
			else if(result == 0)
			{
				showStatus("Failed to create session, system busy.", true);
			}
			else
			{
				showStatus("Network error: Failed to connect to LANLETIA servers.", true);
			}
		}
	}
	
	//----------------------------------------------------------------------------------------------
	
	private void showStatus(String text, boolean canTryAgain)
	{
		// Stops the wheel that onPreExecute started, so only the message and, when allowed, the
		// button remain.
		progressBarWrapper.setVisibility(LinearLayout.GONE);
		preloader.stopSpinning();
		activityStatus.setText(text);
		activityStatus.setVisibility(LinearLayout.VISIBLE);
		tryAgainButton.setVisibility(canTryAgain ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}
	
	//----------------------------------------------------------------------------------------------
	
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener()
	{
		// onPreExecute hides the button again, so it stays hidden while the new task runs.
		@Override
		public void onClick(View v) 
		{
			//Start the session creation again
			new CreateSession().execute();
		} 
	};
	
	//----------------------------------------------------------------------------------------------

}
