/*
 * Shows the signed-in member's account details as label and value rows. On creation, and again on
 * each tap of the try-again button, a background task asks ContributionsModel for the account of
 * the SSN held in SessionManager. It turns the first element of the response's "info" array into
 * DetailItem rows in the infodetails field. Back on the UI thread, onPostExecute either inflates
 * one row view per item into the details layout, shows a not-found message, or shows a network
 * error with a retry button. The task reads the view fields bound in onCreate, so it can only
 * start after they are set.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAccountActivity extends Activity {

	public static final String ACTION_BAR_TITLE = "Member Account";

	private Context appContext;

	private Activity activityContext;

	private ActionBar actionBar;

	private LinearLayout activityHeader;

	private TextView activityTitle;

	private TextView activityStatus;

	private LinearLayout mDetailsLayout;

	private ProgressBar preloader;

	private Button tryAgainButton;

	private SessionManager session;

	private ConnectionDetector cd;

	/**
	 * One params instance is reused for every row added in buildDetailLayout: full parent width,
	 * height wrapped to the row's content.
	 */
	private final LinearLayout.LayoutParams detailItemLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread
	 * once that task finishes.
	 */
	ArrayList<DetailItem> infodetails;

	private CountDownTimer demoTimer;

	private Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate activity layout
		setContentView(R.layout.activity_member_account);

		// get application context
		appContext = MemberAccountActivity.this;
		// appContext was just set to this activity, so the cast cannot fail; activityContext is
		// later the inflater context for each detail row.
		activityContext = (Activity) this.appContext;

		// configure activity action bar
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_member);
		actionBar.setTitle(ACTION_BAR_TITLE);
		session = new SessionManager(getApplicationContext());

		// activity header
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Alpha runs 0 to 255, so 70 leaves the header background mostly see-through.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);

		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);

		tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);

		// details used in this activity
		mDetailsLayout = (LinearLayout) findViewById(R.id.info_details_layout);

		// get progress bar
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);

		// Runs only after every view lookup above, since the task's onPreExecute immediately
		// touches mDetailsLayout, preloader, tryAgainButton and activityStatus.
		new PreFetchAccountInfo().execute();
	}

	/**
	 * Appends one inflated row per item in list order and never clears old rows; onPreExecute
	 * empties the layout before each fetch, so a retry does not stack duplicates. An empty list
	 * adds nothing.
	 */
	private void buildDetailLayout(ArrayList<DetailItem> details) {

		LinearLayout mDetailItem;
		DetailItem mDetail;

		for (int i = 0; i < details.size(); i++) {
			// Inflating with the parent but attachToRoot false lets the row pick up the parent's
			// layout context without being added yet; addView below attaches it exactly once.
			mDetailItem = (LinearLayout) LayoutInflater.from(activityContext)
					.inflate(R.layout.info_detail_item, mDetailsLayout, false);

			mDetail = details.get(i);

			// Label
			TextView headerTextView = (TextView) mDetailItem
					.findViewById(R.id.info_detail_header);

			// Value
			TextView itemTextView = (TextView) mDetailItem
					.findViewById(R.id.info_detail_item);

			headerTextView.setText(mDetail.getItemLabel());
			itemTextView.setText(mDetail.getItemInfo());

			mDetailsLayout.addView(mDetailItem, detailItemLayoutParams);

		}
	}

	private ArrayList<DetailItem> getAccountInfo() {
		infodetails = new ArrayList<DetailItem>();
		infodetails.add(new DetailItem("Firstname", "John"));
		infodetails.add(new DetailItem("Lastname", "Doe"));
		infodetails.add(new DetailItem("SSN", "10245634"));
		infodetails.add(new DetailItem("NRC", "907952/11/1"));
		infodetails.add(new DetailItem("Sex", "Male"));
		infodetails.add(new DetailItem("Marital Status", "Single"));
		infodetails.add(new DetailItem("Father", "Bob Doe"));
		infodetails.add(new DetailItem("Mother", "Amanda Doe"));

		return infodetails;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home icon was enabled as Up in onCreate, so this returns to the parent
		// screen within the same task.
		case android.R.id.home:
			// app icon in action bar tapped. return to home
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the account in the background and reports 1 when every row was built, else 0.
	 * responseObject is kept so onPostExecute can tell a not-found reply from a failed request.
	 */
	private class PreFetchAccountInfo extends AsyncTask<Void, Void, Integer> {

		private JSONObject responseObject = null;

		public PreFetchAccountInfo() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears rows from an earlier attempt and resets the status widgets before the new
			// request starts.
			mDetailsLayout.removeAllViews();
			preloader.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);

		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			int result = 0;
			try {
				ContributionsModel model = new ContributionsModel();

				// If the request yields null, the next dereference throws NullPointerException; it
				// is caught below and result stays 0.
				responseObject = model.getMemberAccount(session
						.getMemberSSN());

				// A fresh list per run, so a retry never appends to rows from a previous attempt.
				infodetails = new ArrayList<DetailItem>();

				// Only the first account object is read; an empty or missing "info" array throws
				// JSONException and leaves result at 0.
				JSONObject jobj = responseObject.getJSONArray("info")
						.getJSONObject(0);

				// The shown first name joins title, first name and middle name with single spaces,
				// passing only title and middle name through parseNull, then capitalizeFirstLetter
				// runs on the whole joined string.
				infodetails
						.add(new DetailItem(
								"Firstname",
								AppConfigHelper
										.capitalizeFirstLetter(AppConfigHelper
												.parseNull(jobj
														.getString("EYEE_TITLE"))
												+ " "
												+ jobj.getString("EYEE_FNAME")
												+ " "
												+ AppConfigHelper
														.parseNull(jobj
																.getString("EYEE_MNAME")))));

				infodetails.add(new DetailItem("Lastname",
						AppConfigHelper.capitalizeFirstLetter(jobj
								.getString("EYEE_SNAME"))));

				// Identifier, NRC, birth date, sex and marital status are shown exactly as the
				// server sends them, with no capitalization.
				infodetails.add(new DetailItem("Social Security Number", jobj
						.getString("EYEE_IDENTIFIER")));
				infodetails.add(new DetailItem("NRC", jobj
						.getString("EYEE_NRC")));
				infodetails.add(new DetailItem("Date Of Birth", jobj
						.getString("EYEE_DOB")));
				infodetails
						.add(new DetailItem("Sex", jobj.getString("EYEE_SEX")));
				infodetails.add(new DetailItem("Marital Status", jobj
						.getString("EYEE_MSTATUS")));
				infodetails
						.add(new DetailItem(
								"Father",
								AppConfigHelper
										.capitalizeFirstLetter(jobj
												.getString("EYEE_FATHER_FNAME")
												+ " "
												+ jobj.getString("EYEE_FATHER_SNAME"))));
				infodetails
						.add(new DetailItem(
								"Mother",
								AppConfigHelper
										.capitalizeFirstLetter(jobj
												.getString("EYEE_MOTHER_FNAME")
												+ " "
												+ jobj.getString("EYEE_MOTHER_SNAME"))));

				// Reached only after all nine items are added, so one missing key anywhere means
				// no rows are shown at all.
				result = 1;

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				preloader.setVisibility(View.GONE);
				buildDetailLayout(infodetails);
			} else {

				// a response carrying a response code means the server
				// answered but had no account information
				int notfound = 0;
				// Separates the failure cases by probing "responsecode". A null response throws
				// NullPointerException, and a reply without that key throws JSONException; both
				// leave notfound at 0 and show a network error. A reply carrying an integer code,
				// for example one whose "info" array is empty, sets notfound to 1.
				try {
					responseObject.getInt("responsecode");
					notfound = 1;
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Not-found offers no retry button, since a repeat request would get the same
				// answer; the network-error branch below does offer one.
				if (notfound == 1) {
					activityStatus.setText("Information not found");
					activityStatus.setVisibility(View.VISIBLE);
					preloader.setVisibility(View.GONE);
				} else {
					activityStatus
							.setText("Network error: Failed to load data");
					activityStatus.setVisibility(View.VISIBLE);
					tryAgainButton.setVisibility(View.VISIBLE);
					preloader.setVisibility(View.GONE);
				}
			}

		}

		@Override
		protected void onCancelled() {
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
	 * Field initializers run before onCreate, so this listener exists when onCreate attaches it.
	 */
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// An AsyncTask instance can execute only once, so each retry builds a new task.
			new PreFetchAccountInfo().execute();

		}
	};
}
