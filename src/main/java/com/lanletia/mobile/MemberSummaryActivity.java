/*
 * Shows a member's contributions summary as a list of label and value rows. onCreate sets up the
 * action bar with up navigation, binds the header, status text, retry button, progress bar and
 * details container, then starts a background task. The task fetches the account summary for the
 * session's member and turns the first entry of its "info" array into items stored in the shared
 * infodetails field. On success one row is inflated per item; otherwise a not-found message
 * appears, or a network error with a retry button that runs a fresh task.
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

public class MemberSummaryActivity extends Activity {

	public static final String ACTION_BAR_TITLE = "Contributions Summary";

	private Context appContext;
	private Activity activityContext;
	private ActionBar actionBar;
	private SessionManager session;
	private LinearLayout mDetailsLayout;
	/**
	 * One params instance is shared by every row added in buildDetailLayout: full width, height
	 * wrapping the row's content.
	 */
	private final LinearLayout.LayoutParams detailItemLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout activityHeader;
	private TextView activityTitle;
	private TextView activityStatus;
	private ProgressBar preloader;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	/**
	 * A new task is created on each click because an AsyncTask instance can be executed only once.
	 */
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new PreFetchAccountSummaryInfo().execute();
		}
	};
	private Button tryAgainButton;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; getAccountSummaryInfo also replaces it.
	 */
	ArrayList<DetailItem> infodetails;
	private CountDownTimer demoTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_summary);

		appContext = this;
		activityContext = (Activity) appContext;

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_member);
		actionBar.setTitle(ACTION_BAR_TITLE);

		session = new SessionManager(getApplicationContext());
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Drawable alpha runs from 0 to 255, so 70 leaves the header background about 27% opaque.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);

		mDetailsLayout = (LinearLayout) findViewById(R.id.info_details_layout);
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);

		// Must come after the views are bound, since onPreExecute and onPostExecute use preloader,
		// tryAgainButton, activityStatus and mDetailsLayout.
		new PreFetchAccountSummaryInfo().execute();

	}

	/**
	 * Appends one inflated row per item without clearing first; onPreExecute empties the container
	 * before each fetch, so rows are not duplicated. An empty list adds nothing.
	 */
	private void buildDetailLayout(ArrayList<DetailItem> details) {
		for (int i = 0; i < details.size(); i++) {
			// Inflating against mDetailsLayout with attachToRoot false lets the row's layout
			// attributes resolve while the row is added explicitly below.
			LinearLayout detailItemLayout = (LinearLayout) LayoutInflater.from(
					activityContext).inflate(R.layout.info_detail_item,
					mDetailsLayout, false);
			DetailItem item = details.get(i);
			TextView headerTextView = (TextView) detailItemLayout
					.findViewById(R.id.info_detail_header);
			TextView itemTextView = (TextView) detailItemLayout
					.findViewById(R.id.info_detail_item);
			headerTextView.setText(item.getItemLabel());
			itemTextView.setText(item.getItemInfo());
			mDetailsLayout.addView(detailItemLayout, detailItemLayoutParams);
		}
	}

	/**
	 * Builds the same six items from fixed values without any network call; the formatter turns
	 * 70567.00 into "70,567.00".
	 */
	private ArrayList<DetailItem> getAccountSummaryInfo() {
		// With this pattern 1234.5 becomes "1,234.50" and 0.5 becomes ".50", because "#" gives no
		// leading zero.
		DecimalFormat formatter = new DecimalFormat("#,###.00");
		infodetails = new ArrayList<DetailItem>();
		infodetails.add(new DetailItem("From", "01-FEB-2000"));
		infodetails.add(new DetailItem("To", AppConfigHelper.getInstanceDate("dd-MMM-yyyy")));
		infodetails.add(new DetailItem("Total Contributions", "23"));
		infodetails.add(new DetailItem("Employee Contributions", formatter
				.format(Double.parseDouble("34984.00"))));
		infodetails.add(new DetailItem("Employer Contributions", formatter
				.format(Double.parseDouble("34984.00"))));
		infodetails.add(new DetailItem("Overall Total", formatter
				.format(Double.parseDouble("70567.00"))));
		return infodetails;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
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
	 * Returns 1 when all items were built and 0 otherwise; responseObject is kept so onPostExecute
	 * can tell an empty answer from no answer.
	 */
	private class PreFetchAccountSummaryInfo extends
			AsyncTask<Void, Void, Integer> {
		private JSONObject responseObject = null;

		public PreFetchAccountSummaryInfo() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDetailsLayout.removeAllViews();
			preloader.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays 0 if any step throws: a null response gives a NullPointerException, and a
			// non-numeric amount gives a NumberFormatException, caught as a RuntimeException.
			int retval = 0;

			try {
				ContributionsModel model = new ContributionsModel();
				responseObject = model.getMemberAccountSummary(session
						.getMemberSSN());
				DecimalFormat formatter = new DecimalFormat("#,###.00");
				infodetails = new ArrayList<DetailItem>();
				// Only the first element is read; an empty or missing "info" array throws
				// JSONException and the result is 0.
				JSONObject jsonobject = responseObject.getJSONArray("info")
						.getJSONObject(0);
				infodetails.add(new DetailItem("From", "01-FEB-2000"));
				infodetails.add(new DetailItem("To", AppConfigHelper.getInstanceDate("dd-MMM-yyyy")));
				// The count is shown as the raw string, unlike the three amounts, which are
				// reformatted.
				infodetails.add(new DetailItem("No. Of Contributions",
						jsonobject.getString("TOTAL_CONTR")));
				infodetails.add(new DetailItem("Employee Contributions",
						formatter.format(Double.parseDouble(jsonobject.getString("TOTAL_EYEE_CONTR")))));
				infodetails.add(new DetailItem("Employer Contributions",
						formatter.format(Double.parseDouble(jsonobject.getString("TOTAL_EYER_CONTR")))));
				infodetails.add(new DetailItem("Total  Contributions",
						formatter.format(Double.parseDouble(jsonobject.getString("TOTAL_BAL")))));

				// Reached only after all six items are added, so a partial list is never reported
				// as success.
				retval = 1;
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}

			return retval;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				preloader.setVisibility(View.GONE);
				buildDetailLayout(infodetails);
			} else {
				// Any readable response code means the server answered without data
				int info_response = 0;
				try {
					// The value is discarded. If responseObject is still null because the fetch
					// returned or threw nothing usable, the NullPointerException keeps
					// info_response at 0.
					responseObject.getInt("responsecode");
					info_response = 1;
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// The not-found case leaves the retry button hidden. Only the network-error branch
				// shows it, so the user can start another fetch.
				if (info_response == 1) {
					activityStatus.setText("Information not found");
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
