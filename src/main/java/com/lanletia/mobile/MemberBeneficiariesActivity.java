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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanletia.common.BeneficiaryItem;
import com.lanletia.common.MemberBeneficiariesAdapter;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the member's benefeciaries
 *
 */
public class MemberBeneficiariesActivity extends Activity{
	
	// The Activity title
	public static final String ACTION_BAR_TITLE = "Beneficiaries";
	
	/**
	 * activityContext is the same object as this activity and is handed to the list adapter.
	 */
	private Activity activityContext;
	private Context appContext;
	private ActionBar actionBar;
	private LinearLayout activityHeader, listLayout;
	private TextView activityTitle, activityStatus;
	private Button tryAgainButton;
	private ListView beneficiariesList;
	private ProgressBar preloader;
	
	private ArrayList<BeneficiaryItem> beneficiariesInfo = null;
	private CountDownTimer demoTimer;
	
	// Connection detector
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	/**
	 * These are the page size sent to the server, the item total the server reports, and how many
	 * rows from the end of the list trigger the next page. Each fetch overwrites totalServerItems.
	 */
	private int perPage = 10, totalServerItems = 10, 
				listVisibleThreshold = 2;
	
	private SessionManager session;
	private MemberBeneficiariesAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_member_beneficiaries);
	    
	    // Get the app context
	    appContext = this;
	    
	    // get reference to the activity context
	    activityContext = (Activity) this.appContext;
	    
	    //Action Bar
	    actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_member);
	    actionBar.setTitle(this.ACTION_BAR_TITLE);
		
	    // user session
	    session = new SessionManager(getApplicationContext());
		
		// Activity Header
	    activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Alpha runs from 0 to 255, so 70 leaves the header background about 27% opaque.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		
		// Activity Status
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		
		// Try Again Button
		tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);
		
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		
		// Activity Preloader
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		
		// Activity Content
		beneficiariesList = (ListView) findViewById(R.id.list_beneficiaries);
		
		// Pre-Fetch
		new PreFetchMemberBeneficiaries(perPage, 0).execute();
	}
	
	/**
	 * Builds a fixed sample list of member beneficiaries
	 * @return ArrayList<BeneficiaryItem>
	 */
	private ArrayList<BeneficiaryItem> getMemberBeneficiaries(){		
		beneficiariesInfo = new ArrayList<BeneficiaryItem>();
		BeneficiaryItem beneficiary;
		
		beneficiary = new BeneficiaryItem("Jane", "Doe", "579485/14/5", "23/01/1976", "Female", "Wife");
		beneficiariesInfo.add(beneficiary);
		
		beneficiary = new BeneficiaryItem("James", "Doe", "836734/11/1", "12/05/1985", "Male", "Son");
		beneficiariesInfo.add(beneficiary);
		
		beneficiary = new BeneficiaryItem("Mary", "Doe", "907654/11/1", "12/05/1988", "Female", "Daughter");
		beneficiariesInfo.add(beneficiary);
		
		beneficiary = new BeneficiaryItem("Sherma", "Doe", "None", "12/05/2004", "Male", "Son");
		beneficiariesInfo.add(beneficiary);
		
		return beneficiariesInfo;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // navigateUpFromSameTask finishes this activity and returns to the parent activity
	        // declared for it.
	        case android.R.id.home:
	            // This is called when the Home (Up) button is pressed
	            // in the Action Bar.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The listener for the Try Again button
	 */
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
		
		// This fetches the page after the rows shown, the first page (offset 0) when none are.
		@Override
		public void onClick(View v) {
			// Pre-Fetch
			new PreFetchMemberBeneficiaries(perPage, beneficiariesList.getAdapter() == null ? 0 : beneficiariesList.getAdapter().getCount()).execute();				
		}
	};
	
	// Pre-Fetch
    private class PreFetchMemberBeneficiaries extends AsyncTask<Void, Void, Integer> {
    	
    	/**
    	 * The page size and offset for this one request, sent to the server as strings.
    	 */
    	private int perpage = 0, offset = 0;
    	private JSONObject responseObject = null;
    	
        public PreFetchMemberBeneficiaries(int perpage, int offset) {
        	this.perpage = perpage;
        	this.offset = offset;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
    		// show preloading indicator
    		preloader.setVisibility(View.VISIBLE);
    		// dismiss the 'Try Again' button
    		tryAgainButton.setVisibility(View.GONE);
    		// dismiss Activity Status text view
    		activityStatus.setVisibility(View.GONE);
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected Integer doInBackground(Void... params) {
        	// result stays 1 only if the request and every item parse. Any exception below sets it
        	// to 0, and onPostExecute then shows a status message instead of touching the list.
        	int result = 1;
            // fetch the list of the member's beneficiaries
            try {
            	// fetch the list of the member's beneficiaries
        		ContributionsModel contModel = new ContributionsModel();
        		// String.valueOf sends plain digits in any locale, so a page size of 10 and an offset of 0 are
        		// sent as "10" and "0". A null response fails at the getInt below with a
        		// NullPointerException and is caught.
        		responseObject = contModel.getMemberBeneficiaries(session.getMemberSSN(), String.valueOf(perpage), String.valueOf(offset));

        		// Get the total number of list items on the server
            	totalServerItems = responseObject.getInt("totalitems");
        		
            	JSONArray items = responseObject.getJSONArray("items");
            	// A fresh list on every fetch, so it holds only this page. onPostExecute hands it
            	// to the adapter as a new page.
            	beneficiariesInfo = new ArrayList<BeneficiaryItem>();
            	// An empty "items" array yields an empty page without error.
            	for (int i = 0; i < items.length(); i++) {
            		// get the current JSONObject in items array
            		JSONObject obj = items.getJSONObject(i);
            		
            		// get beneficiary details
            		String fname = obj.getString("BEN_FNAME");
            		String sname = obj.getString("BEN_SNAME");
            		String nrc = obj.getString("BEN_NRC");
            		String DOB = obj.getString("BEN_DOB");
            		String sex = obj.getString("BEN_SEX");
            		String relation = obj.getString("BEN_RELATION");
            		
            		// getString throws JSONException when a key is absent, so one incomplete item
            		// fails the whole page.
            		BeneficiaryItem beneficiary = new BeneficiaryItem(fname, sname, nrc, DOB, sex, relation);
            		beneficiariesInfo.add(beneficiary);
                }
    		}
    		catch(NullPointerException e){
    			result = 0;
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			result = 0;
    			e.printStackTrace();
    		}
    		catch(RuntimeException e){
    			result = 0;
    			e.printStackTrace();
    		}

            return result; //0 or 1
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // This runs on the UI thread after doInBackground, so all view changes happen here.
            if (result == 1) {
            	// hide preloading indicator
                preloader.setVisibility(View.GONE);
                
                // No adapter yet means this is the first page, so build the adapter and show the
                // list.
                if (beneficiariesList.getAdapter() == null) {
                	// show List Layout
                	listLayout.setVisibility(View.VISIBLE);
                	// populate the list with the member's beneficiaries info
                	adapter = new MemberBeneficiariesAdapter(activityContext, beneficiariesInfo);
    				beneficiariesList.setAdapter(adapter);
    				
    				// The scroll listener is only attached when the server holds more items than
    				// one page. Otherwise the first page is everything.
    				if (totalServerItems > perPage) {
    					beneficiariesList.setOnScrollListener(new EndlessScrollListener(totalServerItems, listVisibleThreshold));
    				}
                }
                else {
                	
                	// ListView wraps its adapter in a WrapperListAdapter when header or footer
                	// views are present, so the inner adapter is unwrapped to reach the
                	// MemberBeneficiariesAdapter.
                	if (beneficiariesList.getAdapter() instanceof WrapperListAdapter) {
                		adapter = (MemberBeneficiariesAdapter) ((WrapperListAdapter) beneficiariesList.getAdapter()).getWrappedAdapter();                		
                	}
                	else if (beneficiariesList.getAdapter() instanceof MemberBeneficiariesAdapter) {
                		adapter = (MemberBeneficiariesAdapter) beneficiariesList.getAdapter();
                	}
                		
                	// This appends the new page and redraws the list.
                	adapter.addItems(beneficiariesInfo);
                	adapter.notifyDataSetChanged();
                }
            }
            else {
            	// An empty result is told apart from a failed request by whether the response
            	// carries an integer "responsecode".
            	boolean notfound = true;
            	
            	try {
            		// A null response, or a missing or non-integer "responsecode", counts as a
            		// network error. Any other failure, including a bad "items" array, shows the
            		// no-beneficiaries message.
            		responseObject.getInt("responsecode");
            	}
            	catch(NullPointerException e){
        			notfound = false;
        			e.printStackTrace();
        		}
        		catch(JSONException e){
        			notfound = false;
        			e.printStackTrace();
        		}
            	
                if (notfound) {
    				// show the user that they have no beneficiaries
                	activityStatus.setText("You have no beneficiaries");
                	activityStatus.setVisibility(View.VISIBLE);
                	// hide preloader
                	preloader.setVisibility(View.GONE);
                }
                else {
                	// Only this branch offers Try Again; the empty result does not.
                	activityStatus.setText("Network error: Failed to load data");
					activityStatus.setVisibility(View.VISIBLE);
					// show 'Try Again' button
					tryAgainButton.setVisibility(View.VISIBLE);
					// hide preloader
					preloader.setVisibility(View.GONE);
                }
            }
        }
    }
	
	// This is to be set on the AbsListView in a scroll 
	// listener and is called whenever a new page of
	// data is to be loaded into the current list.
	public class EndlessScrollListener implements
	AbsListView.OnScrollListener {
	
	/**
	 * These defaults apply only with the no-argument constructor. The two-argument constructor
	 * replaces the threshold and the item total.
	 */
	private int visibleThreshold = 3;
	private int currentPage = 0;
	private int totalServerItems = 10;
	private int offSet = 0;
	private int previousTotal = 0;
	/**
	 * loading starts true, so the first onScroll only records the current item count and requests
	 * nothing.
	 */
	private boolean loading = true;
	
	public EndlessScrollListener() {}
	
	public EndlessScrollListener(int totalitems, int visibleThreshold) {
		this.totalServerItems = totalitems;
		this.visibleThreshold = visibleThreshold;
	}
	
	/* 
	* (non-Javadoc)
	* @see
	android.widget.AbsListView.OnScrollListener#onScroll(android.widget
	* .AbsListView, int, int, int)
	*/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	          int visibleItemCount, int totalItemCount) {
		
		// Paging stops once the counted items reach the server total.
		if (previousTotal < this.totalServerItems) {
			/*
	         * Once the previous total item count retrieved from
	         * the server reaches the number of items on the server
	         * ignore this method
	         */
	
			if (loading) {
				// A grown item count means the requested page has arrived. Record it, advance the
				// page number and allow the next request.
				if (totalItemCount > previousTotal) {
					loading = false;
		            previousTotal = totalItemCount;
		            currentPage++;
				}
			}
			
			// The next page is requested when the last visible row is within visibleThreshold rows
			// of the end. With 10 items, 6 visible and a threshold of 2, this fires once
			// firstVisibleItem reaches 2 (10 - 6 = 4 <= 2 + 2). The offset is currentPage times
			// perPage.
			if (!loading
					&& totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
			
		      /*
		       * Calculate the offset that is needed to grab the next page from
		       * the server.
		       */
				offSet = this.currentPage * perPage;
				
		      // Call load data method here.
				new PreFetchMemberBeneficiaries(perPage, offSet).execute();
				// This is set right after starting the task, so scroll events arriving before the
				// page lands do not start duplicate requests.
				loading = true;
			}
		}
	}
	
	/* 
	* (non-Javadoc)
	* @see
	android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget
	* .AbsListView, int)
	*/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	}

}
