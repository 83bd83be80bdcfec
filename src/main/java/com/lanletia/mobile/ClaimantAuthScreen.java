/*
 * Collects a claimant's NRC and SSN, checks them locally, and authenticates them against the
 * benefits service on a background task. The claim category read from SessionManager picks the
 * title and icon and also which authentication call runs: "1" means LANLETIA and anything else
 * means ZNPF. A tap on the confirm button validates the input and, when online, starts
 * authClaimant. Its result code decides between storing the returned mobile session and opening
 * the accounts screen, or showing an error in the status line.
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

import com.google.gson.Gson;
import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.SessionManager;
import com.lanletia.network.BenefitsModel;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.pojos.MobileSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimantAuthScreen extends Activity implements View.OnClickListener  {
		
	/**
	 * Static, so the title last set by any instance is shared across all instances.
	 */
	public static String ACTION_BAR_TITLE;
	private Context appContext;
	private Activity activityContext;
	private LinearLayout activityHeader;
	private LinearLayout activityForm;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;	
	private ActionBar actionBar;
	
	private Button confirmButton;
	private EditText txtNRC;
	private EditText txtSSN;
	
	// flag for Internet connection status
	private Boolean isInternetPresent = false;
	/**
	 * Overwritten in onCreate from the session; the background task reads it again to choose the
	 * service call.
	 */
	private String claimcategory = "1";
	SessionManager session;
	// Connection detector class
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claimant_auth);
		
		appContext = this;
		activityContext = ((Activity) appContext);
		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_logo);
       
		session = new SessionManager(getApplicationContext());
        claimcategory = session.getClaimCategory();
                
        // Any category other than "1", e.g. "2", takes the ZNPF branch.
        if (claimcategory.equals("1")) {
		    ACTION_BAR_TITLE = "LANLETIA Setup";
	        actionBar.setIcon(R.drawable.ic_lanletia_benefits);
        } else {
		    ACTION_BAR_TITLE = "ZNPF Setup";
	        actionBar.setIcon(R.drawable.ic_znpf_benefits);
        }
		
		actionBar.setTitle(ACTION_BAR_TITLE);   
		
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Alpha 70 on the 0–255 drawable scale leaves the header background mostly transparent.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityForm = (LinearLayout) findViewById(R.id.activityForm); 
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);			
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		
		txtNRC = (EditText) findViewById(R.id.txtNRC);
		txtSSN = (EditText) findViewById(R.id.txtSSN);		
                
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.getBackground().setAlpha(220);		 
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);	
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home: 
	            NavUtils.navigateUpFromSameTask(this) ;
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
		
	@Override
	public void onClick(View v) {
		
		// The status line is shown in the info colour first, and whichever check fails below
		// writes its own message into it.
		activityStatus.setVisibility(View.VISIBLE);
		activityStatus.setTextColor(Color.parseColor(getString(R.color.text_info)));
		cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
		
		String nrc = txtNRC.getText().toString();
		String ssn = txtSSN.getText().toString();

					
		// Checks run in the order NRC present, NRC valid, SSN present, SSN valid, then
		// connectivity, stopping at the first failure. For example, a valid NRC with a blank SSN
		// shows "Please enter SSN." without testing the network. Blankness is tested on trimmed
		// text, but the validators and the request receive the text untrimmed.
		if (nrc.trim().length() > 0) {

			if (AppConfigHelper.isValidNRC(nrc)) {
				
				if (ssn.trim().length() > 0) {
					if (AppConfigHelper.isValidSSN(ssn)) {
		        		if (isInternetPresent) {
		        			new authClaimant(nrc, ssn).execute();
		        		} else {
		        			activityStatus.setText("No Internet Connection.");
		        		}

                	} else {
                		activityStatus.setText("Invalid SSN.");
                	}
				} else {
					activityStatus.setText("Please enter SSN.");
				} 				
            	
        	} else {
        		activityStatus.setText("Invalid NRC.");
        	} 
            	
		} else {
			activityStatus.setText("Please enter NRC.");
		}		
	}
	
	 /**
	  * Runs one authentication request. The NRC and SSN captured at tap time are passed in, so
	  * later edits to the fields don't change what is sent.
	  */
	 private class authClaimant extends AsyncTask<Void, Void, Integer> {
        private String nrc;
        private String ssn;
        private JSONObject responseObject = null;
                
        public authClaimant(String nrc, String ssn){
        	this.nrc = nrc;
        	this.ssn = ssn;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();	
            // Showing the spinner and disabling the button blocks further taps until onPostExecute
            // re-enables it.
            preloader.setVisibility(View.VISIBLE);
            activityStatus.setVisibility(View.GONE);		
            confirmButton.setEnabled(false);
        	
        }
                
        @Override
        protected void onCancelled() {
        	
        	
        }
                
        @Override
        protected Integer doInBackground(Void... arg0) {
                int result;  
                
                try {
					BenefitsModel model = new BenefitsModel();
					
					// Both calls send the session's MSISDN together with the entered NRC and SSN.
					if (claimcategory.equals("1")) {
		        		responseObject  = model.authLANLETIAClaimant(session.getMSISDN(), nrc, ssn);
	        		} else {
	        			responseObject  = model.authZNPFClaimant(session.getMSISDN(), nrc, ssn);
	        		}
        		
		        	// Code 1 means authenticated and 0 is shown as invalid credentials. Code 2 is
		        	// forced by a null response, a missing field or any other runtime failure.
		        	// Only a code of 1 has its mobilesession object converted with Gson and saved
		        	// to the session.
		        	result = responseObject.getInt("responsecode");   
		        	if (result == 1) {
		        		JSONObject mobilesession = responseObject.getJSONObject("mobilesession");
		        		MobileSession ms = new Gson().fromJson(mobilesession.toString(), MobileSession.class);
		        	    session.setMobileSession(ms);
		        	}
		        	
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
    protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            preloader.setVisibility(View.GONE);  
            confirmButton.setEnabled(true);

            // Any code other than 1 or 0 falls into the last branch, so a server code of 3 is
            // reported the same way as a network error.
            if (result == 1) {
                activityForm.setVisibility(View.GONE);
            	Intent i = new Intent(activityContext, ClaimantAccountsActivity.class);
            	activityContext.startActivity(i);
            	// Finishing removes this screen, so Back from the accounts screen does not return
            	// to the login form.
            	activityContext.finish();              
            } else if (result == 0) {
				activityStatus.setTextColor(Color.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Failed to authenicate your account, invalid credentials.");
            	activityStatus.setVisibility(View.VISIBLE);				
			} else {
				activityStatus.setTextColor(Color.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Network error: Failed to authenicate your account.");
            	activityStatus.setVisibility(View.VISIBLE);
			}
            
    }
   
}
	
}
