/*
 * Shows an employer's account summary as a column of label/value rows fetched for the logged-in
 * employer. onCreate sets up the action bar, header and views, then starts a
 * PreFetchAccountSummaryInfo task. The task's background step loads the summary through
 * ContributionsModel using the session's employer account number, builds DetailItem rows into the
 * shared infodetails field and returns 1 or 0. Its UI-thread step then either inflates those rows
 * with buildDetailLayout or shows a status message. The retry button starts a fresh task, which
 * first clears any rows already shown.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.DetailItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployerSummaryActivity extends Activity{

	private Boolean isInternetPresent = false; 
	public static final String ACTION_BAR_TITLE = "Account Summary";
	private ActionBar actionBar;
    private LinearLayout mDetailsLayout;
    private SessionManager session;
    private LinearLayout activityHeader;
    private TextView activityTitle;
    private TextView activityStatus;
	private ConnectionDetector cd;
	private CountDownTimer demoTimer;
	private Context appContext;
	private Activity activityContext;
	private Button tryAgainButton;
	private ProgressBar preloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_employer_summary); 
	    
	    //get application context
        this.appContext = this;            

	    //set context to the acitivity
	    activityContext = (Activity)this.appContext;

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_employer);
		actionBar.setTitle(ACTION_BAR_TITLE);
		 
		//initialize session manager
		session = new SessionManager(getApplicationContext());

		//set header activity
		activityHeader = (LinearLayout)findViewById(R.id.activityHeader);
		// An alpha of 70 out of 255 leaves the header background about 27% opaque.
		activityHeader.getBackground().setAlpha(70); //0 - 255 
		activityHeader.setVisibility(LinearLayout.VISIBLE);

		activityTitle = (TextView)findViewById(R.id.activityTitle);
		activityStatus = (TextView)findViewById(R.id.activityStatus);
		tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);

        //init details layout    
        mDetailsLayout = (LinearLayout) findViewById(R.id.info_details_layout);
        
        //get preloader
        preloader = (ProgressBar)findViewById(R.id.fetchProgressBar);
		
		
	    // Started last, so every view the task touches has already been looked up.
	    new PreFetchAccountSummaryInfo().execute();

	}         
	

    /**
     * Inflates one info_detail_item row per DetailItem, in list order. With attachToRoot false,
     * addView below is the only attach, so each row is added exactly once. An empty list adds
     * nothing and leaves the layout blank.
     */
    private void buildDetailLayout(ArrayList<DetailItem> details) {
        for (int i = 0; i < details.size(); i++) {
            final LinearLayout detailItemLayout = (LinearLayout) LayoutInflater
                .from(activityContext)
                .inflate(R.layout.info_detail_item, mDetailsLayout, false);
            
            

            final DetailItem item = details.get(i);
            final TextView headerTextView = (TextView) detailItemLayout.findViewById(R.id.info_detail_header);
            final TextView itemTextView = (TextView) detailItemLayout.findViewById(R.id.info_detail_item);
            headerTextView.setText(item.getItemLabel());
            itemTextView.setText(item.getItemInfo());
            // detailItemLayoutParams is declared further down, but field initializers run when the
            // activity is constructed, so it is set before any row is built.
            mDetailsLayout.addView(detailItemLayout, detailItemLayoutParams);
        }
    }    
	


	
    
    //get account summary info
    ArrayList<DetailItem> infodetails;    
	/**
	 * Builds four rows from literal values, stores them in infodetails and also returns that list.
	 */
	private ArrayList<DetailItem> getAccountSummaryInfo(){
	   	DecimalFormat formatter = new DecimalFormat("#,###.00");
	   	
		//load account summary data		
	    infodetails = new ArrayList<DetailItem>();
        infodetails.add(new DetailItem("As of", AppConfigHelper.getInstanceDate("dd-MMM-yyyy")));
        infodetails.add(new DetailItem("Total Unpaid Months", "23" ));
        infodetails.add(new DetailItem("Total Unposted Returns", "0"));
        infodetails.add(new DetailItem("Total Provisional Employees", "4"));

        return infodetails;	
        
        
	}
	

    /**
     * A single params object is shared by every row: full width, and each row as tall as its
     * content.
     */
    private final LinearLayout.LayoutParams detailItemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Returns to the parent activity declared for this one in the manifest, rather
	            // than just finishing.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


    private View.OnClickListener tryAgainButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A new task is needed per click because an AsyncTask instance can execute only once.
			new PreFetchAccountSummaryInfo().execute();
		}
    	
    };

    
	/**
	 * Results cross from doInBackground to onPostExecute through the outer infodetails field and
	 * this task's responseObject. Only the integer 1 (success) or 0 (failure) is passed directly.
	 */
	private class PreFetchAccountSummaryInfo extends AsyncTask<Void, Void, Integer> {
		private JSONObject responseObject = null;

		public PreFetchAccountSummaryInfo() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
			
			//reset view
			mDetailsLayout.removeAllViews();
			
				preloader.setVisibility(ProgressBar.VISIBLE);
				tryAgainButton.setVisibility(Button.GONE);
				activityStatus.setVisibility(TextView.GONE);
			
		}

		protected void onCancelled() {
					
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			
	    ContributionsModel model;
	    Integer result;
	   	// With "#,###.00", 1234.5 is shown as "1,234.50". Because the integer digits are optional,
	   	// 0.5 is shown as ".50".
	   	DecimalFormat formatter = new DecimalFormat("#,###.00");

			try {
				
				model = new ContributionsModel();
				// Kept in a field so that onPostExecute can still inspect the response after a
				// failure.
				responseObject = model.getEmployerAccountSummary(session.getEmployerAccNo());
			   	
				//load account summary data		
			    infodetails = new ArrayList<DetailItem>();
			    
			    //get details
			    JSONObject accountSummary = responseObject.getJSONArray("info").getJSONObject(0);
			    		        
		        infodetails.add(new DetailItem("As of ", AppConfigHelper.getInstanceDate("dd-MMM-yyyy")));
		        infodetails.add(new DetailItem("Total Employees With Provisional Numbers", accountSummary.getString("TOTAL_PROV_EMPLOYEES")));		        
		        infodetails.add(new DetailItem("Total Employees", accountSummary.getString("TOTAL_EMPLOYEES")));
		        infodetails.add(new DetailItem("Total Paid Months", accountSummary.getString("TOTAL_PAID_MONTHS")));
		        infodetails.add(new DetailItem("Total Unpaid Months", accountSummary.getString("TOTAL_UNPAID_MONTHS")));
		        // If TOTAL_PENALTIES is not numeric, parseDouble throws NumberFormatException, a
		        // RuntimeException caught below, so the whole summary fails rather than showing a
		        // partial row.
		        infodetails.add(new DetailItem("Total Outstanding Penalties", formatter.format(Double.parseDouble(accountSummary.getString("TOTAL_PENALTIES")))));
		        infodetails.add(new DetailItem("Total Unposted Returns", accountSummary.getString("UNPOSTED_RETURNS")));
			    
			    			    
			    result = 1;
			    
			} catch (NullPointerException e) {
				result = 0;
	    	   e.printStackTrace();
		   }catch (JSONException e) {
			   result = 0;
			   e.printStackTrace();
		   }catch (RuntimeException e) {
			   result = 0;
			   e.printStackTrace();
		   }			

			return result;
		}		
		
		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);

			// On success, infodetails holds the rows built by this task's doInBackground.
			if (result == 1)
			{
				//hide pre-loader
				preloader.setVisibility(ProgressBar.GONE);
				
				//build details
				buildDetailLayout(infodetails);
				
			}
			else
			{
				//display error


				//check response type
				Boolean notfoundResponse = false;
				// A response carrying a "responsecode" key is treated as "not found". A null
				// response or a missing key falls through to the network-error branch.
				try {

					int responseCode = responseObject.getInt("responsecode");
					notfoundResponse = true;
					
				} catch (NullPointerException e) {
					notfoundResponse = false;
					e.printStackTrace();
				} catch (JSONException e) {
					notfoundResponse = false;
					e.printStackTrace();
				} 		
				
				
				if(notfoundResponse == true){
					activityStatus.setText("Information not found");
					activityStatus.setVisibility(TextView.VISIBLE);	
					preloader.setVisibility(ProgressBar.GONE);
					
				}else{
					// Only this branch shows the retry button; a "not found" result offers no
					// retry.
					activityStatus.setText("Network error: Failed to load data");
					activityStatus.setVisibility(TextView.VISIBLE);	
					tryAgainButton.setVisibility(Button.VISIBLE);
					preloader.setVisibility(ProgressBar.GONE);
					
				}

	
				
			}
			


			
		}
		
		
	}    
    

}
