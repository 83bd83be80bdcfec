/*
 * Drives the claimant screens end to end under Robolectric against a server holding the accounts
 * described below. Each test signs in a fresh phone through phone, opens a scheme's screen from
 * MainActivity's tile, and then acts on the SSN list, the add form, the context menu or the claims
 * screen. Network replies arrive asynchronously, so assertions wait through TestSupport.await or
 * awaitRows before comparing. Category "1" selects LANLETIA and any other value selects ZNPF, in
 * both phone and tile.
 */
package com.lanletia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanletia.common.SessionManager;
import com.lanletia.network.BenefitsModel;
import com.lanletia.pojos.MobileSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The claimant screens (LANLETIA and ZNPF benefits) against the stand-in server (stubs/server/data.json): claimant 456789/10/1 holds LANLETIA
 * SSNs 301234567 (three claims) and 301234568 (none) and ZNPF SSN 401234567 (two claims);
 * 301234569 and 401234568 belong to claimant 567890/10/1.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimantJobsTest
{
	/**
	 * The claimant who owns 301234567, 301234568 and 401234567. 567890/10/1 owns the others.
	 */
	private static final String NRC = "456789/10/1";

	/** A signed-in phone; with an SSN, its claimant also authenticated in the scheme through the app's BenefitsModel. */
	private static void phone(String category, String ssn) throws Exception
	{
		// Each call takes a new number from TestSupport, so tests do not share a phone's session.
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = TestSupport.registeredPhone(msisdn, "1234");
		if(ssn != null)
		{
			BenefitsModel model = new BenefitsModel();
			// The reply's mobilesession is stored so that the tile later opens the accounts list
			// rather than the sign-in form.
			JSONObject reply = category.equals("1") ? model.authLANLETIAClaimant(msisdn, NRC, ssn) : model.authZNPFClaimant(msisdn, NRC, ssn);
			session.setMobileSession(new Gson().fromJson(reply.getJSONObject("mobilesession").toString(), MobileSession.class));
		}
	}

	/** Taps MainActivity's benefits tile of the scheme and builds the screen it opens. */
	private static Activity tile(String category) throws Exception
	{
		// setup takes MainActivity through create, start and resume, so its tiles are ready to
		// click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(category.equals("1") ? R.id.benefits_lanletia : R.id.benefits_znpf).performClick();
		// The click only records the intent, and open then builds the screen that the intent
		// names.
		return open(shadowOf(main).getNextStartedActivity());
	}

	private static Activity open(Intent intent) throws Exception
	{
		// The class comes from the intent's component, so the screen built is whichever one the
		// app chose to start.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The SSN rows the accounts list shows. */
	private static List<String> rows(Activity screen)
	{
		ListView list = (ListView) screen.findViewById(R.id.list_accounts);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yet gives an empty list rather than failing.
		for(int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.listitemtxt)).getText().toString());
		}
		return rows;
	}

	private static void awaitRows(Activity screen, String... ssns)
	{
		// Waits until the list shows exactly these SSNs in this order; no SSNs means waiting for
		// an empty list.
		TestSupport.await(() -> rows(screen).equals(Arrays.asList(ssns)));
	}

	/** Taps an accounts row and picks the action from the context menu that the tap opens. */
	private static void rowAction(Activity screen, int row, String action)
	{
		ListView list = (ListView) screen.findViewById(R.id.list_accounts);
		// The row index is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		// The tap is expected to have opened a dialog, which becomes the latest one and holds the
		// menu.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for(int i = 0; i < items.getCount(); i++)
		{
			if(items.getItem(i).toString().equals(action))
			{
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		// Reached only when no menu item's text equals the action.
		throw new AssertionError("no " + action + " in the context menu");
	}

	private static Activity accounts(String category, String ssn) throws Exception
	{
		phone(category, ssn);
		Activity screen = tile(category);
		// A newly signed-in claimant is expected to show just the one SSN used to sign in.
		awaitRows(screen, ssn);
		return screen;
	}

	private static void addSsn(Activity screen, String ssn)
	{
		// The menu item opens the form, which becomes the latest dialog.
		shadowOf(screen).clickMenuItem(R.id.action_addssn);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.ssn)).setText(ssn);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Activity signIn(String category, String nrc, String ssn) throws Exception
	{
		// No SSN is given, so the session has no claimant and the tile opens the sign-in screen.
		phone(category, null);
		Activity auth = tile(category);
		((EditText) auth.findViewById(R.id.txtNRC)).setText(nrc);
		((EditText) auth.findViewById(R.id.txtSSN)).setText(ssn);
		auth.findViewById(R.id.confirmButton).performClick();
		return auth;
	}

	private static void signsIn(String category, String ssn, String title) throws Exception
	{
		Activity auth = signIn(category, NRC, ssn);
		// On success the sign-in screen starts the accounts screen and finishes itself, as the
		// next line checks.
		Activity screen = open(TestSupport.nextStarted(auth));
		assertTrue(auth.isFinishing());
		assertEquals(title, screen.getActionBar().getTitle());
		awaitRows(screen, ssn);
	}

	@Test
	public void signsInForLanletia() throws Exception
	{
		signsIn("1", "301234567", "LANLETIA Claim Accounts");
	}

	@Test
	public void signsInForZnpf() throws Exception
	{
		signsIn("2", "401234567", "ZNPF Claim Accounts");
	}

	@Test
	public void tileOfASignedInClaimantListsTheSsns() throws Exception
	{
		phone("2", "401234567");
		Activity screen = tile("2");
		assertEquals(ClaimantAccountsActivity.class, screen.getClass());
		awaitRows(screen, "401234567");
	}

	@Test
	public void refreshReloadsTheListFromTheServer() throws Exception
	{
		Activity screen = accounts("1", "301234567");
		// A manager built on the screen's context reads the same stored MSISDN that the app uses.
		SessionManager session = new SessionManager(screen);
		// The SSN is added on the server directly, so only the refresh makes it appear.
		new BenefitsModel().addNAPSASSNAccount(session.getMSISDN(), NRC, "301234568");
		shadowOf(screen).clickMenuItem(R.id.action_refresh_ssn_list);
		awaitRows(screen, "301234567", "301234568");
	}

	@Test
	public void addsAnSsn() throws Exception
	{
		Activity screen = accounts("1", "301234567");
		addSsn(screen, "301234568");
		awaitRows(screen, "301234567", "301234568");
	}

	@Test
	public void addingAListedSsnSaysItExists() throws Exception
	{
		Activity screen = accounts("1", "301234567");
		addSsn(screen, "301234567");
		// The list keeps its single row, because the duplicate is refused.
		TestSupport.awaitStatus(screen, "SSN already exists");
		assertEquals(Arrays.asList("301234567"), rows(screen));
	}

	@Test
	public void addingAnotherClaimantsSsnSaysInvalid() throws Exception
	{
		Activity screen = accounts("2", "401234567");
		// 401234568 belongs to claimant 567890/10/1, so adding it here is refused.
		addSsn(screen, "401234568");
		TestSupport.awaitStatus(screen, "Invalid SSN");
		assertEquals(Arrays.asList("401234567"), rows(screen));
	}

	@Test
	public void removesAnSsnAfterConfirming() throws Exception
	{
		Activity screen = accounts("2", "401234567");
		rowAction(screen, 0, "Remove account");
		// Removal waits for this confirmation, after which the list is expected to be empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitRows(screen);
	}

	@Test
	public void showsTheClaimsOfAnSsn() throws Exception
	{
		Activity screen = accounts("2", "401234567");
		rowAction(screen, 0, "View account");
		Activity claims = open(TestSupport.nextStarted(screen));
		ListView list = (ListView) claims.findViewById(R.id.list_statement);
		TestSupport.await(() -> list.getAdapter() != null);
		// 401234567 holds two claims, and the first is expected to be a lump sum.
		assertEquals(2, list.getAdapter().getCount());
		TextView type = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.claimtype);
		assertEquals("LUMP SUM", type.getText().toString());
	}

	@Test
	public void anSsnWithoutClaimsSaysNoClaims() throws Exception
	{
		// 301234568 has no claims, so the claims screen shows a message instead of rows.
		Activity screen = accounts("1", "301234568");
		rowAction(screen, 0, "View account");
		Activity claims = open(TestSupport.nextStarted(screen));
		TestSupport.awaitStatus(claims, "No claims found");
	}

	@Test
	public void wrongNrcOrSsnIsRefused() throws Exception
	{
		// The NRC belongs to another claimant, so it does not match 301234567.
		Activity auth = signIn("1", "567890/10/1", "301234567");
		// The button is disabled while the request runs and enabled again once the reply arrives.
		assertFalse(auth.findViewById(R.id.confirmButton).isEnabled());
		TextView status = (TextView) auth.findViewById(R.id.activityStatus);
		TestSupport.await(() -> status.getVisibility() == View.VISIBLE);
		assertTrue(auth.findViewById(R.id.confirmButton).isEnabled());
		assertEquals("Failed to authenicate your account, invalid credentials.", status.getText().toString());
		((EditText) auth.findViewById(R.id.txtNRC)).setText(NRC);
		((EditText) auth.findViewById(R.id.txtSSN)).setText("401234567");
		auth.findViewById(R.id.confirmButton).performClick();
		TestSupport.await(() -> status.getVisibility() == View.VISIBLE);
		assertEquals("Failed to authenicate your account, invalid credentials.", status.getText().toString());
		// Neither failed attempt starts another screen.
		assertEquals(null, shadowOf(auth).getNextStartedActivity());
	}
}
