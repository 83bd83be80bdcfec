/*
 * Lists every claim for the claimant whose NRC and active SSN are stored in the session. Claims
 * come from the LANLETIA or ZNPF service, chosen by the session's claim category. onCreate sets
 * the category's titles and icon and immediately starts PreFetchActiveClaims, and the Try Again
 * button starts another run. The task builds ClaimItem rows off the UI thread into the shared
 * statementInfo list. onPostExecute then either creates the ClaimsAdapter or passes the rows to
 * the existing one, or chooses between a no-claims message and a network error with retry.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.ClaimItem;
import com.lanletia.common.ClaimsAdapter;
import com.lanletia.common.SessionManager;
import com.lanletia.network.BenefitsModel;
import com.lanletia.network.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimantClaimsActivity extends Activity {
	
	/**
	 * Static, so it is shared by all instances and holds whichever title was set last.
	 */
	public static String ACTION_BAR_TITLE;	
	private Context appContext;
	private Activity activityContext;
	private ProgressBar preloader;
	private LinearLayout listLayout;
	private TextView activityStatus;
	private ActionBar actionBar;
	private TextView activityTitle;
	private LinearLayout activityHeader;
	private Button tryAgainButton;
	
	private ListView statementList;
	private ClaimsAdapter adapter;
	/**
	 * Replaced by a new list on each fetch and read by onPostExecute, which runs only after
	 * doInBackground has finished.
	 */
	private ArrayList<ClaimItem> statementInfo = null;
	private String claimcategory = "1";

	
	private Boolean isInternetPresent = false;
	private SessionManager session;
	private ConnectionDetector cd;
	private CountDownTimer demoTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claimant_claims);
		
		getIntent();
		session = new SessionManager(getApplicationContext());
        claimcategory = session.getClaimCategory();
	
		appContext = this;
		activityContext = ((Activity) appContext);

		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
                
        if (claimcategory.equals("1")) {
		    ACTION_BAR_TITLE = "LANLETIA Claims";
	        actionBar.setIcon(R.drawable.ic_lanletia_benefits);
        } else {
		    ACTION_BAR_TITLE = "ZNPF Claims";
	        actionBar.setIcon(R.drawable.ic_znpf_benefits);
        }
		
		actionBar.setTitle(ACTION_BAR_TITLE);   
		
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityTitle = (TextView) findViewById(R.id.activityTitle);  
		// The header text follows the same rule as the action bar: "1" is LANLETIA, anything else
		// ZNPF.
		if (claimcategory.equals("1")) {
			activityTitle.setText("LANLETIA Claims"); 
        } else {
        	activityTitle.setText("ZNPF Claims"); 
        }
		
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);

		
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		statementList = (ListView) findViewById(R.id.list_statement);				

        // The first fetch starts as soon as the views are bound; after a failure, the Try Again
        // button is the way to repeat it.
        new PreFetchActiveClaims().execute();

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
	protected void onPostCreate (Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	
	/**
	 * Each tap starts a fresh task. The button is hidden in onPreExecute, so it can't be tapped
	 * again until a failure shows it.
	 */
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
	    
		@Override
		public void onClick(View v) {
			
	        new PreFetchActiveClaims().execute();
		}
	};
			
	 private class PreFetchActiveClaims extends AsyncTask<Void, Void, Integer> {
         private JSONObject responseObject = null;
                         
         public PreFetchActiveClaims(){

         }
         @Override
         protected void onPreExecute() {
             super.onPreExecute();	
             // Hides the retry button and any earlier status while loading, so only the spinner is
             // visible.
             preloader.setVisibility(View.VISIBLE);
             tryAgainButton.setVisibility(View.GONE);
             activityStatus.setVisibility(View.GONE);
         }
                         
         @Override
         protected void onCancelled() {
        	


         }
                         
         @Override
         protected Integer doInBackground(Void... arg0) {
                 int result;  
                 
                 try {
					BenefitsModel model = new BenefitsModel();
					
					// Both calls take the claimant NRC and active SSN stored in the session.
					if (claimcategory.equals("1")) {
		        		responseObject  = model.getLANLETIAAllClaims(session.getClaimantNRC(), session.getClaimantActiveSSN());
	        		} else {
	        			responseObject  = model.getZNPFAllClaims(session.getClaimantNRC(), session.getClaimantActiveSSN());
	        		}	
					
					// A missing items array throws JSONException and a null response throws
					// NullPointerException. Either one yields result 0, which onPostExecute later
					// tells apart by inspecting responseObject.
					JSONArray items = responseObject.getJSONArray("items");
					
					statementInfo = new ArrayList<ClaimItem>(); 
					
					for (int i = 0; i < items.length(); i++) {

						JSONObject object = items.getJSONObject(i);

						object.getString("CLAIM_CODE");
						String claimtype = object.getString("CLAIM_TYPE");
						String datelogged = object.getString("DATE_LOGGED");
						String datepaid = object.getString("DATE_PAID");
						String amount = object.getString("AMOUNT");	
						String status = object.getString("CLAIM_STATUS");				
						
						// Arguments go in the order type, formatted amount, date logged, date
						// paid, status. A row missing any field throws, which abandons the loop
						// and makes the whole result 0.
						ClaimItem item = new ClaimItem(claimtype, AppConfigHelper.formatAmount(amount), datelogged, datepaid, status);
						statementInfo.add(item);
					}
					
					result = 1;
				} catch (NullPointerException e) {
					result = 0;
					e.printStackTrace();
				} catch (JSONException e) {
					result = 0;
					e.printStackTrace();
				} catch (RuntimeException e) {
					result = 0;
					e.printStackTrace();
				}              
           return result;
     }
                 

     @Override
     protected void onPostExecute(Integer result) {
             super.onPostExecute(result);	                               
             
             if (result == 1) {            	 
     	        preloader.setVisibility(View.GONE);
             	// The first success creates the adapter and reveals the list. A later success,
             	// e.g. after a retry, reuses the adapter already on the ListView.
             	if (statementList.getAdapter() == null) {
         			listLayout.setVisibility(View.VISIBLE);
         			
         	        adapter = new ClaimsAdapter(activityContext, statementInfo);
     	            statementList.setAdapter(adapter);
     	
     	        } else {
     	        	
         		// A ListView with headers or footers wraps its adapter, so the ClaimsAdapter is
         		// unwrapped first before the new rows are handed to its addItems.
         		if (statementList.getAdapter() instanceof WrapperListAdapter) {
        		    adapter = ((ClaimsAdapter) ((WrapperListAdapter) statementList.getAdapter()).getWrappedAdapter());
     	        	
         		} else if (statementList.getAdapter() instanceof ClaimsAdapter) {
         			adapter = ((ClaimsAdapter) statementList.getAdapter());
         		}
     	            
     	            
     	        adapter.addItems(statementInfo);
     	        adapter.notifyDataSetChanged();
     	
     				
     	        }
             	
     			                              
     		} else {
     						                
     			// A responseObject that exists and has an integer responsecode, whatever its
     			// value, is treated as "no claims". An example is a reply carrying responsecode
     			// but no items array. A null response, or one without responsecode, counts as a
     			// network error and shows Try Again again.
     			int notfound = 0;
     			try {
					notfound = responseObject.getInt("responsecode");
					notfound = 1;
				} catch (NullPointerException e) {
					notfound = 0;
					e.printStackTrace();
				} catch (JSONException e) {
					notfound = 0;
					e.printStackTrace();
				}            			
     			
     			if (notfound == 1) {
     				activityStatus.setText("No claims found");
 	                activityStatus.setVisibility(View.VISIBLE);
 	                
 	                preloader.setVisibility(View.GONE);
     			} else {
 					
 	                activityStatus.setText("Network error: Failed to load data");
 	                activityStatus.setVisibility(View.VISIBLE);
 	                tryAgainButton.setVisibility(View.VISIBLE);
 	                preloader.setVisibility(View.GONE);
     				
     			}
     			
     		}
             
     }
    
 }

	
}
