/*
 * Employer menu screen: it sets up the action bar with up navigation and wires seven tiles, each
 * starting its own employer activity on top of this one, so back returns here. Only the feedback
 * tile touches the session, writing feedback category "2" before opening FeedbackScreen.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanletia.common.SessionManager;

/**
 * Holds no data of its own; the only shared state is the session used by the feedback tile.
 */
public class EmployerActivity extends Activity {
	public static final String ACTION_BAR_TITLE = "Employer";
	private Activity activityContext;
	private Context appContext;
	private ActionBar actionBar;
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employer);
		// appContext holds this activity. The listeners below build their intents
		// from activityContext.
		appContext = EmployerActivity.this;
    	activityContext = (Activity) appContext;
    	actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    	actionBar.setIcon(R.drawable.ic_employer);
		getActionBar().setTitle(ACTION_BAR_TITLE);
		// Built from the application context rather than this activity, like the other screens
		// here.
		session = new SessionManager(getApplicationContext());  
		
		// Each tile repeats the same pattern: find the layout, mark it clickable, then attach a
		// listener that starts one activity.
		RelativeLayout account = (RelativeLayout)findViewById(R.id.employer_account);
		account.setClickable(true);
		// Tiles do no authentication check of their own. DashboardFragment opens this screen only
		// after isAuthenticatedEmployer, and EmployerAuthScreen only after responsecode 1.
		account.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Starts EmployerAccountActivity, which loads the account for the number stored in
				// the session.
				Intent i = new Intent(activityContext, EmployerAccountActivity.class);
				startActivity(i);
				
			}
		});
		
		RelativeLayout summary = (RelativeLayout)findViewById(R.id.employer_summary);
        summary.setClickable(true);
        summary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(activityContext, EmployerSummaryActivity.class);
				startActivity(i);
					
			}
		});
		
		RelativeLayout unpaidmonths = (RelativeLayout)findViewById(R.id.employer_unpaid_months);
		unpaidmonths.setClickable(true);
		unpaidmonths.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent i = new Intent(activityContext, EmployerUnpaidMonthsActivity.class);
				startActivity(i);
				
			}
		});
		
		RelativeLayout unpostedreturns = (RelativeLayout)findViewById(R.id.employer_unposted_returns);
		unpostedreturns.setClickable(true);
		unpostedreturns.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(activityContext, EmployerUnpostedReturnsActivity.class);
				startActivity(i);
				
			}
		});
		
		RelativeLayout statement = (RelativeLayout)findViewById(R.id.employer_statement);
		statement.setClickable(true);
		statement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(activityContext, EmployerStatementActivity.class);
				startActivity(i);
				
			}
		});
		
		RelativeLayout penalties = (RelativeLayout)findViewById(R.id.employer_penalties);
		penalties.setClickable(true);
		penalties.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent i = new Intent(activityContext, EmployerPenaltiesActivity.class);
				startActivity(i);
				
			}
		});
		
		RelativeLayout leave_feedback = (RelativeLayout)findViewById(R.id.leave_feedback);
		leave_feedback.setClickable(true);
		leave_feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				
				// The category is stored in the session before FeedbackScreen starts, the same
				// write-then-navigate pattern DashboardFragment uses for claim categories.
				session.setFeedbackCategory("2");					
				Intent i = new Intent(activityContext, FeedbackScreen.class);
        		startActivity(i);
			}
		});
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts the manifest-declared parent activity via NavUtils instead of only
                // popping the back stack.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        
    }

	
	/**
	 * Both overrides only delegate to the superclass.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


}
