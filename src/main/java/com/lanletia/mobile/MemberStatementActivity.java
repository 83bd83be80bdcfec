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

import com.lanletia.common.MemberStatementAdapter;
import com.lanletia.common.MemberStatementItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the member's contribution statement
 *
 */
public class MemberStatementActivity extends Activity{
	
	// The Activity title
	public static final String ACTION_BAR_TITLE = "Member Statement";
	
	/**
	 * activityContext is the same object as this activity and is handed to the list adapter.
	 */
	private Activity activityContext;
	private Context appContext;
	private ActionBar actionBar;
	private LinearLayout activityHeader, listLayout;
	private TextView activityTitle, activityStatus;
	private Button tryAgainButton;
	private ListView statementList;
	private ProgressBar preloader;
	
	private ArrayList<MemberStatementItem> statementInfo = null;
	private CountDownTimer demoTimer;
	
	// Connection detector
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	/**
	 * Statements are fetched 12 per page, and the next page is requested when within 3 rows of the
	 * end. Each fetch overwrites totalServerItems.
	 */
	private int perPage = 12, totalServerItems = 10, 
				listVisibleThreshold = 3;

	private SessionManager session;
	private MemberStatementAdapter adapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_member_statement);
	    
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
		statementList = (ListView) findViewById(R.id.list_statement);
		
		// Pre-Fetch
		new PreFetchMemberStatement(perPage, 0).execute();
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
			new PreFetchMemberStatement(perPage, statementList.getAdapter() == null ? 0 : statementList.getAdapter().getCount()).execute();				
		}
	};
	
	// Pre-Fetch
    private class PreFetchMemberStatement extends AsyncTask<Void, Void, Integer> {
    	
    	private int perpage = 0, offset = 0;
    	private JSONObject responseObject = null;
    	
        public PreFetchMemberStatement(int perpage, int offset) {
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
            // fetch the member's statement
            try {
            	// fetch the member's statement
        		ContributionsModel contModel = new ContributionsModel();
        		// String.valueOf sends plain digits in any locale, so the first request sends "12" and "0". A
        		// null response fails at the getInt below with a NullPointerException and is
        		// caught.
        		responseObject = contModel.getMemberStatement(session.getMemberSSN(), String.valueOf(perpage), String.valueOf(offset));

        		// Get the total number of list items on the server
            	totalServerItems = responseObject.getInt("totalitems");
        		
            	JSONArray items = responseObject.getJSONArray("items");
            	// A fresh list on every fetch, so it holds only this page. onPostExecute hands it
            	// to the adapter as a new page.
            	statementInfo = new ArrayList<MemberStatementItem>();
            	for (int i = 0; i < items.length(); i++) {
            		// get the current JSONObject in items array
            		JSONObject obj = items.getJSONObject(i);
            		
            		// get statement details
            		// generate the period
            		String period = obj.getString("PRD_PR_YEAR") + "/" + obj.getString("PRD_PR_PERIOD");
            		// employeecontr
            		String employeecontr = obj.getString("PRD_AMT_EYEE");
            		// employercontr
            		String employercontr = obj.getString("PRD_AMT_EYER");
            		// totalcontr
            		String totalcontr = obj.getString("TOTAL_CONTR");
            		
            		// The amounts stay the strings the server sent. TOTAL_CONTR is taken as given,
            		// not summed from the two parts. A missing key throws JSONException and fails
            		// the whole page.
            		MemberStatementItem statement = new MemberStatementItem(period, employeecontr, 
    						employercontr, totalcontr);
            		statementInfo.add(statement);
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
            if (result == 1) {
            	// hide preloading indicator
                preloader.setVisibility(View.GONE);
                
                // No adapter yet means this is the first page, so build the adapter and show the
                // list.
                if (statementList.getAdapter() == null) {
                	// show List Layout
                	listLayout.setVisibility(View.VISIBLE);
                	
                	adapter = new MemberStatementAdapter(activityContext, statementInfo);
                	
                	statementList.setAdapter(adapter);
                	// The scroll listener is only attached when the server holds more than 12
                	// items. Otherwise the first page is everything.
                	if (totalServerItems > perPage) {
                		statementList.setOnScrollListener(new EndlessScrollListener(totalServerItems, listVisibleThreshold));
    				}
                		
                }
                else {

                	// ListView wraps its adapter in a WrapperListAdapter when header or footer
                	// views are present, so the inner adapter is unwrapped to reach the
                	// MemberStatementAdapter.
                	if (statementList.getAdapter() instanceof WrapperListAdapter) {
                		adapter = (MemberStatementAdapter) ((WrapperListAdapter) statementList.getAdapter()).getWrappedAdapter();                		
                	}
                	else if (statementList.getAdapter() instanceof MemberStatementAdapter) {
                		adapter = (MemberStatementAdapter) statementList.getAdapter();
                	}
                		
                	adapter.addItems(statementInfo);
                	adapter.notifyDataSetChanged();
                }
            }
            else {
            	// An empty result is told apart from a failed request by whether the response
            	// carries an integer "responsecode".
            	boolean notfound = true;
            	
            	try {
            		// A null response, or a missing or non-integer "responsecode", counts as a
            		// network error. Any other failure shows the no-contributions message.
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
    				// show the user that they have no contributions
                	activityStatus.setText("You have no contributions");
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
	
	private int visibleThreshold = 3;
	/**
	 * currentPage counts the pages already shown. The first recorded page makes it 1, so the next
	 * request uses offset 1 × 12 = 12, then 24.
	 */
	private int currentPage = 0;
	/**
	 * This large default keeps paging open when the no-argument constructor is used.
	 */
	private int totalServerItems = 10000000;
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
			
			// With 12 items, 8 visible and a threshold of 3, this fires once firstVisibleItem
			// reaches 1 (12 - 8 = 4 <= 1 + 3).
			if (!loading
					&& totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
			
		      /*
		       * Calculate the offset that is needed to grab the next page from
		       * the server.
		       */
				offSet = this.currentPage * perPage;
				
				new PreFetchMemberStatement(perPage, offSet).execute();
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
