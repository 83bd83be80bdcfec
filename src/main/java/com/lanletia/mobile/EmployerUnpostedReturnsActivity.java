/*
 * Shows an employer's unposted returns as a paged list loaded from the server. onCreate sets up
 * the views and starts PreFetchEmployerUnpostedReturns for the first page at offset 0. The task
 * fetches JSON off the main thread and rebuilds statementInfo with that page. Back on the main
 * thread it either creates the adapter or appends to the existing one. When the server reports
 * more items than one page holds, EndlessScrollListener starts further fetches as the user nears
 * the end of the list, and the retry button refetches from the number of rows already shown.
 * statementInfo and totalServerItems are fields written by the background task and read afterwards
 * in onPostExecute.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanletia.common.EmployerUnpostedReturnItem;
import com.lanletia.common.EmployerUnpostedReturnsAdapter;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployerUnpostedReturnsActivity extends Activity {

	public final static String ACTION_BAR_TITLE = "Unposted Returns";
	private Context appContext;
	
	private Activity activityContext;
	private ActionBar actionBar;
	
	private CountDownTimer demoTimer;
	
	private ConnectionDetector cd;
	
	private SessionManager session;
	
	private LinearLayout activityHeader;
	private LinearLayout listLayout;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;
	private Button tryAgainButton;
	private ListView statementList;

	/**
	 * Holds only the most recently fetched page, not the whole list; each fetch replaces it before
	 * onPostExecute hands it to the adapter.
	 */
	private ArrayList<EmployerUnpostedReturnItem> statementInfo = null;
	private EmployerUnpostedReturnsAdapter adapter;
	
	private Boolean isInternetPresent = false;
	
	/**
	 * Page size sent to the server and used by EndlessScrollListener to compute offsets; with 12,
	 * the second page starts at offset 12.
	 */
	private int perPage = 12;
	/**
	 * Overwritten by each successful fetch with the server's "totalitems" count; the starting
	 * value matters only before the first response arrives.
	 */
	private int totalServerItems = 10;
	/**
	 * How close to the end of the list, in rows, scrolling must get before the next page is
	 * requested.
	 */
	private int listVisibleThreshold = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_employer_unposted);
		
		appContext = this;
		activityContext = (Activity)appContext;
		
		// Fetch the action bar
		actionBar = getActionBar();

		// Initialize the action bar
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_employer);	
		actionBar.setTitle(ACTION_BAR_TITLE);
		
		session = new SessionManager(getApplicationContext());
		
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// An alpha of 70 out of 255 leaves the header background mostly transparent.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		
		tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);
		
		listLayout = (LinearLayout)findViewById(R.id.listLayout);
		
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);	
		
		// The list starts without an adapter; onPostExecute treats a null adapter as meaning the
		// first page has not been shown yet.
		statementList = (ListView)findViewById(R.id.list_statement);
		
		// Start fetching Employer Unposted Returns
		new PreFetchEmployerUnpostedReturns(perPage, 0).execute();
	}

	// Get List of Employer unposted returns
	private ArrayList<EmployerUnpostedReturnItem> getEmployerUnpostedReturns(){
		
		// Builds a fixed four-item list and also replaces the shared statementInfo field with it.
		statementInfo = new ArrayList<EmployerUnpostedReturnItem>();
				
		EmployerUnpostedReturnItem period1 = new EmployerUnpostedReturnItem("2014/10","13669.65");
		statementInfo.add(period1);
		
		EmployerUnpostedReturnItem period2 = new EmployerUnpostedReturnItem("2013/09","7548669.65");
		statementInfo.add(period2);
		
		EmployerUnpostedReturnItem period3 = new EmployerUnpostedReturnItem("2014/06","34669.65");
		statementInfo.add(period3);
		
		EmployerUnpostedReturnItem period4 = new EmployerUnpostedReturnItem("2014/05","669.65");
		statementInfo.add(period4);
		
		return statementInfo;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Only the home (Up) item is handled here; every other item falls through to the superclass.
	  switch (item.getItemId()) {
	  case android.R.id.home:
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
	  * Pre-Fetch Employer Unposted Returns
	  */
	 private class PreFetchEmployerUnpostedReturns extends AsyncTask<Void, Void, Integer>{
		
		/**
		 * Both values are sent to the server as strings; offset is the index of the first row to
		 * return.
		 */
		private int perpage = 0;
		private int offset = 0;
		/**
		 * Kept on the task so onPostExecute can still read "responsecode" after parsing fails;
		 * stays null if the request itself threw.
		 */
		private JSONObject responseObject = null;
		
		public PreFetchEmployerUnpostedReturns(int perpage, int offset) {
			this.perpage = perpage;
			this.offset = offset;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Show pre-loader
			preloader.setVisibility(View.VISIBLE);
			// Hides the retry button and status text so an earlier error does not stay on screen
			// while the new request runs.
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
			
		}
		
		@Override
		protected void onCancelled() {
			
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			int result = 0;
			
			try {
				ContributionsModel contrModel = new ContributionsModel();
				// String.valueOf sends plain digits in any locale, so a value of 1200 is sent as
				// "1200".
				responseObject = contrModel.getEmployerUnpostedReturns(session.getEmployerAccNo(), 
																			  String.valueOf(perpage), 
																			  String.valueOf(offset));				
				// total number of items reported by the server			
				totalServerItems = responseObject.getInt("totalitems");				
				// items retrieved
				JSONArray unpostedArrItems = responseObject.getJSONArray("items");				
				// A fresh list for each page, so onPostExecute appends only the new rows and does
				// not add earlier rows a second time.
				statementInfo = new ArrayList<EmployerUnpostedReturnItem>();
				
				String period;
				String amountpaid;
				// Every item needs both "PERIOD" and "AMT_PAID"; a missing key makes getString
				// throw JSONException, which fails the whole page with result 0 instead of
				// skipping that item.
				for(int i=0;i < unpostedArrItems.length();i++){
					
					JSONObject unpostedObject = unpostedArrItems.getJSONObject(i);
					
					period = unpostedObject.getString("PERIOD");
					amountpaid = unpostedObject.getString("AMT_PAID");
					
					EmployerUnpostedReturnItem unpostedItem = new EmployerUnpostedReturnItem(period,amountpaid);
					statementInfo.add(unpostedItem);
				}					
				
				// Reached only when every step above succeeded; any exception leaves result at 0.
				result = 1;
				
			} catch (NullPointerException e) {		
				result = 0;
				e.printStackTrace();
				
			} catch (JSONException e) {
				result = 0;
				e.printStackTrace();
				
			}catch (RuntimeException e){
				result = 0;
				e.printStackTrace();
				
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(result == 1){
				
				// Hide pre-loader				
				preloader.setVisibility(View.GONE);
				
				// Load the list if the adapter is null
				if (statementList.getAdapter() == null) {
					
					// Show list
					listLayout.setVisibility(View.VISIBLE);
					
					// Set statement adapter
					adapter = new EmployerUnpostedReturnsAdapter(activityContext, statementInfo);
					statementList.setAdapter(adapter);
					
					// set endless adapter if more list items are available on the server
					if(totalServerItems > perPage){						
						// The scroll listener is attached only with the first page, and only when
						// the server total is more than one page: a total of 30 with perPage 12
						// attaches it, while a total of 8 does not.
						statementList.setOnScrollListener(new EndlessScrollListener(totalServerItems, listVisibleThreshold));
					}					
					
				} else{			
					
                    // Append the next page of data into the adapter
					if (statementList.getAdapter() instanceof WrapperListAdapter){
						// ListView can hand back its adapter inside a wrapper, for example when
						// headers or footers are added, so the adapter is unwrapped before
						// appending.
						adapter = (EmployerUnpostedReturnsAdapter) ((WrapperListAdapter) statementList.getAdapter()).getWrappedAdapter();						
					} else if (statementList.getAdapter() instanceof EmployerUnpostedReturnsAdapter){
						adapter = (EmployerUnpostedReturnsAdapter) statementList.getAdapter();
					}				
					// Adds the new page to the rows already shown; notifyDataSetChanged makes the
					// list redraw with them.
					adapter.addItems(statementInfo);
					adapter.notifyDataSetChanged();					
				}
							
				
				
			}else{
				
				// A readable response code means the server answered but had no items
				int notFound = 0; 
				try {
					// Only whether "responsecode" can be read matters, not its value. Any readable
					// code is shown as having no unposted returns, while a null response or a
					// missing key shows the network error with a retry button.
					responseObject.getInt("responsecode");
					notFound = 1;
					
				} catch (NullPointerException e) {
					notFound = 0; 
					e.printStackTrace();
					
				} catch (JSONException e) {
					notFound = 0; 
					e.printStackTrace();
					
				}
					
				if(notFound == 1){
					activityStatus.setText("You have no unposted returns");
					activityStatus.setVisibility(View.VISIBLE);
					preloader.setVisibility(View.GONE);
					
				}else{
					// Display Error messages
					activityStatus.setText("Network error: Failed to load data");
					activityStatus.setVisibility(View.VISIBLE);
					
					tryAgainButton.setVisibility(View.VISIBLE);
					
					preloader.setVisibility(View.GONE);
				}				
			}
		}
	 }
	 
	 /*
	  * Try again button listener
	  */
	private View.OnClickListener tryAgainButtonListener = new Button.OnClickListener(){		 
		  // A retry asks for the page after the rows shown, at offset 0 when none are.
		  @Override
		  public void onClick(View view) {			
				// Start fetching Employer Unposted Returns
				new PreFetchEmployerUnpostedReturns(perPage , statementList.getAdapter() == null ? 0 : statementList.getAdapter().getCount()).execute();
		  }     
	};
	
	/*
	 * Endless Scroll Listener
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener{
		
		/**
		 * These defaults apply only through the no-argument constructor.
		 */
		private int totalServerItems = 10;
		private int visibleThreshold = 3;
		/**
		 * Counts how many times the list was seen to grow; the next request's offset is
		 * currentPage times the activity's perPage.
		 */
		private int currentPage = 0;
		private int offSet = 0;
		
	    private int previousTotal = 0;
	    /**
	     * Starts true so the first onScroll records the initial row count before any request is
	     * made.
	     */
	    private boolean loading = true;
	    
		public EndlessScrollListener() {
			
		}
		 
		public EndlessScrollListener(int totalitems,int visiblethrshld){
			this.totalServerItems = totalitems;
			this.visibleThreshold = visiblethrshld;
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// Stops asking for pages once the list holds as many rows as the server total given
			// when the listener was built.
			if(previousTotal < totalServerItems){
				
				if (loading) {
	                // With a first page of 12 rows, totalItemCount 12 exceeds previousTotal 0, so
	                // loading clears, previousTotal becomes 12 and currentPage becomes 1.
	                if (totalItemCount > previousTotal) {
	                    loading = false;
	                    previousTotal = totalItemCount;
	                    currentPage++;
	                }
	            }
	            // Example: 12 rows, 8 visible and the first visible row at 1 gives 12 - 8 = 4,
	            // which is at most 1 + 3, so the page at offset 1 × 12 = 12 is requested.
	            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	                // Load the next page in the background
	            	offSet = currentPage * perPage;
	                new PreFetchEmployerUnpostedReturns(perPage, offSet).execute();
	                // Blocks repeat requests for the same page while scrolling continues; loading
	                // clears only after the row count grows past previousTotal.
	                loading = true;
	            }
				
			}
			
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			
		}
	}
	
}
