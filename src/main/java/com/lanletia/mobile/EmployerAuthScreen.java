/*
 * Employer login form: a confirm tap validates the typed account number locally, checks
 * connectivity, then runs an authEmployer task that sends the session's MSISDN with that number.
 * On a responsecode of 1 the task uses Gson to deserialize the returned mobilesession into the
 * session, and the UI thread then opens EmployerActivity and finishes this screen. Code 0 shows a
 * rejection message, and any exception or other code shows a network error. The button stays
 * disabled while a task runs.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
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
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;
import com.lanletia.pojos.MobileSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener, registered only on confirmButton.
 */
public class EmployerAuthScreen extends Activity implements View.OnClickListener {
	public static final String ACTION_BAR_TITLE = "Employer Setup";
	private Activity activityContext;
	private Context appContext;
	private ActionBar actionBar;
	private EditText txtAccNo;
	private TextView activityTitle,activityStatus;
	private LinearLayout activityForm,activityHeader;
	private Button confirmButton;
	private ProgressBar preloader;
	SessionManager session;
	ConnectionDetector cd;
    private Boolean isInternetPresent = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employerauth);
		appContext = EmployerAuthScreen.this;
    	activityContext = (Activity) appContext;
    	actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    	actionBar.setIcon(R.drawable.ic_employer);
		getActionBar().setTitle(ACTION_BAR_TITLE);
		session = new SessionManager(getApplicationContext());  
		
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
        activityForm = (LinearLayout) findViewById(R.id.activityForm);
		activityTitle = (TextView)findViewById(R.id.activityTitle);
		activityStatus = (TextView)findViewById(R.id.activityStatus); 
		preloader = (ProgressBar)findViewById(R.id.fetchProgressBar);
		txtAccNo = (EditText)findViewById(R.id.txtAccNo);
		confirmButton = (Button)findViewById(R.id.confirmButton);
		// 220 out of 255 leaves the button background about 86% opaque.
		confirmButton.getBackground().setAlpha(220);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
	}
	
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
	public void onClick(View view) {
	
		// Shown first so the local validation messages below are visible; onPreExecute hides it
		// again when a request starts.
		activityStatus.setVisibility(View.VISIBLE);
		cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        String accno = txtAccNo.getText().toString();
        
		// Trim is used only for the emptiness test: "  " is rejected here, but a number with stray
		// spaces reaches isValidAccNo and the server untrimmed.
		if(accno.trim().length() > 0){
			if(AppConfigHelper.isValidAccNo(accno)){
				if (isInternetPresent){
					// A new task per tap, since an AsyncTask runs only once.
					new authEmployer(accno).execute();
				}else{
					activityStatus.setText("No Internet Connection.");
				}
			}else{
				activityStatus.setText("Invalid Account Number or Mobile Number.");
			}
		}else{
			activityStatus.setText("Please enter Account Number.");
		}
		
	}
	
	private class authEmployer extends AsyncTask<Void, Void, Integer> {
		private String accno;
		private JSONObject responseObject = null;
		
		public authEmployer(String accno){
			this.accno = accno;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setVisibility(View.GONE);
			// Disabled until onPostExecute, so repeated taps cannot start overlapping requests.
			confirmButton.setEnabled(false);
		}
		
		@Override
		protected void onCancelled() {
	
		}

		@Override
		protected Integer doInBackground(Void... params) {
		
			int result;
			try {
				
				ContributionsModel model = new ContributionsModel();
				responseObject = model.authEmployer(session.getMSISDN(),accno);
				
				// The server's code becomes the task result directly; only 1 triggers storing the
				// session.
				result = responseObject.getInt("responsecode");
	
				if (result == 1) {
						
					JSONObject mobilesession = responseObject.getJSONObject("mobilesession");
					// Round-trips the JSON object through a string so Gson can map it onto
					// MobileSession.
					MobileSession ms = new Gson().fromJson(mobilesession.toString(), MobileSession.class);
					session.setMobileSession(ms);

				}
						
			}catch(NullPointerException e){
				// Any exception, including a null response or a missing responsecode, maps to 2.
				result = 2;
				e.printStackTrace();
			} catch (JSONException e) {
				result = 2;
				e.printStackTrace();
			}catch (RuntimeException e) {
				result = 2;
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The spinner and button are reset for every outcome before branching.
			preloader.setVisibility(View.GONE);
			confirmButton.setEnabled(true);
		
			if(result == 1){
				activityForm.setVisibility(View.GONE);
				Intent i = new Intent(activityContext, EmployerActivity.class);
        		activityContext.startActivity(i);
        		// Finishing removes the form from the back stack, so back from EmployerActivity
        		// does not return here.
        		activityContext.finish();
			}else if (result == 0){
				activityStatus.setText("Failed to authenicate your account, invalid Account Number or Mobile Number.");
				activityStatus.setVisibility(View.VISIBLE);
			}else{
				activityStatus.setText("Network error: Failed to authenicate your account.");
				activityStatus.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
}
