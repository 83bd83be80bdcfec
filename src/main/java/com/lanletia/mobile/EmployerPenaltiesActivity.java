/*
 * Shows the penalty statement of the session's employer as a list that fills page by page from the
 * server. onCreate binds the views and starts a PreFetchEmployerPenalty task at offset 0. Each
 * task fetches one page off the UI thread and parses it into statementInfo, then on the UI thread
 * either builds the adapter or hands the rows to it. When the first reply reports more items than
 * one page holds, an EndlessScrollListener starts further tasks as the user nears the end, and the
 * retry button starts one after a failure. Tasks share statementInfo and totalServerItems with the
 * activity.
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

import com.lanletia.common.EmployerPenaltiesAdapter;
import com.lanletia.common.EmployerPenaltyItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployerPenaltiesActivity extends Activity {

	private EmployerPenaltiesAdapter adapter;
	private LinearLayout listLayout;
	private ActionBar actionBar;
	private ListView statementList;
	private LinearLayout activityHeader;
	private TextView activityTitle, activityStatus;
	/**
	 * Holds only the most recent page: each task replaces it in doInBackground, and its
	 * onPostExecute hands it to the adapter.
	 */
	private ArrayList<EmployerPenaltyItem> statementInfo = null;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	private CountDownTimer demoTimer;

	/**
	 * Page size for every request, and also the multiplier the scroll listener uses to turn pages
	 * received into an offset, so after two pages the next offset is 24.
	 */
	private int perPage = 12;
	/**
	 * Overwritten by the "totalitems" of each successful reply; the first reply's value decides
	 * whether scrolling can load more.
	 */
	private int totalServerItems = 10;
	/**
	 * How many rows from the end of the list the next page is requested.
	 */
	private int listVisibleThreshold = 3;
	private Button tryAgainButton;
	private ProgressBar preloader;

	private Context appContext;
	private Activity activityContext;
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_employer_penalties);

	appContext = this; //getting the context for application
	activityContext = (Activity) appContext; 

	actionBar = getActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setHomeButtonEnabled(true);
	actionBar.setIcon(R.drawable.ic_employer);
	actionBar.setTitle(ACTION_BAR_TITLE);

	// Must exist before the fetch started below, since doInBackground reads the employer account
	// number from it.
	session = new SessionManager(getApplicationContext());

	activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
	// Alpha runs from 0 to 255, so 70 leaves the header background mostly transparent.
	activityHeader.getBackground().setAlpha(70);
	activityHeader.setVisibility(View.VISIBLE);

	activityTitle = (TextView) findViewById(R.id.activityTitle);

	activityStatus = (TextView) findViewById(R.id.activityStatus);
	tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
	// tryAgainButtonListener is a field initializer, so it is already set when onCreate runs.
	tryAgainButton.setOnClickListener(tryAgainButtonListener);
	listLayout = (LinearLayout) findViewById(R.id.listLayout);
	preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);

	statementList = (ListView) findViewById(R.id.list_statement);
	// Started after every view lookup because onPreExecute and onPostExecute use preloader,
	// tryAgainButton, activityStatus and statementList; it asks for 12 rows from offset 0.
	new PreFetchEmployerPenalty(perPage, 0).execute();
	}

	/**
	 * Builds a fixed list of six periods with the same amounts and also stores it in
	 * statementInfo.
	 */
	private ArrayList<EmployerPenaltyItem> getEmployerPenalty() {
		statementInfo = new ArrayList<EmployerPenaltyItem>();

		EmployerPenaltyItem period = new EmployerPenaltyItem("2014/01",
				"669.65", "1339.30");
		statementInfo.add(period);

		period = new EmployerPenaltyItem("2013/12", "669.65", "1339.30");
		statementInfo.add(period);

		period = new EmployerPenaltyItem("2013/11", "669.65", "1339.30");
		statementInfo.add(period);

		period = new EmployerPenaltyItem("2013/10", "669.65", "1339.30");
		statementInfo.add(period);

		period = new EmployerPenaltyItem("2013/09", "669.65", "1339.30");
		statementInfo.add(period);

		period = new EmployerPenaltyItem("2013/08", "669.65", "1339.30");
		statementInfo.add(period);

		return statementInfo;
	}

	/**
	 * One instance per page request, since an AsyncTask can execute only once; the constructor's
	 * values fix which page it fetches.
	 */
	private class PreFetchEmployerPenalty extends
			AsyncTask<Void, Void, Integer> {
		private int perpage = 0;
		private int offset = 0;
		/**
		 * Kept so onPostExecute can tell a reply that arrived without usable items from no reply
		 * at all.
		 */
		private JSONObject responseObject = null;

		public PreFetchEmployerPenalty(int perpage, int offset) {
			this.perpage = perpage;
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the fetch, showing the spinner and clearing the error
			// state left by an earlier failure.
			preloader.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ContributionsModel contribData;
			String accountNum;
			try {
				contribData = new ContributionsModel();
				accountNum = session.getEmployerAccNo();
				// String.valueOf sends plain digits in any locale, so an offset of 1200 goes out
				// as "1200".
				responseObject = contribData.getEmployerPenalties(accountNum,
						String.valueOf(perpage),
						String.valueOf(offset));

				// A null reply fails here with a NullPointerException and a reply without
				// "totalitems" with a JSONException; both end as result 0.
				totalServerItems = responseObject.getInt("totalitems");

				JSONArray jsonItems = responseObject.getJSONArray("items");
				// A fresh list per page, so the adapter receives only the new rows.
				statementInfo = new ArrayList<EmployerPenaltyItem>();

				EmployerPenaltyItem statItem;
				// An empty "items" array still returns 1, so the list shows no rows instead of the
				// no-penalties message.
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jItem = jsonItems.getJSONObject(i);
					// Each row needs all three keys; one missing key fails the whole page with a
					// JSONException.
					String penaltydate = jItem.getString("PERIOD");
					String amountpaid = jItem.getString("AMT_PAID");
					String penaltydue = jItem.getString("PEN_AMT_OUT");

					statItem = new EmployerPenaltyItem(penaltydate, amountpaid,
							penaltydue);
					statementInfo.add(statItem);
				}

				// 1 means success and 0 failure; onPostExecute branches on these two values only.
				return 1;

			} catch (NullPointerException ne) {
				ne.printStackTrace();
				return 0;
			} catch (JSONException je) {
				je.printStackTrace();
				return 0;

			} catch (RuntimeException re) {
				// Any other unchecked failure also ends as result 0; the NullPointerException
				// catch has to stay above this one to compile.
				re.printStackTrace();
				return 0;
			}
		}

		/**
		 * Empty, so a cancelled task changes no views, and onPostExecute does not run for it.
		 */
		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				preloader.setVisibility(View.GONE);
				// No adapter yet means this is the first successful page.
				if (statementList.getAdapter() == null) {
					listLayout.setVisibility(View.VISIBLE);

					adapter = new EmployerPenaltiesAdapter(activityContext,
							statementInfo);
					statementList.setAdapter(adapter);

					// With, say, 30 items on the server and 12 per page the listener is attached;
					// with 10, scrolling never requests another page.
					if (totalServerItems > perPage) {
						statementList.setOnScrollListener(new EndlessScrollListener(
								totalServerItems, listVisibleThreshold));
					}

				} else {

					// ListView returns a wrapping adapter when header or footer views are present,
					// so the real adapter is unwrapped before the rows are added.
					if (statementList.getAdapter() instanceof WrapperListAdapter) {
						adapter = (EmployerPenaltiesAdapter) ((WrapperListAdapter) statementList
								.getAdapter()).getWrappedAdapter();
					} else if (statementList.getAdapter() instanceof EmployerPenaltiesAdapter) {
						adapter = (EmployerPenaltiesAdapter) statementList
								.getAdapter();
					}

					// addItems receives only the new page; after the refresh, a larger item count
					// is what the scroll listener takes as the page having arrived.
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
					// A null responseObject, left when the request threw or returned null, lands
					// here and selects the network-error message.
					returnjson = false;
					ne.printStackTrace();
				} catch (JSONException je) {
					// A reply without "responsecode" is also treated as a network failure.
					returnjson = false;
					je.printStackTrace();

				}

				if (returnjson) {
					// Only the spinner is hidden here; the retry button stays hidden because the
					// server did answer.
					activityStatus.setText("You have no penalties");
					activityStatus.setVisibility(View.VISIBLE);
					preloader.setVisibility(View.GONE);

				} else {
					activityStatus.setText("Network error: Failed to load data");
					activityStatus.setVisibility(View.VISIBLE);
					// This is the only path that offers a retry.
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
			new PreFetchEmployerPenalty(perPage, statementList.getAdapter() == null ? 0 : statementList.getAdapter().getCount()).execute();;
		}
    };

	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Shadows the activity's field and stays at the total known when the listener was built.
		 */
		private int totalServerItems = 10;
		private int visibleThreshold = 3;
		/**
		 * Counts pages the list has received; multiplied by perPage it gives the next offset.
		 */
		private int currentPage = 0;
		private int offSet = 0;
		/**
		 * Row count at the last completed load; once it reaches totalServerItems the listener does
		 * nothing more.
		 */
		private int previousTotal = 0;
		/**
		 * Starts true because the first page is already in the list when the listener is attached,
		 * so the first onScroll with rows records page 1.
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
			// With 30 server items, the first onScroll sees 12 rows, sets currentPage 1 and, near
			// the end, requests offset 12; when 24 rows arrive currentPage becomes 2 and the next
			// request uses offset 24; calls after previousTotal reaches 30 do nothing.
			if (previousTotal < totalServerItems) {
				if (loading && totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
				// Fires when the rows not yet above the bottom edge fall within the threshold,
				// e.g. 12 rows, 8 visible, first visible 1: 4 is at most 1 + 3.
				if (!loading
						&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

					offSet = currentPage * perPage;
					new PreFetchEmployerPenalty(perPage, offSet).execute();
					// Blocks further requests until the item count grows; if the fetch fails the
					// count never grows, so scrolling alone asks for nothing more.
					loading = true;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	public static final String ACTION_BAR_TITLE = "Penalties Statement";
	private SessionManager session;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		// Returns to the parent activity declared for this one.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			// Other items go to the framework, which reports whether it handled them.
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Called only for configuration changes the activity declares it handles; for others Android
	 * recreates it, and onCreate fetches the first page again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
