/*
 * Member menu screen: each of five tappable rows in the layout starts another activity on top of
 * this one, and the feedback row first stores feedback category "1" in SessionManager. The class
 * also acts as an action-bar navigation listener. It passes the chosen position to selectItem,
 * which sends positions 1 to 3 to employer or claimant screens depending on what the session says
 * is authenticated.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanletia.common.SessionManager;
import com.lanletia.common.TitleNavigationAdapter;

import java.util.ArrayList;

public class MemberActivity extends Activity implements
		ActionBar.OnNavigationListener {

	public static final String ACTION_BAR_TITLE = "Member";

	private Context appContext;

	private Activity activityContext;

	private ActionBar actionBar;

	private ArrayList<SpinnerNavItem> navSpinner;

	private TitleNavigationAdapter adapter;

	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate activity layout
		setContentView(R.layout.activity_member);

		// get application context
		appContext = MemberActivity.this;
		// appContext is this activity, so the cast succeeds; activityContext is the context for
		// every Intent built in the click handlers.
		activityContext = (Activity) this.appContext;

		// configure activity action bar
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_member);
		actionBar.setTitle(ACTION_BAR_TITLE);

		// Shared by the feedback row handler and selectItem, which both read or write session
		// flags before starting another screen.
		session = new SessionManager(getApplicationContext());

		// view member account wrapper as table row element
		RelativeLayout member_account = (RelativeLayout) findViewById(R.id.member_account_wrapper);
		// Lets the whole row wrapper take taps like a table row rather than only its child views.
		member_account.setClickable(true);
		member_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays on the back stack beneath the new one, so Back returns here.
				Intent i = new Intent(activityContext,
						MemberAccountActivity.class);
				startActivity(i);
			}
		});

		// view member summary wrapper as table row element
		RelativeLayout member_summary = (RelativeLayout) findViewById(R.id.member_summary_wrapper);
		member_summary.setClickable(true);
		member_summary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activityContext,
						MemberSummaryActivity.class);
				startActivity(i);
			}
		});

		// view member contributions wrapper as table row element
		RelativeLayout member_ministatement = (RelativeLayout) findViewById(R.id.member_ministatement_wrapper);
		member_ministatement.setClickable(true);
		member_ministatement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activityContext,
						MemberStatementActivity.class);
				startActivity(i);
			}
		});
		
		
		// view member beneficiaries wrapper as table row element
		RelativeLayout member_beneficiaries = (RelativeLayout) findViewById(R.id.member_beneficiaries_wrapper);
		member_beneficiaries.setClickable(true);
		member_beneficiaries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activityContext,
						MemberBeneficiariesActivity.class);
				startActivity(i);
			}
		});

		// view member feedback wrapper as table row element
		RelativeLayout leave_feedback = (RelativeLayout) findViewById(R.id.leave_feedback_wrapper);
		leave_feedback.setClickable(true);
		leave_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category travels through SessionManager rather than Intent extras, so it has
				// to be saved before FeedbackScreen starts.
				session.setFeedbackCategory("1");
				Intent i = new Intent(activityContext, FeedbackScreen.class);
				startActivity(i);
			}
		});

	}

	// option selection listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up from the action bar goes to the parent screen within the same task.
		case android.R.id.home:
			// app icon in action bar tapped. return to home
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

	// spinner click listener
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returns true for every position, so the event counts as handled even where selectItem
		// does nothing.
		selectItem(itemPosition);
		return true;
	}

	/**
	 * Position 0 and any position above 3 fall to the default branch and do nothing.
	 */
	private void selectItem(int position) {

		// do something onclick of each item
		switch (position) {
		// An employer already authenticated in the session goes straight to EmployerActivity;
		// otherwise the employer sign-in screen opens first.
		case 1: // navigate to employer /send schedule
			if (session.isAuthenticatedEmployer()) {
				Intent i = new Intent(this, EmployerActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, EmployerAuthScreen.class);
				startActivity(i);
			}
			break;
		// The claim category is saved before the authentication check, so both
		// ClaimantAccountsActivity and ClaimantAuthScreen can read it from the session.
		case 2:
			// navigate to grant/send schedule
			session.setClaimCategory("1");

			if (session.isAuthenticatedClaimantNRC()) {
				Intent i = new Intent(this, ClaimantAccountsActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, ClaimantAuthScreen.class);
				startActivity(i);
			}
			break;
		// Same routing as position 2; only the stored claim category differs, "2" here against "1"
		// there.
		case 3:
			// navigate to pension/ send schedule
			session.setClaimCategory("2");
			if (session.isAuthenticatedClaimantNRC()) {
				Intent i = new Intent(this, ClaimantAccountsActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, ClaimantAuthScreen.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}
}
