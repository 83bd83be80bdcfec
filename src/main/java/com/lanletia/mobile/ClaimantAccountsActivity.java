/*
 * Shows the claimant's SSN account list for the claim category held in the session, and lets the
 * user refresh, add, remove or open an entry. onCreate reads the category and builds the action
 * bar, then starts PreFetchClaimantAccounts, which fills the list from the stored session.
 * Refresh, add and remove each run an AsyncTask that calls the server and may replace the stored
 * mobile session. That task then rebuilds the list from the session's account list for the
 * category. Each network task points the shared retry button at a listener that reruns the same
 * kind of task.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.MyDialog;
import com.lanletia.common.SessionManager;
import com.lanletia.common.SimpleStatementAdapter;
import com.lanletia.network.BenefitsModel;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;
import com.lanletia.pojos.MobileSession;
import com.lanletia.pojos.Security;
import com.lanletia.pojos.SecurityClaimant;
import com.lanletia.pojos.SelectedOption;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the claimant's SSN accounts for one claim category and lets the user add, remove or open
 * them. Category "1" selects the LANLETIA calls and session lists; any other value selects the ZNPF
 * ones.
 */
public class ClaimantAccountsActivity extends Activity {
	private LinearLayout activityHeader;
	private TextView activityTitle, activityStatus;
	private Button tryAgainButton;
	private ActionBar actionBar;
	private Intent starterIntent;
	private Context appContext;
	/**
	 * Same object as appContext, cast to Activity; dialogs, intents and list adapters use it as
	 * their context.
	 */
	private Activity activityContext;
	private SessionManager session;
	private ConnectionDetector cd;
	private ListView accountsList;
	private LinearLayout listLayout;
	private SimpleStatementAdapter adapter;
	private ProgressBar preloader;
	/**
	 * Backs the adapter shown in accountsList; the context-menu handlers index it by row position,
	 * so every task replaces it together with the adapter. It is null until the first fill assigns
	 * it.
	 */
	private ArrayList<String> accounts = null;
	/**
	 * restoreDisplayTimer holds the latest timer that hides an add notice; each notice starts a
	 * new one.
	 */
	private CountDownTimer restoreDisplayTimer, demoTimer;
	/**
	 * Static and public, so it is shared by all instances and overwritten by every onCreate with
	 * the title for the current category.
	 */
	public static String ACTION_BAR_TITLE;
	/**
	 * The default "1" applies only until onCreate replaces it with the session's value.
	 */
	private String claimcategory = "1";
	
	
	/**
	 * SSN last entered for adding or picked to open or remove; tryAgainAddListener and
	 * tryAgainDeleteListener resend this value rather than one of their own.
	 */
	private String selectedssn = "";
	
	/**
	 * Item ids for the row context menu, starting at Menu.FIRST; onContextItemSelected switches on
	 * them.
	 */
	private final int CONTEXT_MENU_OPEN_ITEM = Menu.FIRST,
			CONTEXT_MENU_DELETE_ITEM = Menu.FIRST + 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claimant_accounts);
		starterIntent = getIntent();
		session = new SessionManager(getApplicationContext());
		// Read once here. Every later branch between LANLETIA and ZNPF uses this value, so it must be
		// set before the title and the first fetch.
		claimcategory = session.getClaimCategory();
		
		cd = new ConnectionDetector(getApplicationContext());
	
		// The activity serves as both contexts; the cast cannot fail because appContext is this
		// activity.
		appContext = this;
		activityContext = (Activity) appContext;
		
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		if(claimcategory.equals("1")){
			ACTION_BAR_TITLE = "LANLETIA Claim Accounts";
			
			actionBar.setIcon(R.drawable.ic_lanletia_benefits);
		}else{
			ACTION_BAR_TITLE = "ZNPF Claim Accounts";
			actionBar.setIcon(R.drawable.ic_znpf_benefits);
		}
		actionBar.setTitle(ACTION_BAR_TITLE);
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// setAlpha works on a 0 to 255 scale, so 70 leaves the header background about 27 percent
		// opaque (70 / 255).
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityTitle = (TextView) findViewById(R.id.activityTitle);
		activityStatus = (TextView) findViewById(R.id.activityStatus);
		tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		preloader = (ProgressBar) findViewById(R.id.fetchProgressBar);
		

		// The feedback row stores feedback category "3" in the session before it opens
		// FeedbackScreen.
		RelativeLayout leave_feedback = (RelativeLayout) findViewById(R.id.leave_feedback);
		leave_feedback.setClickable(true);
		leave_feedback
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						session.setFeedbackCategory("3");
						Intent i = new Intent(activityContext,
								FeedbackScreen.class);
						startActivity(i);
					}
				});
		accountsList = (ListView) findViewById(R.id.list_accounts);
		// Registering the list lets a long press build the row menu in onCreateContextMenu. The
		// plain tap set up by addOnClickListener builds the same menu.
		registerForContextMenu(accountsList);
		addOnClickListener();
		// The first fill reads the session already stored and checks no connection; later fills go
		// through FetchClaimantAccounts.
		new PreFetchClaimantAccounts().execute();
	}
	
	
	/**
	 * A plain tap calls showContextMenu on the row, so taps and long presses both lead to the view
	 * and remove choices.
	 */
	private void addOnClickListener() {
		accountsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						view.showContextMenu();
					}
				});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.claimant_ssn_accounts, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Offline, refresh shows the error and the retry button. That button runs whichever
		// listener the last started network task installed.
		case R.id.action_refresh_ssn_list:
			if (cd.isConnectingToInternet()) {
				new FetchClaimantAccounts().execute();
			} else {
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("No Internet Connection");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);
			}
			return true;
		// The add form is inflated fresh each time the dialog opens. Its text goes to
		// AddClaimantAccounts without a check here, and the server's response code decides whether
		// it is accepted.
		case R.id.action_addssn:			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_addssn_form,
					null);

			new AlertDialog.Builder(this)
					.setView(layout)
					.setPositiveButton(
							activityContext.getResources().getString(
									R.string.save),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									EditText ssnInput = (EditText) layout.findViewById(R.id.ssn);
									
									
									String ssn = ssnInput.getText().toString();
									// Saved before the connection check, so an offline attempt can
									// later be retried with the same SSN.
									selectedssn = ssn;
									if (cd.isConnectingToInternet()) {
										new AddClaimantAccounts(ssn).execute();
									} else {
										activityStatus.setTextColor(Color
												.parseColor(getString(R.color.text_error)));
										activityStatus.setText("No Internet Connection");
										activityStatus
												.setVisibility(View.VISIBLE);
										tryAgainButton.setVisibility(View.VISIBLE);
										preloader.setVisibility(View.GONE);
									}


								}

							})
					.setNegativeButton(
							activityContext.getResources().getString(
									R.string.cancel), null).show();
			
			
			return true;
		// Up navigation returns to the parent activity within the same task.
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both items are added for every row. The row that was picked is read again from the menu
		// info in onContextItemSelected.
		if (v.getId() == R.id.list_accounts) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			String s =accounts.get(info.position);
			menu.add(Menu.NONE, CONTEXT_MENU_OPEN_ITEM, Menu.NONE, "View account");
			menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ITEM, Menu.NONE, "Remove account");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes both the adapter and accounts. They line up because every task
		// builds the adapter from the same list it leaves in accounts.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Long accountId = accountsList.getAdapter().getItemId(
				info.position);

		switch (item.getItemId()) {
		case CONTEXT_MENU_OPEN_ITEM: {
			String ssn = accounts.get(info.position);
			selectedssn = ssn;
			Security msisdnsessionsecurity = session.getMobileSessionSecurity();
			SecurityClaimant claimant = msisdnsessionsecurity.getClaimant();
			// SelectedOption takes the one-based row number as a string, plus the SSN; the third
			// row, position 2, gives "3".
			claimant.setSelectedSSN(new SelectedOption(""+(info.position+1),ssn ));
			msisdnsessionsecurity.setClaimant(claimant);	
			
			// The edited security object is written back to the session before the next activity
			// starts, so the selection is already stored when it opens.
			session.setMobileSessionSecurity(msisdnsessionsecurity);
			Intent i = new Intent(activityContext,
					ClaimantClaimsActivity.class);
			startActivity(i);				
			
			return true;
		}
		case CONTEXT_MENU_DELETE_ITEM: {
			// Final so the confirm listener can capture it; selectedssn keeps a copy of the
			// reference for the retry button.
			final String ssn = accounts.get(info.position);
			selectedssn = ssn;

		    AlertDialog.Builder myDialog = MyDialog
					.create(this,
							getLayoutInflater(),
							"Remove Social Security Number",
							"Are you sure?");				
			// The removal starts only after "Yes". "No" just closes the dialog and leaves the list
			// as it is.
			myDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (cd.isConnectingToInternet()) {
								new DeleteClaimantAccounts(ssn).execute();
							} else {
								activityStatus.setTextColor(Color
										.parseColor(getString(R.color.text_error)));
								activityStatus.setText("No Internet Connection");	
								activityStatus.setVisibility(View.VISIBLE);
								tryAgainButton.setVisibility(View.VISIBLE);
								preloader.setVisibility(View.GONE);
							}
						}
					}).setNegativeButton("No", null).show();
			return true;
		}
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
	 * Retry listeners: the onPreExecute of each network task installs one of these three, so the
	 * button reruns whichever kind of task started last. Offline, each repeats the same error
	 * display.
	 */
	private View.OnClickListener tryAgainLoadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cd.isConnectingToInternet()) {
				new FetchClaimantAccounts().execute();
			} else {
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("No Internet Connection");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Resends selectedssn, which holds the value saved when the add dialog was confirmed, unless
	 * another action has changed it since.
	 */
	private View.OnClickListener tryAgainAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cd.isConnectingToInternet()) {
				
				new AddClaimantAccounts(selectedssn).execute();
			} else {
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("No Internet Connection");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Resends selectedssn, which holds the SSN picked from the context menu, unless another action
	 * has changed it since.
	 */
	private View.OnClickListener tryAgainDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cd.isConnectingToInternet()) {
				new DeleteClaimantAccounts(selectedssn).execute();
			} else {
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("No Internet Connection");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);
			}
		}
	};
	
	
	private Boolean isInternetPresent = false;
	

	
	/**
	 * Adds one SSN on the server. Code 1 stores the new session and reloads the list. Codes 2 and
	 * 3 show a two-second notice with no retry. Any other code, including 4 for a caught
	 * exception, shows the failure message and the retry button.
	 */
	private class AddClaimantAccounts extends
			AsyncTask<Void, Boolean, Integer> {

		private JSONObject responseObject = null;
		private String ssn;
		
		public AddClaimantAccounts(String ssn) {
			this.ssn = ssn;
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setTextColor(Color.parseColor(getString(R.color.text_info)));
			activityStatus.setText("Adding SSN to list");
			activityStatus.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			// Installed before the call, so the retry repeats an add even if the previous task was
			// a load or a removal.
			tryAgainButton.setOnClickListener(tryAgainAddListener);

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = 0;
			try {
				BenefitsModel model = new BenefitsModel();				
				// Category "1" calls the NAPSA-named model methods and any other category calls
				// the ZNPF ones; both send MSISDN, NRC and the SSN.
				if(claimcategory.equals("1")){
					responseObject = model.addNAPSASSNAccount(session.getMSISDN(), session.getClaimantNRC(), ssn);
				}else{
					responseObject = model.addZNPFSSNAccount(session.getMSISDN(), session.getClaimantNRC(), ssn);
				}
						
				// A missing responsecode makes getInt throw JSONException, and a null response
				// throws NullPointerException; both end as 4.
				result = responseObject.getInt("responsecode");
				// Only code 1 stores the returned mobilesession, and onPostExecute reads its list
				// back from that stored session.
				if(result == 1){					
					JSONObject mobilesession = responseObject.getJSONObject("mobilesession");
					MobileSession ms = (new Gson()).fromJson(mobilesession.toString(), MobileSession.class);					
					session.setMobileSession(ms);
				}
				

			} catch (NullPointerException e) {
				result = 4;
				e.printStackTrace();
			} catch (JSONException e) {
				result = 4;
				e.printStackTrace();
			} catch (RuntimeException e) {
				result = 4;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				preloader.setVisibility(View.GONE);
				activityStatus.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				if(claimcategory.equals("1")){
					accounts = session.getClaimantLANLETIAAccounts();
				}else{
					accounts = session.getClaimantZNPFAccounts();
				}
				adapter = new SimpleStatementAdapter(activityContext,
						accounts);
				accountsList.setAdapter(adapter);

			} else if (result == 2) {
				activityStatus.setTextColor(Color.parseColor(getString(R.color.text_info)));
				activityStatus.setText("SSN already exists");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.GONE);
				preloader.setVisibility(View.GONE);
				// With 2000 ms total and 1000 ms ticks, onTick runs about once a second and does
				// nothing; onFinish hides the notice after two seconds.
				restoreDisplayTimer = new CountDownTimer(2000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						activityStatus.setVisibility(View.GONE);
					}
				}.start();
			} else if (result == 3) {
				activityStatus.setTextColor(Color.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Invalid SSN");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.GONE);
				preloader.setVisibility(View.GONE);
				restoreDisplayTimer = new CountDownTimer(2000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						activityStatus.setVisibility(View.GONE);
					}
				}.start();
			} else {
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Network error: Failed to add SSN");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);

			}

		}

	}
	
	/**
	 * Removes an SSN on the server. Response code 0 and a failure (4) show the failure message and
	 * retry button. Every other code replaces the mobile session and rebuilds the list from it.
	 */
	private class DeleteClaimantAccounts extends
			AsyncTask<Void, Boolean, Integer> {

		private JSONObject responseObject = null;
		private String ssn;
		
		public DeleteClaimantAccounts(String ssn) {
			this.ssn = ssn;
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setTextColor(Color.parseColor(getString(R.color.text_info)));
			activityStatus.setText("Removing SSN from list");
			activityStatus.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			tryAgainButton.setOnClickListener(tryAgainDeleteListener);

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = 0;
			try {
				BenefitsModel model = new BenefitsModel();
				
				if(claimcategory.equals("1")){
					// Unlike the add call, removal sends only the MSISDN and the SSN, with no NRC.
					responseObject = model.deleteNAPSASSNAccount(session.getMSISDN(), ssn);
				}else{
					responseObject = model.deleteZNPFSSNAccount(session.getMSISDN(), ssn);
				}
								
				result = responseObject.getInt("responsecode");
				// This condition must stay in step with onPostExecute, which rebuilds the list
				// from the session under the same "not 0" test, 4 (a failure) aside.
				if (result != 0) {
					// A reply with a non-zero code but no mobilesession throws JSONException here,
					// which turns the result into 4 and the failure display.
					JSONObject mobilesession = responseObject.getJSONObject("mobilesession");
					MobileSession ms = (new Gson()).fromJson(mobilesession.toString(), MobileSession.class);					
					session.setMobileSession(ms);
				}

			} catch (NullPointerException e) {
				result = 4;
				e.printStackTrace();
			} catch (JSONException e) {
				result = 4;
				e.printStackTrace();
			}catch (RuntimeException e) {
				result = 4;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Code 2, for example, takes this branch here, whereas the add task shows it as a
			// notice. The list is rebuilt from the session stored in doInBackground.
			if (result != 0 && result != 4) {
				preloader.setVisibility(View.GONE);
				activityStatus.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				
				if(claimcategory.equals("1")){
					accounts = session.getClaimantLANLETIAAccounts();
				}else{
					// If reading the ZNPF list throws, the error is logged and accounts keeps its
					// previous list, which the new adapter then shows.
					try{
						accounts = session.getClaimantZNPFAccounts();
					}catch(RuntimeException e){
						Log.e("LANLETIA Mobile Logger","runtime error"+e);
					}
				}
				Log.e("LANLETIA Mobile Logger","claimcategory = ( "+claimcategory+")");
				Log.e("LANLETIA Mobile Logger","accounts size = ( "+accounts.size()+")");
				adapter = new SimpleStatementAdapter(activityContext,
						accounts);
				accountsList.setAdapter(adapter);
				accountsList.refreshDrawableState();

			}  else {
				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Network error: Failed to remove SSN");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);

			}

		}

	}
	
	/**
	 * Reloads the whole mobile session for the MSISDN from the server, then reads the category's
	 * list from it. Result 1 shows the list. Result 2, an empty response, and result 4, a caught
	 * exception, show the failure message and retry.
	 */
	private class FetchClaimantAccounts extends AsyncTask<Void, Void, Integer> {
		
		private JSONObject responseObject = null;
		private String responseJSON;
		private ArrayList<String> fetchedAccounts;

		public FetchClaimantAccounts() {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setTextColor(Color
					.parseColor(getString(R.color.text_info)));
			// The text changes, but visibility is left alone, so the message shows only if the
			// status view is already visible.
			activityStatus.setText("Refreshing SSN accounts list");

			tryAgainButton.setVisibility(View.GONE);
			tryAgainButton.setOnClickListener(tryAgainLoadListener);
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer result = 0;
			try {
				SessionModel model = new SessionModel();
				responseJSON = model.getMobileSession(session.getMSISDN());

				// The session is stored before the empty check. Gson returns null for empty input,
				// so an empty response stores null before result 2 is chosen.
				MobileSession mobilesession = (new Gson()).fromJson(
						responseJSON, MobileSession.class);
				session.setMobileSession(mobilesession);

				if (responseJSON.isEmpty() || responseJSON.equals("")
						|| responseJSON.trim().length() == 0) {
					result = 2;
				} else {
					if(claimcategory.equals("1")){
						// The rows' handlers read accounts while this runs, so the new list
						// replaces it only in onPostExecute, with the adapter.
						fetchedAccounts = session.getClaimantLANLETIAAccounts();
					}else{
						fetchedAccounts = session.getClaimantZNPFAccounts();
					}					
					result = 1;
				}

			} catch (NullPointerException e) {
				result = 4;
				e.printStackTrace();
			}  catch (RuntimeException e) {
				result = 4;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Any result other than 1 keeps the old list and adapter and shows the failure message
			// with the load retry.
			if (result == 1) {
				preloader.setVisibility(View.GONE);
				activityStatus.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				accounts = fetchedAccounts;
				adapter = new SimpleStatementAdapter(activityContext,
						accounts);
				accountsList.setAdapter(adapter);
			} else {

				activityStatus.setTextColor(Color
						.parseColor(getString(R.color.text_error)));
				activityStatus.setText("Network error: Failed to load SSN accounts");
				activityStatus.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Fills the list from the session already stored, with no network call. A failure asks for a
	 * restart and leaves the retry button hidden.
	 */
	private class PreFetchClaimantAccounts extends AsyncTask<Void, Void, Integer> {

		private JSONObject responseObject = null;		

		public PreFetchClaimantAccounts() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			activityStatus.setTextColor(Color
					.parseColor(getString(R.color.text_info)));
			// The status stays hidden during the first fill, whereas the network tasks show a
			// progress message.
			activityStatus.setVisibility(View.GONE);
			tryAgainButton.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer result = 0;
			try {
				if(claimcategory.equals("1")){
					// accounts is assigned here, on the background thread, and onPostExecute
					// builds the adapter from it.
					accounts = session.getClaimantLANLETIAAccounts();
				}else{
					accounts = session.getClaimantZNPFAccounts();
				}	
				result = 1;

			} catch (NullPointerException e) {
				result = 4;
				e.printStackTrace();
			}  catch (RuntimeException e) {
				result = 4;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				
				preloader.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				adapter = new SimpleStatementAdapter(activityContext,
						accounts);
				accountsList.setAdapter(adapter);

			} else {
				// No retry listener is set and the button stays hidden, so after this message only
				// the refresh action can load the list again.
				activityStatus.setText("Load error: Please restart application");
				activityStatus.setVisibility(View.VISIBLE);
				preloader.setVisibility(View.GONE);

			}

		}

	}
	
}
