/*
 * Lists an employer's unpaid periods in a ListView, loading them page by page from the server.
 * onCreate starts a PreFetchEmployerUnpaidMonths task for the first page (12 rows at offset 0).
 * Each task fetches one page and records the server's total in totalServerItems. It collects the
 * PERIOD strings into the shared statementInfo field, and onPostExecute either creates the adapter
 * or appends to it. When the total exceeds one page, an EndlessScrollListener is attached, which
 * starts a task for the next offset as the user nears the end of the list. The retry button
 * re-requests from the current row count.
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

import com.lanletia.common.SessionManager;
import com.lanletia.common.SimpleStatementAdapter;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployerUnpaidMonthsActivity extends Activity{

	private Boolean isInternetPresent = false; 
	public static final String ACTION_BAR_TITLE = "Unpaid Months";
	private ActionBar actionBar;
    private SessionManager session;
    private LinearLayout activityHeader;
    private TextView activityTitle;
    private TextView activityStatus;
	private ConnectionDetector cd;
	private CountDownTimer demoTimer;
	private Context appContext;
	private Activity activityContext;
	private Button tryAgainButton;
	private LinearLayout listLayout;
	private ProgressBar preloader;
	private ListView statementList;	
	private ArrayList<String> statementInfo = null;    
	private SimpleStatementAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_employer_unpaidmonths); 
	    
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
		activityHeader.getBackground().setAlpha(70); //0 - 255 
		activityHeader.setVisibility(LinearLayout.VISIBLE);

		activityTitle = (TextView)findViewById(R.id.activityTitle);
		activityStatus = (TextView)findViewById(R.id.activityStatus);
		tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);

		//get list layout
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        
        //get preloader
        preloader = (ProgressBar)findViewById(R.id.fetchProgressBar);
		

        //get statement list
		statementList = (ListView) findViewById(R.id.list_statement);
		
	    // perPage is declared below but is already 12 here, since field initializers run when the
	    // activity is constructed.
	    new PreFetchEmployerUnpaidMonths(perPage, 0).execute();

	}         
	
    //pagination
    private int perPage = 12;
	/**
	 * Overwritten from each response's "totalitems" and read when the adapter is first created.
	 */
	private int totalServerItems = 10;
	/**
	 * Number of rows from the end of the list at which the next page is requested.
	 */
	private int listVisibleThreshold = 3;
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		
		/**
		 * Inner instances read the outer activity's field here, so the default threshold is 3.
		 */
		private int visibleThreshold = listVisibleThreshold;
		private int currentPage = 0;
		private int totalServerItems = 10;
		private int offSet = 0;
	    private int previousTotal = 0;
	    private boolean loading = true;
	    
	    public EndlessScrollListener() {
	    }
	    public EndlessScrollListener(int totalitems, int visibleThreshold) {
	        this.totalServerItems = totalitems;
	        this.visibleThreshold = visibleThreshold;
	    }
	    
		/**
		 * Trace with 30 server items and pages of 12: the first callback after 12 rows arrive sets
		 * previousTotal to 12 and currentPage to 1. Once 12 - visibleItemCount <= firstVisibleItem
		 * + 3, it requests offset 12 and sets loading, so repeated callbacks send no duplicate
		 * request until the row count grows. At 24 rows it requests offset 24. At 30 rows
		 * previousTotal is no longer below 30, and requests stop.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			
			if(previousTotal < totalServerItems){
				
				if(loading){
					if(totalItemCount > previousTotal){
						loading = false;
						previousTotal = totalItemCount;
						currentPage++;
					}
				}
				
		        if (!loading 
		        		&& totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
		        	
		        	offSet = currentPage * perPage;
		        	
		        	//call server
				 	new PreFetchEmployerUnpaidMonths(perPage, offSet).execute();
		        	
		            loading = true;
		        }
			}
			
			

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}


		
	}

	
	//get unpaid months
	private ArrayList<String> getUnPaidMonths(){

		statementInfo = new ArrayList<String>();    
		
		statementInfo.add("2014/01");
		statementInfo.add("2014/01");
		statementInfo.add("2013/11");
		statementInfo.add("2013/10");
		statementInfo.add("2013/09");
		statementInfo.add("2013/08");
		statementInfo.add("2013/07");
		statementInfo.add("2013/06");
		statementInfo.add("2013/05");
		statementInfo.add("2013/04");
		statementInfo.add("2013/03");
		statementInfo.add("2013/02");
		
		return statementInfo;
		
        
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
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



  


    /**
     * Before the first page the offset is 0; after 24 rows have loaded, a retry asks for offset
     * 24.
     */
    private View.OnClickListener tryAgainButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A retry asks for the page after the rows shown with a new task, since each AsyncTask
			// runs once.
			new PreFetchEmployerUnpaidMonths(perPage, statementList.getAdapter() == null ? 0 : statementList.getAdapter().getCount()).execute();
		}
    	
    };

    
	private class PreFetchEmployerUnpaidMonths extends AsyncTask<Void, Void, Integer> {
		private JSONObject responseObject = null;
		/**
		 * Page size and offset are fixed per task, so each task fetches exactly one page.
		 */
		private int perpage = 0;
		private int offset = 0;
		
		
		public PreFetchEmployerUnpaidMonths(int perpage, int offset) {
			this.perpage = perpage;
			this.offset = offset;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			
			// The list is not cleared here, because later pages are appended to rows already
			// shown.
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

			try {
				
				model = new ContributionsModel();
				// String.valueOf sends plain digits in any locale, so 12 is sent as "12" and 1200
				// as "1200".
				responseObject = model.getEmployerUnpaidMonths(session.getEmployerAccNo(), 
						String.valueOf(perpage),
						String.valueOf(offset));
			    
		        // A missing "totalitems" or a null response ends in the catch blocks below with
		        // result 0.
		        totalServerItems  = responseObject.getInt("totalitems");
					        
				JSONArray statements = responseObject.getJSONArray("items");
			    //load statement data		
			    statementInfo = new ArrayList<String>();


	            // An empty "items" array still yields result 1, with an empty page.
	            for (int i = 0; i < statements.length(); i++) {

	                JSONObject row = statements.getJSONObject(i);
	                
	                String period = row.getString("PERIOD");
	                statementInfo.add(period);
	                
	            }
			    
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

			
			if (result == 1){

				
				//hide pre-loader
				preloader.setVisibility(ProgressBar.GONE);
				

				//check if an adapter already exists
				if(statementList.getAdapter() == null){
					
					// First page: the list layout is shown and the adapter is created from this
					// page's rows.
					listLayout.setVisibility(LinearLayout.VISIBLE);
					adapter = new SimpleStatementAdapter(activityContext, statementInfo);
					statementList.setAdapter(adapter);
					
					//if endless list
					if(totalServerItems > perPage){
						statementList.setOnScrollListener(new EndlessScrollListener(totalServerItems, listVisibleThreshold));
					}


				}else{
					// The ListView may return a wrapper around the adapter, so it is unwrapped to
					// reach the SimpleStatementAdapter it holds.
					if (statementList.getAdapter() instanceof WrapperListAdapter) {
					    adapter = (SimpleStatementAdapter) ( (WrapperListAdapter)statementList.getAdapter() ).getWrappedAdapter();
					} 
					else if (statementList.getAdapter() instanceof SimpleStatementAdapter) {
						adapter = (SimpleStatementAdapter) statementList.getAdapter();
					}

					// Later pages are appended, and the list is notified so the new rows are
					// drawn.
					adapter.addItems(statementInfo);

					adapter.notifyDataSetChanged();
	
				}
				
				
				
			}else{
				
				//check response type
				Boolean notfoundResponse = false;
				try {

					// As in the first page's handling, a "responsecode" key marks a "not found"
					// reply; anything else is shown as a network error with a retry.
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
					// Shown when the server reports no records for this employer.
					activityStatus.setText("You have no unpaid months");
					activityStatus.setVisibility(TextView.VISIBLE);	
					preloader.setVisibility(ProgressBar.GONE);
					
				}else{
					activityStatus.setText("Network error: Failed to load data");
					activityStatus.setVisibility(TextView.VISIBLE);	
					tryAgainButton.setVisibility(Button.VISIBLE);
					preloader.setVisibility(ProgressBar.GONE);
					
				}


				
				
			}				
			
			
		}
		
		
	}    

		
	
}
