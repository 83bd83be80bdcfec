/*
 * Lists the returns statement of the session's employer, one page of rows per server request.
 * onCreate binds the views and starts a PreFetchEmployerStatement task at offset 0. The task reads
 * the page off the UI thread into statementInfo, then on the UI thread either creates the adapter
 * for the first page or hands later pages to it. An EndlessScrollListener, attached only when the
 * first reply counts more items than one page, starts the next task as the user nears the list's
 * end, and the retry button starts one after a failed load. The activity's statementInfo and
 * totalServerItems fields carry each task's results between its two threads.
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

import com.lanletia.common.EmployerStatementAdapter;
import com.lanletia.common.EmployerStatementItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployerStatementActivity extends Activity {
	
	
	private EmployerStatementAdapter adapter;
	private LinearLayout listLayout;
	private ActionBar actionBar;
	
	    private ListView statementList;
	    private LinearLayout activityHeader;
	    private TextView activityTitle, activityStatus;
	    /**
	     * Replaced by every task, so at any moment it holds only the rows of the last fetched
	     * page.
	     */
	    private ArrayList<EmployerStatementItem> statementInfo = null;
	    private ConnectionDetector cd;
	    private Boolean isInternetPresent = false;
	    private CountDownTimer demoTimer;
	    
		public static final String ACTION_BAR_TITLE = "Returns Statement";
        private SessionManager session;
        private Context appContext;
		private Activity activityContext;
        /**
         * Rows asked for per request; the scroll listener also multiplies pages received by it, so
         * three pages received means offset 36.
         */
        private int perPage = 12;
        /**
         * Reset from each successful reply's "totalitems"; whether scrolling loads more is decided
         * from the first reply.
         */
        private int totalServerItems = 10;	
        /**
         * Rows left below the screen at which the next page is requested.
         */
        private int listVisibleThreshold = 3;
        private Button tryAgainButton;
        private ProgressBar preloader;
	    
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_employer_statement);
	        appContext = this; //getting the context for application
			activityContext = (Activity) appContext; 
	   
	         
	        actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.ic_employer);
			actionBar.setTitle(ACTION_BAR_TITLE);
		    
		    // Created before the first task starts, since doInBackground takes the employer
		    // account number from it.
		    session = new SessionManager(getApplicationContext());
			
		    activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
			// Drawable alpha goes from 0 to 255, so 70 makes the header background largely
			// see-through.
			activityHeader.getBackground().setAlpha(70);
			activityHeader.setVisibility(View.VISIBLE);
			
			activityTitle = (TextView) findViewById(R.id.activityTitle);
			
			
			
			activityStatus = (TextView) findViewById(R.id.activityStatus);
			tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
			// The listener is a field initializer and already exists when onCreate runs.
			tryAgainButton.setOnClickListener(tryAgainButtonListener);
			listLayout = (LinearLayout) findViewById(R.id.listLayout);
			preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
	        
	        statementList  = (ListView) findViewById(R.id.list_statement);
	        
	        // Comes after all view lookups, as the task's UI steps use preloader, tryAgainButton,
	        // activityStatus and statementList; the first request is 12 rows at offset 0.
	        new PreFetchEmployerStatement(perPage, 0).execute();
	}
	
	/**
	 * Returns three fixed rows, two of them for 2013/12, and also assigns them to statementInfo.
	 */
	private ArrayList<EmployerStatementItem> getEmployerStatement(){
		statementInfo = new ArrayList<EmployerStatementItem>();
		
		EmployerStatementItem inforow = new EmployerStatementItem("2014/01",
				"1339.30", "1239.30", "129.30", "139.30");
		statementInfo.add(inforow);
		
		
		inforow = new EmployerStatementItem("2013/12", "5339.30", "7339.30",
				"788.30", "0.00");
		statementInfo.add(inforow);
		
		
		inforow = new EmployerStatementItem("2013/12", "63390.30", "62390.30",
				"439.30", "739.30");
		statementInfo.add(inforow);
		
		
		return statementInfo;
	}
 

	
	/**
	 * Each page request needs its own instance because an AsyncTask runs only once; perpage and
	 * offset fix the page it fetches.
	 */
	private class PreFetchEmployerStatement extends
			AsyncTask<Void, Void, Integer> {

		private int perpage = 0;
		private int offset = 0;
		/**
		 * Survives into onPostExecute so that a failure can be split into a reply without items
		 * and no reply at all.
		 */
		private JSONObject responseObject = null;
		
		public PreFetchEmployerStatement(int perpage, int offset) {
			 this.perpage = perpage;
			 this.offset  = offset;
			 
		}
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the UI thread, before fetching: the spinner shows, and any earlier error text and
			// retry button are hidden.
			preloader.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		/**
		 * Left empty, so cancelling changes no views, and onPostExecute does not run.
		 */
		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			ContributionsModel contribData;
			String accountNum;
			try {
				contribData = new ContributionsModel();
				accountNum = session.getEmployerAccNo();
				// String.valueOf sends plain digits in any locale, so an offset of 1200 is sent as
				// "1200".
				responseObject = contribData.getEmployerStatement(accountNum,String.valueOf(perpage), String.valueOf(offset));
				
				// A null reply raises NullPointerException here and a reply lacking "totalitems" a
				// JSONException, both turning into result 0.
				totalServerItems = responseObject.getInt("totalitems");
				
				JSONArray jsonItems = responseObject.getJSONArray("items");
				// Each page gets a new list, so only its rows reach the adapter's addItems.
				statementInfo = new ArrayList<EmployerStatementItem>();

				EmployerStatementItem statItem;
				// A page with an empty "items" array still returns 1, so the list appears with no
				// rows rather than the no-returns message.
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jItem  = jsonItems.getJSONObject(i);
					// All five keys are required; if any row lacks one, the whole page fails with
					// a JSONException.
					String period 	     = jItem.getString("PERIOD");
					String returnamt     = jItem.getString("AMT_RETURN");
					String amountpaid    = jItem.getString("AMT_PAID");
					String penalty 		 = jItem.getString("PEN_AMT_OUT");
					String balance 		 = jItem.getString("BALANCE");
					
					statItem = new EmployerStatementItem(period, returnamt,
							amountpaid, penalty, balance);
					statementInfo.add(statItem);
				}

				// onPostExecute acts on 1 for success and 0 for failure.
				return 1;
				
				
			} catch (NullPointerException ne) {
				ne.printStackTrace();
				return 0;
			} catch (JSONException je) {
				je.printStackTrace();
				return 0;

			} catch (RuntimeException re) {
				// Every other unchecked exception also gives 0; this catch must come after the
				// NullPointerException one or the code does not compile.
				re.printStackTrace();
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				preloader.setVisibility(View.GONE);
				// A null adapter marks the first page to arrive.
				if (statementList.getAdapter() == null) {
					listLayout.setVisibility(View.VISIBLE);

					adapter = new EmployerStatementAdapter(activityContext,
							statementInfo);
					statementList.setAdapter(adapter);

					// For example, 40 server items against 12 per page attaches the listener; with
					// 12 or fewer, scrolling loads nothing further.
					if (totalServerItems > perPage) {
						statementList
								.setOnScrollListener(new EndlessScrollListener(
										totalServerItems, listVisibleThreshold));
					}

				} else {

					// With header or footer views the ListView hands back a wrapper, so the
					// adapter inside it is taken before adding rows.
					if (statementList.getAdapter() instanceof WrapperListAdapter) {
						adapter = (EmployerStatementAdapter) ((WrapperListAdapter) statementList
								.getAdapter()).getWrappedAdapter();
					} else if (statementList.getAdapter() instanceof EmployerStatementAdapter) {
						adapter = (EmployerStatementAdapter) statementList
								.getAdapter();
					}

					// After the rows are added, the refresh raises the list's item count, which
					// tells the scroll listener the page has landed.
					adapter.addItems(statementInfo);
					adapter.notifyDataSetChanged();
				}

			} else if (result == 0) 
			    {
				    // a readable response code means the server answered, just without items
				    boolean returnjson = true;
					try {
						int responseCode = responseObject.getInt("responsecode");

					} catch (NullPointerException ne) {
						// Reached when responseObject is null because the request threw or
						// returned null; the network-error message follows.
						returnjson = false;
						ne.printStackTrace();
					} catch (JSONException je) {
						// A reply that lacks "responsecode" is handled as a network failure as
						// well.
						returnjson = false;
						je.printStackTrace();

					}
					
                   if (returnjson) {
                		// The server answered, so no retry button is offered, only the message.
                		activityStatus.setText("You have no posted returns");
						activityStatus.setVisibility(View.VISIBLE);
						preloader.setVisibility(View.GONE);

					} else 
					{
						activityStatus.setText("Network error: Failed to load data");
						activityStatus.setVisibility(View.VISIBLE);
						// Only this branch shows the retry button.
						tryAgainButton.setVisibility(View.VISIBLE);
						preloader.setVisibility(View.GONE);
					}
				}
					
		

		}

	}
	
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A retry asks for the page after the rows shown, from offset 0 when none are.
			new PreFetchEmployerStatement(perPage, statementList.getAdapter() == null ? 0 : statementList.getAdapter().getCount()).execute();;
		}
    };
	
	
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Shadows the activity's field and keeps the total passed in at construction.
		 */
		private int totalServerItems = 10;
		private int visibleThreshold = 3;
		/**
		 * Pages the list has received; multiplied by perPage it gives the offset of the next
		 * request.
		 */
		private int currentPage = 0;
		private int offSet = 0;
		/**
		 * Item count when the last page arrived; once it reaches totalServerItems every call
		 * returns without action.
		 */
		private int previousTotal = 0;
		/**
		 * True at first because the first page is already in the list, so the first onScroll with
		 * rows records page 1.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int totalitems, int visibleThreshold) {
			this.totalServerItems = totalitems;
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 40 server items, 12 rows make currentPage 1 and, near the end, a request at
			// offset 12; 24 rows make it 2 and the next request uses offset 24; calls after
			// previousTotal reaches 40 do nothing.
			if (previousTotal < totalServerItems) {
				if (loading && totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
				// Compares the rows not yet above the bottom edge with the threshold: 24 rows, 9
				// visible, first visible 12 gives 15 <= 15, so the next page is requested.
				if (!loading
						&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

					offSet = currentPage * perPage;
					new PreFetchEmployerStatement(perPage, offSet).execute();
					// Holds off further requests until the count grows; a failed fetch never grows
					// it, so scrolling alone loads nothing more.
					loading = true;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}
	
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item){
	     boolean retVal = true;
	     switch (item.getItemId()) {
         case android.R.id.home:
             // Goes back to the parent activity declared for this one.
             NavUtils.navigateUpFromSameTask(this);
             break;

         default:
             // Other items are left to the framework, whose result is returned.
             retVal = super.onOptionsItemSelected(item);
             break;
     }
     return retVal;

	 }
	  
	 @Override
	 protected void onPostCreate(Bundle savedInstanceState){
	     super.onPostCreate(savedInstanceState);
	 }

	 /**
	  * Android calls this only for configuration changes the activity declares it handles; other
	  * changes recreate it, and onCreate then reloads the first page.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig){
	     super.onConfigurationChanged(newConfig);
	 }
	  
	
	
	

}
