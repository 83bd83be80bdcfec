/*
 * Collects a feedback message and sends it to the server under a category read from the session.
 * onCreate picks the title and icon from that category: "1" is member, "2" is employer and
 * anything else is claims. The confirm button's onClick checks for a non-blank message and a
 * connection, then starts sendFeedback. That task sends the MSISDN, the category and the message
 * off the main thread. On response code 1 it opens the matching home screen and finishes this one;
 * any other code shows an error.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackScreen extends Activity implements View.OnClickListener {

	/**
	 * Static and reassigned on every onCreate, so it holds the title of the most recently created
	 * instance.
	 */
	public static String ACTION_BAR_TITLE;
	private Context appContext;
	
	private Activity activityContext;
	private ActionBar actionBar;
	
	ConnectionDetector cd;
	
	private LinearLayout activityHeader;
	private LinearLayout activityForm;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;	
	private EditText txtMessage;
	private Button confirmButton;
	
	SessionManager session;
	
	/**
	 * Replaced in onCreate by the session's category; the same value is sent with the feedback and
	 * chooses the screen opened afterwards.
	 */
	private String feedbackcategory = "1";
	
	private Boolean isInternetPresent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);		
		
		appContext = this;
		activityContext = (Activity)appContext;
		
		// Fetch the action bar
		actionBar = getActionBar();

		// Initialize the action bar
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_logo);
		
		session = new SessionManager(getApplicationContext());
		
		feedbackcategory = session.getFeedbackCategory();
		
		if(feedbackcategory.equals("1")){
			ACTION_BAR_TITLE = "Member Feedback";
			actionBar.setIcon(R.drawable.ic_member);
			
		}else if(feedbackcategory.equals("2")){
			ACTION_BAR_TITLE = "Employer Feedback";
			actionBar.setIcon(R.drawable.ic_employer);
			
		}else{
			ACTION_BAR_TITLE = "Claims Feedback";
			actionBar.setIcon(R.drawable.ic_lanletia_benefits);
		}
		
		actionBar.setTitle(ACTION_BAR_TITLE);
		
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
				
		activityForm = (LinearLayout) findViewById(R.id.activityForm);
		
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		
		confirmButton = (Button) findViewById(R.id.confirmButton);
		// An alpha of 220 out of 255 leaves the button slightly see-through.
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * Event Handling for Individual menu item selected Identify single menu
	 * item by it's id
	 * */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	/*
	 * Click Listener for the confirm button
	 */
	@Override
	public void onClick(View v) {
		
		activityStatus.setVisibility(View.VISIBLE);
		// Shown in the info colour before the checks so that either validation message below is
		// visible; a request that starts hides it again in onPreExecute.
		activityStatus.setTextColor(Color.parseColor( getString(R.color.text_info)));
		
		// Initialize connection detector
		cd= new ConnectionDetector(getApplicationContext());		
		// Connectivity is checked again on every click, so a change after the screen opened is
		// picked up.
		isInternetPresent = cd.isConnectingToInternet();
		
		String message = txtMessage.getText().toString();
		
		// The trim only rejects blank or whitespace-only input; the message is sent untrimmed.
		if (message.trim().length() > 0 ) {
			
			if(isInternetPresent){
								
				// Asynchronously send the feedback
				new sendFeedback(message).execute();
				
			}else{
				activityStatus.setText("No Internet Connection.");
				
			}
			
		}else{
			
			activityStatus.setText("Please enter Message.");
			
		}
	
	}
	
	private class sendFeedback extends AsyncTask<Void, Void, Integer>{
		
		private String message;
		private JSONObject responseObject = null;
		
		public sendFeedback(String msg) {

			this.message = msg;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Show pre-loader
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Holds the server's code on success; 2 marks a local failure. onPostExecute treats
			// only 1 as success, so any other server code also shows the error.
			int responseCode = 0;
			
			try {
				SessionModel sessionModel = new SessionModel();
				responseObject = sessionModel.saveFeedback(session.getMSISDN(), feedbackcategory, message);
				
				responseCode = responseObject.getInt("responsecode");
				
			} catch (NullPointerException e) {
				responseCode = 2; 
				e.printStackTrace();
				
			} catch (JSONException e) {
				responseCode = 2; 
				e.printStackTrace();
				
			} catch (RuntimeException e){
				responseCode = 2; 
				e.printStackTrace();
			}
			
			return responseCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// hide pre-loader
			preloader.setVisibility(View.GONE);
			
			if (result == 1) {
				
				activityStatus.setTextColor(Color.parseColor("#2ECC71"));
				activityStatus.setText("Message sent successfully");
				activityStatus.setVisibility(View.VISIBLE);
				activityForm.setVisibility(View.GONE);
				
				// Load a new activity
				if(feedbackcategory.equals("1")){
					Intent i = new Intent(activityContext, MemberActivity.class);
					activityContext.startActivity(i);
					activityContext.finish();				
					
				}else if(feedbackcategory.equals("2")){
					Intent i = new Intent(activityContext, EmployerActivity.class);
					activityContext.startActivity(i);
					activityContext.finish();	
					
				}else{
					// Claims Feedback
					Intent i = new Intent(activityContext, ClaimantAccountsActivity.class);
					activityContext.startActivity(i);
					activityContext.finish();
				}
				
			} else {
				// Display Error message				
				activityStatus.setTextColor(Color.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Network error: Failed to send feedback.");
				activityStatus.setVisibility(View.VISIBLE);
			}
		}
	}
}
