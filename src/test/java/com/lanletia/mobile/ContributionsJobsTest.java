/*
 * Drives the member and employer contribution screens under Robolectric against the server's data.
 * Every test starts from a signed-in session built by signedIn. It then either walks the auth
 * screens through their widgets or authenticates directly through ContributionsModel and stores
 * the returned mobile session, so that menu rows open already authenticated. Screens are reached
 * by taking the Intent an activity started (nextStarted) and building that activity with open.
 * Detail screens are checked by flattening the text of info_details_layout, and list screens by
 * firing the end-of-list scroll that loads a second page. Refusals and local validation are judged
 * by the status text, the confirm button's enabled state and whether any activity was started.
 */
package com.lanletia.mobile;

import static com.lanletia.mobile.TestSupport.await;
import static com.lanletia.mobile.TestSupport.awaitStatus;
import static com.lanletia.mobile.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ContributionsModel;
import com.lanletia.pojos.MobileSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member and employer screens, against the stand-in server (stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class ContributionsJobsTest
{
	/**
	 * Identifiers that the server accepts; the failing tests change one character or one field of
	 * these to get a refused or locally rejected value.
	 */
	private static final String SSN = "123456789", NRC = "234567/10/1", ACCNO = "1000123";

	/**
	 * The member path through the UI: tile, form, date picker, confirm. Once it succeeds, the same
	 * tile goes straight to MemberActivity, and the menu's feedback row sets feedback category "1"
	 * before opening FeedbackScreen.
	 */
	@Test
	public void memberSignsInFromTheDashboardTile() throws Exception
	{
		SessionManager session = signedIn();
		MainActivity main = dashboard();
		main.findViewById(R.id.contr_member).performClick();
		MemberAuthScreen auth = open(nextStarted(main));
		type(auth, R.id.txtSSN, SSN);
		type(auth, R.id.txtNRC, NRC);
		auth.findViewById(R.id.txtDOB).performClick();
		// Idle the main looper so the date picker fragment shown by the DOB click is committed
		// before findFragmentByTag looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) auth.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// The month passed to updateDate is zero-based, so 4 is May and the date set is
		// 1980-05-25, the same date member() sends.
		picker.updateDate(1980, 4, 25);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle again so the positive button's date callback has filled txtDOB before confirm reads
		// the form.
		shadowOf(Looper.getMainLooper()).idle();
		auth.findViewById(R.id.confirmButton).performClick();

		Intent next = nextStarted(auth);
		assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
		// Finishing the auth screen keeps the form off the back stack.
		assertTrue(auth.isFinishing());
		assertTrue(session.isAuthenticatedMember());
		// A second click on the same dashboard must now skip the auth screen, because the session
		// holds the authenticated member.
		main.findViewById(R.id.contr_member).performClick();
		assertEquals(MemberActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		Activity menu = open(next);
		menu.findViewById(R.id.leave_feedback_wrapper).performClick();
		assertEquals(FeedbackScreen.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertEquals("1", session.getFeedbackCategory());
	}

	/**
	 * Employer counterpart: only the account number is typed, and the employer menu sets feedback
	 * category "2".
	 */
	@Test
	public void employerSignsInFromTheDashboardTile() throws Exception
	{
		SessionManager session = signedIn();
		MainActivity main = dashboard();
		main.findViewById(R.id.contr_employer).performClick();
		EmployerAuthScreen auth = open(nextStarted(main));
		type(auth, R.id.txtAccNo, ACCNO);
		auth.findViewById(R.id.confirmButton).performClick();

		Intent next = nextStarted(auth);
		assertEquals(EmployerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(session.isAuthenticatedEmployer());
		main.findViewById(R.id.contr_employer).performClick();
		assertEquals(EmployerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		Activity menu = open(next);
		menu.findViewById(R.id.leave_feedback).performClick();
		assertEquals(FeedbackScreen.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertEquals("2", session.getFeedbackCategory());
	}

	@Test
	public void memberAccount() throws Exception
	{
		member(SSN, NRC, "1980-05-25");
		assertDetails(row(MemberActivity.class, R.id.member_account_wrapper), "Social Security Number" + SSN, "NRC" + NRC);
	}

	@Test
	public void memberSummaryTotalsTheContributions() throws Exception
	{
		member(SSN, NRC, "1980-05-25");
		// assertDetails strips spaces on both sides, so the double space in the label does not
		// matter; the value keeps its thousands separator.
		assertDetails(row(MemberActivity.class, R.id.member_summary_wrapper), "No. Of Contributions17", "Total  Contributions8,320.00");
	}

	@Test
	public void memberStatementLoadsItsSecondPage() throws Exception
	{
		member(SSN, NRC, "1980-05-25");
		// After the second page the list must hold 17 rows, with "2023/01" in the last one.
		assertSecondPage(row(MemberActivity.class, R.id.member_ministatement_wrapper), R.id.list_statement, 17, "2023/01");
	}

	@Test
	public void memberBeneficiariesLoadTheirSecondPage() throws Exception
	{
		member(SSN, NRC, "1980-05-25");
		assertSecondPage(row(MemberActivity.class, R.id.member_beneficiaries_wrapper), R.id.list_beneficiaries, 13, "NAOMI");
	}

	@Test
	public void employerAccount() throws Exception
	{
		employer(ACCNO);
		assertDetails(row(EmployerActivity.class, R.id.employer_account), "Account No" + ACCNO, "Phone No0211 250 100");
	}

	@Test
	public void employerSummarySumsThePenalties() throws Exception
	{
		employer(ACCNO);
		assertDetails(row(EmployerActivity.class, R.id.employer_summary), "Total Unpaid Months16", "Total Outstanding Penalties5,540.00");
	}

	@Test
	public void employerUnpaidMonthsLoadTheirSecondPage() throws Exception
	{
		employer(ACCNO);
		assertSecondPage(row(EmployerActivity.class, R.id.employer_unpaid_months), R.id.list_statement, 16, "2023-04");
	}

	@Test
	public void employerUnpostedReturnsLoadTheirSecondPage() throws Exception
	{
		employer(ACCNO);
		assertSecondPage(row(EmployerActivity.class, R.id.employer_unposted_returns), R.id.list_statement, 15, "2023-08");
	}

	@Test
	public void employerStatementLoadsItsSecondPage() throws Exception
	{
		employer(ACCNO);
		assertSecondPage(row(EmployerActivity.class, R.id.employer_statement), R.id.list_statement, 17, "2024-05");
	}

	@Test
	public void employerPenaltiesLoadTheirSecondPage() throws Exception
	{
		employer(ACCNO);
		assertSecondPage(row(EmployerActivity.class, R.id.employer_penalties), R.id.list_statement, 17, "2023-05");
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception
	{
		SessionManager session = signedIn();
		MemberAuthScreen member = Robolectric.buildActivity(MemberAuthScreen.class).setup().get();
		// The DOB is one day off the 1980-05-25 that authenticates, so the form passes its local
		// checks and only the server refuses it.
		submit(member, SSN, NRC, "1980-05-26");
		// no second request while one runs; the button comes back for a retry
		assertFalse(member.findViewById(R.id.confirmButton).isEnabled());
		awaitStatus(member, "Failed to authenicate your account, invalid credentials.");
		assertTrue(member.findViewById(R.id.confirmButton).isEnabled());
		EmployerAuthScreen employer = Robolectric.buildActivity(EmployerAuthScreen.class).setup().get();
		// 1000999 has the form of an account number but is not ACCNO, so this refusal also comes
		// from the server.
		type(employer, R.id.txtAccNo, "1000999");
		employer.findViewById(R.id.confirmButton).performClick();
		assertFalse(employer.findViewById(R.id.confirmButton).isEnabled());
		awaitStatus(employer, "Failed to authenicate your account, invalid Account Number or Mobile Number.");
		assertTrue(employer.findViewById(R.id.confirmButton).isEnabled());
		// A refused attempt must leave neither authenticated flag set.
		assertFalse(session.isAuthenticatedMember() || session.isAuthenticatedEmployer());
	}

	/**
	 * Each submit breaks one field: a letter inside the SSN, dashes instead of slashes in the NRC,
	 * a written-out DOB, a letter inside the account number. The same screen is reused, and each
	 * message must replace the one before it.
	 */
	@Test
	public void invalidIdentifiersAreStoppedBeforeAnyCall() throws Exception
	{
		signedIn();
		MemberAuthScreen member = Robolectric.buildActivity(MemberAuthScreen.class).setup().get();
		submit(member, "12345x789", NRC, "1980-05-25");
		assertStopped(member, "Invalid SSN.");
		submit(member, SSN, "234567-10-1", "1980-05-25");
		assertStopped(member, "Invalid NRC.");
		submit(member, SSN, NRC, "25 May 1980");
		assertStopped(member, "Invalid DOB.");
		EmployerAuthScreen employer = Robolectric.buildActivity(EmployerAuthScreen.class).setup().get();
		type(employer, R.id.txtAccNo, "10001x3");
		employer.findViewById(R.id.confirmButton).performClick();
		assertStopped(employer, "Invalid Account Number or Mobile Number.");
	}

	@Test
	public void aListTheServerDoesNotHaveIsReportedAsEmpty() throws Exception
	{
		// A member whose data has no beneficiaries list; the screen must report it as empty, with
		// no retry button and no list.
		member("987654321", "345678/11/1", "1975-12-03");
		Activity screen = row(MemberActivity.class, R.id.member_beneficiaries_wrapper);
		awaitStatus(screen, "You have no beneficiaries");
		assertEquals(View.GONE, screen.findViewById(R.id.tryAgainButton).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.listLayout).getVisibility());
	}

	/** A registered phone with its PIN set, signed in. */
	private static SessionManager signedIn() throws Exception
	{
		SessionManager session = TestSupport.registeredPhone(TestSupport.newMsisdn(), "1357");
		session.setLoginSession();
		return session;
	}

	/** The home screen, created only: its tiles are wired in onCreate; its onResume registers for push, left out here. */
	private static MainActivity dashboard()
	{
		return Robolectric.buildActivity(MainActivity.class).create().get();
	}

	/** Signed in, then authenticated as the member through the app's model, the session stored as MemberAuthScreen stores it. */
	private static void member(String ssn, String nrc, String dob) throws Exception
	{
		SessionManager session = signedIn();
		// authMember returns the server's reply directly, so the session is stored before any
		// screen is built.
		store(session, new ContributionsModel().authMember(session.getMSISDN(), ssn, nrc, dob));
	}

	/**
	 * Same as member, for an employer identified only by the account number.
	 */
	private static void employer(String accno) throws Exception
	{
		SessionManager session = signedIn();
		store(session, new ContributionsModel().authEmployer(session.getMSISDN(), accno));
	}

	/**
	 * Fails unless responsecode is 1, then parses the mobilesession object with Gson into
	 * MobileSession and saves it as the session the menu screens then run under.
	 */
	private static void store(SessionManager session, JSONObject response) throws Exception
	{
		assertEquals(1, response.getInt("responsecode"));
		session.setMobileSession(new Gson().fromJson(response.getJSONObject("mobilesession").toString(), MobileSession.class));
	}

	/**
	 * Builds and fully sets up whichever activity the Intent names, handing it the Intent so its
	 * extras reach the screen. The cast is unchecked, so a wrong expected type shows up only as a
	 * ClassCastException at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception
	{
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Taps a row of the member or employer menu and opens the screen it starts. */
	private static Activity row(Class<? extends Activity> menu, int rowId) throws Exception
	{
		Activity screen = Robolectric.buildActivity(menu).setup().get();
		screen.findViewById(rowId).performClick();
		return open(nextStarted(screen));
	}

	/** Each "label" + "value" pair shows as a row of info_details_layout. */
	private static void assertDetails(Activity screen, String... rows)
	{
		ViewGroup details = (ViewGroup) screen.findViewById(R.id.info_details_layout);
		// Details arrive after a background call, so wait until at least one row has been added.
		await(() -> details.getChildCount() > 0);
		// Spaces and newlines are removed here and from each expected row, so label and value
		// compare as one run. For example, "Account No" + "1000123" matches "AccountNo1000123"
		// however the row lays them out.
		String shown = shadowOf(details).innerText().replace(" ", "").replace("\n", "");
		for(String row : rows)
		{
			assertTrue(row + " in " + shown, shown.contains(row.replace(" ", "")));
		}
	}

	/** After the first page, the list is scrolled to its end through the scroll listener the screen set; the last row then shows. */
	private static void assertSecondPage(Activity screen, int listId, int total, String lastRow)
	{
		ListView list = (ListView) screen.findViewById(listId);
		await(() -> list.getAdapter() != null);
		// Calling the screen's own listener takes the place of a real scroll gesture.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int shown = list.getAdapter().getCount();
		// The arguments are first visible row, visible count and total. With first = shown - 1 and
		// one row visible, the last row is at the bottom, which is the end-of-list case; for
		// example shown 10 gives (9, 1, 10).
		scroll.onScroll(list, shown - 1, 1, shown);
		// Wait both for the full count and for the progress bar to hide, so a fetch still running
		// is not taken as finished.
		await(() -> list.getAdapter().getCount() == total && screen.findViewById(R.id.fetchProgressBar).getVisibility() == View.GONE);
		// The expected last row must sit at index total - 1, showing the second page was appended
		// after the first.
		assertEquals(total - 1, shadowOf(list).findIndexOfItemContainingText(lastRow));
	}

	private static void type(Activity screen, int id, String text)
	{
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Types the DOB straight into txtDOB, skipping the date picker, so malformed dates can reach
	 * the screen's own check.
	 */
	private static void submit(MemberAuthScreen screen, String ssn, String nrc, String dob)
	{
		type(screen, R.id.txtSSN, ssn);
		type(screen, R.id.txtNRC, nrc);
		type(screen, R.id.txtDOB, dob);
		screen.findViewById(R.id.confirmButton).performClick();
	}

	/** The message shows at once and no request started: onPreExecute would show the preloader and hide the status. */
	private static void assertStopped(Activity screen, String message)
	{
		assertEquals(message, ((TextView) screen.findViewById(R.id.activityStatus)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activityStatus).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.fetchProgressBar).getVisibility());
		// No activity was started either, so the refusal came before any authentication.
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}
}
