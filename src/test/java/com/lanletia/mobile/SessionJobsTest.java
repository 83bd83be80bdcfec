/*
 * Drives the app's screens under Robolectric against the running server, one test per flow:
 * start-up routing, number verification by SMS code, session creation, PIN setup, sign-in, reset
 * and change, the home tiles, logout and push registration. Each test takes a fresh number from
 * TestSupport, because the server keeps sessions by number. It then seeds the cached
 * SessionManager, often through registeredPhone, to the state the flow starts from. It builds each
 * screen from the Intent the previous screen started, and checks the next started activity, the
 * activityStatus text, and both the cached and the server copy of the session. Steps that do
 * background work are waited for with nextStarted or awaitStatus. Steps checked with a bare
 * getNextStartedActivity must start their next screen during the click itself.
 */
package com.lanletia.mobile;

import static com.lanletia.mobile.TestSupport.await;
import static com.lanletia.mobile.TestSupport.awaitStatus;
import static com.lanletia.mobile.TestSupport.nextStarted;
import static com.lanletia.mobile.TestSupport.registeredPhone;
import static com.lanletia.mobile.TestSupport.serverSecurity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ContributionsModel;
import com.lanletia.pojos.MobileSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** First start to the home screen, through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest
{
	/** stubs/server/data.json seeds this session as blocked (status 3). */
	private static final String BLOCKED_MSISDN = "260970000003";
	/**
	 * The exact status text StartUpScreen must show for a blocked session; awaitStatus compares it
	 * with equals, so any change of wording in the app fails the test.
	 */
	private static final String SUSPENDED = "Sorry access to this service has been temporarily suspended. Please visit your nearest LANLETIA office for assistance.";

	/**
	 * Screens and tests share the app's stored session through this context, so a fresh
	 * SessionManager(app) is how the tests read back what a screen wrote.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startUpRoutesByTheCachedAndTheServerSession() throws Exception
	{
		// The cache starts empty and each step adds one piece of state: nothing cached gives
		// number setup, a verified number gives session creation, a server session without a PIN
		// gives PIN setup, and one with PIN 2468 gives sign in.
		SessionManager session = new SessionManager(app);
		assertEquals(MSISDNSetupScreen.class.getName(), startUpGoesTo());
		session.setIsVerifiedMSISDN(1);
		assertEquals(MSISDNSessionCreationScreen.class.getName(), startUpGoesTo());
		// registeredPhone swaps in a new number that has a server session, keeping the verified
		// flag set above.
		registeredPhone(TestSupport.newMsisdn(), null);
		assertEquals(PinSetupScreen.class.getName(), startUpGoesTo());
		registeredPhone(TestSupport.newMsisdn(), "2468");
		assertEquals(SignInScreen.class.getName(), startUpGoesTo());

		// Built directly instead of through startUpGoesTo because no next screen is expected here,
		// and nextStarted would wait its full 20 s and fail.
		session.setMSISDN(BLOCKED_MSISDN);
		StartUpScreen screen = Robolectric.buildActivity(StartUpScreen.class).setup().get();
		awaitStatus(screen, SUSPENDED);
		// A blocked session gets no retry button, unlike the no-connection case in
		// StartUpScreenTest.
		assertEquals(View.GONE, screen.findViewById(R.id.tryAgainButton).getVisibility());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void phoneNumberIsVerifiedWithTheCodeSentBySms() throws Exception
	{
		// newNumber has no country code; the setup screen must put 260 in front, so "900123456" is
		// expected to arrive as "260900123456".
		String number = TestSupport.newNumber();
		MSISDNSetupScreen setup = Robolectric.buildActivity(MSISDNSetupScreen.class).setup().get();
		type(setup, R.id.txtMSISDN, number);
		setup.findViewById(R.id.nextButton).performClick();
		Intent next = shadowOf(setup).getNextStartedActivity();
		assertEquals("260" + number, next.getStringExtra("msisdn"));

		MSISDNSetupWaitingScreen waiting = Robolectric.buildActivity(MSISDNSetupWaitingScreen.class, next).setup().get();
		// The code request runs in the background, so the test waits for this status before typing
		// anything.
		awaitStatus(waiting, "Please wait for verification SMS.");
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.activityForm).getVisibility());
		// The number is new, so the last SMS to it in the server log can only be the code sent for
		// this screen.
		String code = TestSupport.lastSms("260" + number);

		// The code plus "X" never equals the code, so this is a wrong-code try; it must be refused
		// during the click, with a status and no next screen.
		type(waiting, R.id.txtVerificationCode, code + "X");
		waiting.findViewById(R.id.confirmButton).performClick();
		assertEquals("Verification failed wrong code.", status(waiting));
		assertNull(shadowOf(waiting).getNextStartedActivity());

		// the SMS, as LANLETIAMobileService hands it on
		app.sendBroadcast(new Intent("com.lanletia.mobile.INCOMING_SMS").putExtra("sender", "LANLETIA").putExtra("body", code));
		// The broadcast alone, with no typing or button press, must take the screen on; the full
		// number with 260 and the verified flag must then be stored.
		assertEquals(MSISDNSessionCreationScreen.class.getName(), nextStarted(waiting).getComponent().getClassName());
		assertTrue(new SessionManager(app).checkIfMSISDNVerified());
		assertEquals("260" + number, new SessionManager(app).getMSISDN());
	}

	@Test
	public void anExitIntentClosesTheCodeScreenBeforeACodeIsMade()
	{
		Intent exit = new Intent(app, MSISDNSetupWaitingScreen.class).putExtra("EXIT", true).putExtra("msisdn", TestSupport.newMsisdn());
		// Only create() runs, because the screen is expected to finish at once; a null
		// verification code afterwards shows that none was made or stored.
		MSISDNSetupWaitingScreen waiting = Robolectric.buildActivity(MSISDNSetupWaitingScreen.class, exit).create().get();
		assertTrue(waiting.isFinishing());
		assertNull(new SessionManager(app).checkVerificationCode());
	}

	@Test
	public void sessionIsCreatedForTheVerifiedNumber() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = new SessionManager(app);
		// A verified number with no server session, which is the state that routes start-up to
		// this screen.
		session.setMSISDN(msisdn);
		session.setIsVerifiedMSISDN(1);

		MSISDNSessionCreationScreen screen = Robolectric.buildActivity(MSISDNSessionCreationScreen.class).setup().get();
		// The server's new session is in PIN setup mode, and that flag must reach both the cache
		// and the server's security block (ispinsetupmode 1).
		assertEquals(PinSetupScreen.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(session.checkIfSessionIsCreated());
		assertTrue(session.checkIfPINSetupMode());
		assertEquals(1, serverSecurity(msisdn).getInt("ispinsetupmode"));
	}

	@Test
	public void pinIsSetUp() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = registeredPhone(msisdn, null);

		PinSetupScreen screen = Robolectric.buildActivity(PinSetupScreen.class).setup().get();
		// Four matching digits, a length that is accepted; the server must then leave setup mode
		// (0).
		submitPins(screen, "2468", "2468");
		assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(session.checkIfValidPIN("2468"));
		assertEquals(0, serverSecurity(msisdn).getInt("ispinsetupmode"));
		// Compared with the server's stored value, not with "2468", so the check holds whatever
		// form the server keeps the PIN in.
		assertEquals(serverSecurity(msisdn).getString("pin"), session.getMobileSessionSecurity().getPin());
	}

	@Test
	public void signInTakesOnlyThePin() throws Exception
	{
		registeredPhone(TestSupport.newMsisdn(), "2468");

		SignInScreen screen = Robolectric.buildActivity(SignInScreen.class).setup().get();
		// 1357 differs from the registered 2468; the refusal is checked without waiting, so it
		// must happen during the click.
		type(screen, R.id.txtPIN, "1357");
		screen.findViewById(R.id.confirmButton).performClick();
		assertEquals("Sign in failed wrong PIN.", status(screen));
		assertNull(shadowOf(screen).getNextStartedActivity());

		type(screen, R.id.txtPIN, "2468");
		screen.findViewById(R.id.confirmButton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPinIsResetWithTheEmployerAccountNoAndTheSmsCode() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = registeredPhone(msisdn, "2468");
		// the employer account number becomes a reset id once the employer has signed in (stubs/server/data.json)
		MobileSession withEmployer = new Gson().fromJson(new ContributionsModel().authEmployer(msisdn, "1000123").getJSONObject("mobilesession").toString(), MobileSession.class);
		session.setMobileSession(withEmployer);

		SignInScreen signIn = Robolectric.buildActivity(SignInScreen.class).setup().get();
		signIn.findViewById(R.id.resetButton).performClick();
		// Each screen is built from the Intent its predecessor started, so the extras arrive as
		// the app passes them.
		PINResetScreen reset = Robolectric.buildActivity(PINResetScreen.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
		type(reset, R.id.txtResetID, "1000123");
		reset.findViewById(R.id.confirmButton).performClick();

		PINResetWaitingScreen waiting = Robolectric.buildActivity(PINResetWaitingScreen.class, shadowOf(reset).getNextStartedActivity()).setup().get();
		awaitStatus(waiting, "Please wait for verification SMS.");
		// The reset code is read from the server's log, as in number verification.
		type(waiting, R.id.txtVerificationCode, TestSupport.lastSms(msisdn));
		waiting.findViewById(R.id.confirmButton).performClick();

		PinSetupScreen setup = Robolectric.buildActivity(PinSetupScreen.class, shadowOf(waiting).getNextStartedActivity()).setup().get();
		submitPins(setup, "8642", "8642");
		// The new PIN 8642 must replace 2468 both in the cache and on the server.
		assertEquals(MainActivity.class.getName(), nextStarted(setup).getComponent().getClassName());
		assertTrue(session.checkIfValidPIN("8642"));
		assertEquals(serverSecurity(msisdn).getString("pin"), session.getMobileSessionSecurity().getPin());
	}

	@Test
	public void pinIsChangedFromTheMenu() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = registeredPhone(msisdn, "2468");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// PinChangeScreen is reached through MainActivity's menu, and its Intent is taken without
		// waiting.
		shadowOf(main).clickMenuItem(R.id.action_pinchange);
		PinChangeScreen change = Robolectric.buildActivity(PinChangeScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(change, R.id.txtCurrentPIN, "2468");
		submitPins(change, "1357", "1357");
		// A changed PIN sends the user back to sign in, not to the home screen.
		assertEquals(SignInScreen.class.getName(), nextStarted(change).getComponent().getClassName());
		assertTrue(session.checkIfValidPIN("1357"));
		assertEquals(serverSecurity(msisdn).getString("pin"), session.getMobileSessionSecurity().getPin());
	}

	@Test
	public void homeTilesLogoutAndPushRegistration() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		SessionManager session = registeredPhone(msisdn, "2468");

		// onResume registers with the GCM stand-in, which hands the new id to GCMIntentService
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Robolectric only records started services, so the test builds GCMIntentService itself
		// and hands it the registration Intent that GCMRegistrar.register started.
		Intent registration = shadowOf(main).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		String regid = GCMRegistrar.getRegistrationId(app);
		// The server must hold the id that register stored, with gcm status 1, and the app must
		// mark the id as registered on the server.
		assertEquals(regid, serverSecurity(msisdn).getJSONObject("gcm").getString("registrationid"));
		assertEquals(1, serverSecurity(msisdn).getJSONObject("gcm").getInt("status"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// on the next resume the app registers the known id itself and caches the session's gcm status
		controller.pause().resume();
		// The second registration runs in the background, so the cached gcm flag is awaited.
		await(session::checkIfGCMRegisteredOnLANLETIAServer);

		assertEquals(MemberAuthScreen.class.getName(), tileOpens(main, R.id.contr_member));
		assertEquals(EmployerAuthScreen.class.getName(), tileOpens(main, R.id.contr_employer));
		// Both benefits tiles open ClaimantAuthScreen; only the claim category cached before the
		// start ("1" or "2") tells the two apart.
		assertEquals(ClaimantAuthScreen.class.getName(), tileOpens(main, R.id.benefits_lanletia));
		assertEquals("1", session.getClaimCategory());
		assertEquals(ClaimantAuthScreen.class.getName(), tileOpens(main, R.id.benefits_znpf));
		assertEquals("2", session.getClaimCategory());

		shadowOf(main).clickMenuItem(R.id.action_logout);
		assertEquals(SignInScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Logout starts sign in during the menu click and finishes the home screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushRegistrationThatTheServerRefusesIsNotMarkedDone()
	{
		// a number that has no session on the server: gcmapi/register refuses it
		new SessionManager(app).setMSISDN(TestSupport.newMsisdn());
		// An id with no session behind its number; the server refuses it, so the on-server flag
		// must stay at its default, false.
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1");
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pinRulesRefuseABadNewPinAndAWrongCurrentPin() throws Exception
	{
		String msisdn = TestSupport.newMsisdn();
		registeredPhone(msisdn, "2468");
		// Kept to prove at the end that none of the refused attempts changed the server's PIN.
		String pin = serverSecurity(msisdn).getString("pin");

		PinSetupScreen setup = Robolectric.buildActivity(PinSetupScreen.class).setup().get();
		// Two digits is refused for length, whereas four digits are accepted in pinIsSetUp.
		submitPins(setup, "12", "12");
		assertEquals("PINs length is out of range.", status(setup));
		// Same length but different digits, so only the match check can refuse it.
		submitPins(setup, "1357", "1375");
		assertEquals("PINs don't match.", status(setup));
		assertNull(shadowOf(setup).getNextStartedActivity());

		PinChangeScreen change = Robolectric.buildActivity(PinChangeScreen.class).setup().get();
		type(change, R.id.txtCurrentPIN, "1111");
		// 1111 is not the current 2468, so even a valid new PIN pair is refused.
		submitPins(change, "1357", "1357");
		assertEquals("Wrong current PIN.", status(change));
		assertNull(shadowOf(change).getNextStartedActivity());
		assertEquals(pin, serverSecurity(msisdn).getString("pin"));
	}

	@Test
	public void resetIdThatMatchesNothingIsRefused() throws Exception
	{
		registeredPhone(TestSupport.newMsisdn(), "2468");

		PINResetScreen reset = Robolectric.buildActivity(PINResetScreen.class).setup().get();
		// No employer has signed in for this session, so 1000123 matches no reset id.
		type(reset, R.id.txtResetID, "1000123");
		reset.findViewById(R.id.confirmButton).performClick();
		assertEquals("You have entered an invalid number", status(reset));
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void emptyPhoneNumberIsRefused()
	{
		MSISDNSetupScreen setup = Robolectric.buildActivity(MSISDNSetupScreen.class).setup().get();
		// A single space must count as blank, so whitespace alone never reaches the server.
		type(setup, R.id.txtMSISDN, " ");
		setup.findViewById(R.id.nextButton).performClick();
		assertEquals("Mobile number can not be blank.", status(setup));
		assertNull(shadowOf(setup).getNextStartedActivity());
	}

	/** Starts StartUpScreen and gives the class of the screen it forwards to. */
	private String startUpGoesTo()
	{
		StartUpScreen screen = Robolectric.buildActivity(StartUpScreen.class).setup().get();
		// nextStarted waits, because start-up may need the server before it forwards; the screen
		// must then finish.
		String next = nextStarted(screen).getComponent().getClassName();
		assertTrue(screen.isFinishing());
		return next;
	}

	private String tileOpens(MainActivity main, int tile)
	{
		// The started screen is read without waiting, so a tile must start its screen during the
		// click.
		main.findViewById(tile).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/** Types the new PIN and its repeat, then presses the screen's confirm button. */
	private static void submitPins(Activity screen, String pin, String repeat)
	{
		type(screen, R.id.txtPIN, pin);
		type(screen, R.id.txtRepeatPIN, repeat);
		// Serves both PinSetupScreen and PinChangeScreen, which share the txtPIN, txtRepeatPIN and
		// confirmButton ids.
		screen.findViewById(R.id.confirmButton).performClick();
	}

	private static void type(Activity screen, int field, String text)
	{
		((TextView) screen.findViewById(field)).setText(text);
	}

	private static String status(Activity screen)
	{
		// Every screen tested here shows its messages in activityStatus.
		return ((TextView) screen.findViewById(R.id.activityStatus)).getText().toString();
	}
}
