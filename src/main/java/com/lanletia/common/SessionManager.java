/*
 * Persists the app's login, verification, location and cached-session state in one private
 * SharedPreferences file and reads it back as typed values. Simple flags are stored as ints where
 * 1 means set, plain values as strings, and the app config, geo config and mobile session as JSON
 * text that Gson turns into a new object on every read. The session methods work
 * read-modify-write: they deserialize the stored MobileSession, change its Security part and
 * serialize the whole object back. A session must therefore be stored with setMobileSession before
 * any PIN or security update. Every setter commits at once, so separate instances over the same
 * file see each other's writes.
 */
package com.lanletia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.lanletia.pojos.MobileSession;
import com.lanletia.pojos.Security;

import java.util.ArrayList;

/**
 * One instance keeps a single Editor for its lifetime, and every setter puts its key and commits
 * straight away, so no call leaves changes waiting for a later commit.
 */
public class SessionManager {
	
	// Shared Preferences reference
	SharedPreferences pref;
	
	// Editor reference for Shared preferences
	SharedPreferences.Editor editor;
	
	// Context
	Context _context;
	
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	// Sharedpref file name
	private static final String PREF_NAME = "AndroidLANLETIAPref";	
	/**
	 * These key strings, like the file name above, are the names already on disk; renaming one
	 * makes values saved earlier unreachable, and the getters then fall back to their defaults.
	 */
	private static final String KEY_APP_CONFIG = "appconfiguration";
	private static final String KEY_GEO_CONFIG = "geoconfiguration";
	private static final String KEY_MOBILE_SESSION = "mobilesession";
	
	// App version
	private static final String APP_VERSION = "appVersion";
	
	// Location coordinates
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_GEO_ADDRESS = "geoaddress";
	private static final String KEY_GEO_LOCATIONS = "geolocations";
	
	private static final String KEY_CACHE_TIMESTAMP = "cachetimestamp";
	
	// MSISDN (make variable public to access from outside)
	public static final String KEY_MSISDN = "msisdn";
	
	// Member Firstname & Lastname (make variable public to access from outside)
	public static final String KEY_FIRSTNAME = "firstname";
	public static final String KEY_LASTNAME = "lastname";
	
	// MSISDN Verification Code
	public static final String KEY_VCODE = "vcode";
	
	// MSISDN Verified
	private static final String IS_VERIFIED_MSISDN = "isverifiedmsisdn";
	
	// Is Created Session
	private static final String IS_CREATED_SESSION = "iscreatedsession";
	
	// GCM Registration ID
	private static final String GCM_REGISTRATION_ID = "gcmregistrationid";
	
	// GCM Registered
	private static final String IS_GCM_REGISTERED = "isgcmregistered";
	
	// GCM Registered on LANLETIA Server
	private static final String IS_GCM_LANLETIA_REGISTERED = "isgcmnapsaregistered";
	
	// User Login Session
	private static final String IS_LOGIN = "isloggedin";
	
	// Claim Category
	private static final String CLAIM_CATEGORY = "claimcategory";
	
	// Feedback Category
	private static final String FEEDBACK_CATEGORY = "feedbackcategory";
	
	// Constructor
	public SessionManager(Context context){
		this._context = context;
		// Every SessionManager built over this file name shares the same stored data, whichever
		// Context created it.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// The editor is made once and reused by all setters; commit() writes synchronously, and
		// its boolean result is not checked anywhere here.
		editor = pref.edit();
	}
	
	/**
	 * Cache App Config to Shared Preferences
	 * */
	public void setAppConfig(String appconfig){		
		// Put app config into shared pref
		editor.putString(KEY_APP_CONFIG, appconfig);		
		// Commit changes
		editor.commit();	
		Log.v("LANLETIA Mobile Logger","Setting App Config Info ( " + appconfig + " )");
	}
	
	/**
	 * Get App Config from Shared Preferences
	 * */
	public AppConfig getAppConfig(){
		try {
		String appconfig = pref.getString(KEY_APP_CONFIG, null);
		// Gson returns null for a null string, so before setAppConfig has run this yields null
		// rather than throwing; only unparsable JSON reaches the catch.
		AppConfig p = new Gson().fromJson(appconfig, AppConfig.class);			
		return p;
		}catch (Exception e){
			// The parse exception is replaced, not chained, so callers see only this message and
			// not the JSON error.
			throw new RuntimeException("Failed to get App Config");			
		}
	}
	
	/**
	 * Get Geo Config from Shared Preferences
	 * */
	public GeoConfig getGeoConfig(){
		try {
		String geoconfig = pref.getString(KEY_GEO_CONFIG, null);
		// Same contract as getAppConfig: null when nothing is cached, RuntimeException when the
		// stored text is not valid JSON for GeoConfig.
		GeoConfig p = new Gson().fromJson(geoconfig, GeoConfig.class);			
		return p;
		}catch (Exception e){			
			throw new RuntimeException("Failed to get App Config");			
		}
	}
	
	/**
	 * Cache Geo Config to Shared Preferences
	 * */
	public void setGeoConfig(String geoconfig){		
		// Put geo config into shared pref
		editor.putString(KEY_GEO_CONFIG, geoconfig);		
		// Commit changes
		editor.commit();	
		Log.v("LANLETIA Mobile Logger","Setting App Config Info ( " + geoconfig + " )");
	}
	
	/**
	 * Cache Mobile Session to Shared Preferences
	 * */
	public void setMobileSession(MobileSession mobilesession){		
		// Put mobile session into shared pref
		if (mobilesession == null){
			// A null session is ignored rather than written, so this method cannot clear the
			// cached session; the previous value stays in place.
			return;
		}
		// The whole MobileSession, including its Security part, is serialized into one string
		// under one key, so every partial update must rewrite all of it.
		String msession = new Gson().toJson(mobilesession);
		editor.putString(KEY_MOBILE_SESSION, msession);	
		
		// Commit changes
		editor.commit();	
		
	}
	
	/**
	 * Store Security in the cached Mobile Session
	 * */
	public void setMobileSessionSecurity(Security security){		
		// Get mobilesession
		MobileSession mobilesession = this.getMobileSession();
		// Set Security object
		mobilesession.setSecurity(security);
		
		// Put mobile session into shared pref
		String msession = new Gson().toJson(mobilesession);
		// Writes the whole session back with only Security replaced. This needs a session already
		// cached: with none, getMobileSession returned null and the setSecurity call above has
		// already thrown NullPointerException, so nothing is written.
		editor.putString(KEY_MOBILE_SESSION, msession);	
		// Commit changes
		editor.commit();	
		
	}
	
	/**
	 * Get MobileSession from Shared Preferences
	 * */
	public MobileSession getMobileSession(){
		try {
		String session = pref.getString(KEY_MOBILE_SESSION, null);
		// Each call deserializes a new object, so changes made to the returned session, or to
		// anything reached through it, are lost unless it is passed back to setMobileSession.
		MobileSession p = new Gson().fromJson(session, MobileSession.class);			
		return p;
		}catch (Exception e){			
			throw new RuntimeException("Failed to get Mobile Session");			
		}
	}
	
	
	/**
	 * Get Mobile Session Security
	 * */
	public Security getMobileSessionSecurity(){
		try {
			MobileSession mobilesession = this.getMobileSession();			
			// A missing session makes this throw NullPointerException, which the catch turns into
			// RuntimeException; the member, employer and claimant getters below return null or
			// false instead.
			Security security = mobilesession.getSecurity();
			return security;
		}catch (Exception e){			
			throw new RuntimeException("Mobile Session Security");			
		}
	}
	
	public void setAppVersion(int v){
		editor.putInt(APP_VERSION, v);
		// Commit changes
		editor.commit();
	}
	
	// Location Coordinates
	public void setLatitude(Double v){
		// Coordinates are kept as Double.toString text, so 15.4167 is stored as "15.4167" and
		// getLatitude parses it back; a null argument throws NullPointerException before anything
		// is written.
		editor.putString(KEY_LATITUDE, v.toString());
		// Commit changes
		editor.commit();
	}
	
	public void setLongitude(Double v){
		editor.putString(KEY_LONGITUDE, v.toString());
		// Commit changes
		editor.commit();
	}
	
	public void setGeoAddress(String v){
		editor.putString(KEY_GEO_ADDRESS, v);
		// Commit changes
		editor.commit();
	}
	
	public void setGeoLocations(String v){
		editor.putString(KEY_GEO_LOCATIONS, v);
		// Commit changes
		editor.commit();
	}
	
	public void setCacheTimeStamp(String v){
		editor.putString(KEY_CACHE_TIMESTAMP, v);
		// Commit changes
		editor.commit();
	}
	
	public double getLatitude(){		
		// With nothing stored, the default "0" parses to 0.0, so an unset position cannot be told
		// apart from a real 0.0 reading.
		return Double.valueOf(pref.getString(KEY_LATITUDE, "0"));		
	}
	
	public double getLongitude(){		
		// Same rule as getLatitude: 0.0 when no longitude has been stored.
		return Double.valueOf(pref.getString(KEY_LONGITUDE, "0"));		
	}
	
	public String getGeoAddress(){		
		return pref.getString(KEY_GEO_ADDRESS, null);		
	}
	
	public String getGeoLocations(){		
		return pref.getString(KEY_GEO_LOCATIONS, null);		
	}
	
	public String getCacheTimeStamp(){		
		// The timestamp is kept exactly as the caller's text; nothing here parses or compares it,
		// and null means none was saved.
		return pref.getString(KEY_CACHE_TIMESTAMP, null);		
	}
	
	// Verification Code
	public void setVerificationCode(String v){
		editor.putString(KEY_VCODE, v);
		// Commit changes
		editor.commit();
	}	
	
	// Is Verified MSISDN
	public void setIsVerifiedMSISDN(int v){
		// Any int is stored, but checkIfMSISDNVerified treats only 1 as verified.
		editor.putInt(IS_VERIFIED_MSISDN, v);
		// Commit changes
		editor.commit();
	}	
	
	// Is Created Session
	public void setSessionIsCreated(int v){
		// Only 1 makes checkIfSessionIsCreated return true; 0 or any other value reads as not
		// created.
		editor.putInt(IS_CREATED_SESSION, v);
		// Commit changes
		editor.commit();
	}
	
	// MSISDN
	public void setMSISDN(String msisdn){
		editor.putString(KEY_MSISDN, msisdn);	
		// Commit changes
		editor.commit();
	}
	
	// GCM Registration Status
	public void setGCMRegistrationStatus(int v){
		// Read back by checkIfGCMRegisteredOnGoogleServer, which accepts only 1.
		editor.putInt(IS_GCM_REGISTERED, v);	
		// Commit changes
		editor.commit();		
	}
	
	// GCM Status on LANLETIA Server
	public void setGCMRegisteredOnServer(int v){
		editor.putInt(IS_GCM_LANLETIA_REGISTERED, v);
		// Commit changes
		editor.commit();
	}
	
	
	// GCM Registration ID
	public void setGCMRegistrationID(String v){
		editor.putString(GCM_REGISTRATION_ID, v);
		// Commit changes
		editor.commit();
	}
	
	// User Login Session
	public void setLoginSession(){
		// Always stores 1, the only value checkIfLoggedIn accepts.
		editor.putInt(IS_LOGIN, 1);
		// Commit changes
		editor.commit();
	}
	
	// SET PIN
	public void setPIN(String pin){
		
		 // The PIN is hashed with AppConfigHelper.securityHash and the "md5" name, so only the
		 // hash enters the cached session; checkIfValidPIN must hash the same way for a match.
		 try {
		 
			// Get hashed pin
			String hashedpin = AppConfigHelper.securityHash(pin, "md5");
			 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();			
			
			// Security Object
			Security security = mobilesession.getSecurity();
			
			// Set PIN
			security.setPin(hashedpin);
			// The Security object came from this same session, so this call puts back the same
			// reference; the change is written out by setMobileSession below.
			mobilesession.setSecurity(security);
			
			// Cache it
			this.setMobileSession(mobilesession);
			
		} catch (Exception e) {
			// Any failure, including no cached session or a session without Security, ends here,
			// and nothing has been stored.
			throw new RuntimeException("Failed to get AppConfig(");
		}
		
	}
	
	// Claim Category
	public void setClaimCategory(String v){
		editor.putString(CLAIM_CATEGORY, v);
		editor.commit();
	}
	
	// Feedback Category
	public void setFeedbackCategory(String v){
		editor.putString(FEEDBACK_CATEGORY, v);
		editor.commit();
	}
	
	// APP Version
	public int getAppVersion(){
		// Integer.MIN_VALUE stands for a version never stored; any real version compared with it
		// differs, so callers can detect that setAppVersion has not run yet.
		return pref.getInt(APP_VERSION, Integer.MIN_VALUE);	
	}
	
	// MSISDN
	public String getMSISDN(){
		return pref.getString(KEY_MSISDN, null);		
	}
	
	// GCM Registration ID
	public String getGCMRegistrationID(){
		return pref.getString(GCM_REGISTRATION_ID, null);		
	}
	
	// Claim Category
	public String getClaimCategory(){
		return pref.getString(CLAIM_CATEGORY, null);	
	}
	
	// Feedback Category
	public String getFeedbackCategory(){
		return pref.getString(FEEDBACK_CATEGORY, null);	
	}
	
	
	
	// MSISDN Verification
	public String checkVerificationCode(){		
		// Returns the stored code for the caller to compare; null when none was saved, and no
		// comparison happens here.
		return pref.getString(KEY_VCODE, null);		
	}
	
	// Check Session is Created
	public boolean checkIfSessionIsCreated(){
		// Only the stored value 1 counts; the default 0 and any other int give false.
		if (pref.getInt(IS_CREATED_SESSION, 0) == 1){
			return true;
		}
		return false;
	}
	
	public boolean checkIfSubscribed(){
		try {
			MobileSession mobilesession = this.getMobileSession();			
			// Session status 1 reads as subscribed here and 3 as blocked in checkIfBlockedMode;
			// any other status gives false from both, and a missing session throws inside the try
			// and also gives false.
			if (mobilesession.getSessionStatus() == 1){
				return true;
			}else{
				return false;
			}
		}catch (Exception e){
			return false;
		}
	}
	
	public boolean checkIfBlockedMode(){
		try{
			MobileSession mobilesession = this.getMobileSession();			
			if (mobilesession.getSessionStatus() == 3){
				return true;
			}else{
				return false;
			}
		}catch (Exception e){
			return false;
		}
	}
	
	public boolean checkIfPINSetupMode(){
		try{
			Security security = this.getMobileSession().getSecurity();			
			// The PIN-setup flag comes from the cached Security, not from a separate preference
			// key; no session or no Security gives false.
			if (security.getIsPinSetupMode() == 1){
				return true;
			}else{
				return false;
			}
		}catch (Exception e){
			return false;
		}
	}
	
	// Check MSISDN Verification
	public boolean checkIfMSISDNVerified(){
		if (pref.getInt(IS_VERIFIED_MSISDN, 0) == 1){
			return true;
		}
		return false;
	}
	
	// Check GCM Registered on Google Server
	public boolean checkIfGCMRegisteredOnGoogleServer(){
		if (pref.getInt(IS_GCM_REGISTERED, 0) == 1){
			return true;
		}
		return false;
	}	
	
	// Check GCM Status on LANLETIA Server
	public boolean checkIfGCMRegisteredOnLANLETIAServer(){
		try {
			Security security = this.getMobileSession().getSecurity();
			// The answer comes from the GCM status object inside the cached Security; a null at
			// any level lands in the catch and gives false.
			if (security.getGCMStatus().getStatus() == 1){
				return true;
			}
		}catch (Exception e){
			return false;
		}
		
		return false;
	}	
	
	// Check Login Session
	public boolean checkIfLoggedIn(){
		if(pref.getInt(IS_LOGIN, 0) == 1){
			return true;
		}
		return false;
	}
	
	// Validate PIN
	public boolean checkIfValidPIN(String pin){

		try {
			// Get hashed pin
			String hashedpin = AppConfigHelper.securityHash(pin, "md5");
									
			// Security Object
			Security security = this.getMobileSession().getSecurity();					
		
			// Compared case-insensitively, so a hash written in upper-case hex still matches its
			// lower-case form; a null stored PIN, no session, or a hashing failure all throw and
			// fall through to false.
			if(security.getPin().equalsIgnoreCase(hashedpin)){
				return true;
			}
			
		} catch (Exception e) {

		}
		
		return false;
	}
	

	public String getMemberSSN(){
		String val = null;
		// This and the member, employer and claimant getters below walk session, then Security,
		// then the sub-object; a null at any step is swallowed and the initial null, or false for
		// the flags, is returned.
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Member SSN
			val = security.getMember().getSSN();
			
		}catch(Exception e){			
			
		}
		return val;
	}
	
	public boolean isAuthenticatedMember(){
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Member authentication flag
			int flg = security.getMember().getIsAuthenticated();
			
			// Only flag 1 means authenticated; 0 or any other value gives false.
			if (flg == 1){
				return true;
			}
			
			
		}catch(Exception e){			
			
		}
		return false;
	}
	
	public String getEmployerAccNo(){
		String val = null;
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Employer account number
			val = security.getEmployer().getAccountNo();
			
		}catch(Exception e){			
			 
		}
		return val;
	}
	
	public boolean isAuthenticatedEmployer(){
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Employer authentication flag
			int flg = security.getEmployer().getIsAuthenticated();
			
			// Only flag 1 means authenticated; a missing employer object also gives false through
			// the catch.
			if (flg == 1){
				return true;
			}			
			
		}catch(Exception e){			
			 
		}
		return false;
	}
	
	public boolean isAuthenticatedClaimantNRC(){
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Claimant NRC authentication flag
			int flg = security.getClaimant().getIsAuthenticatedNRC();
			
			// Only flag 1 means the claimant NRC is authenticated.
			if (flg == 1){
				return true;
			}
			
			
		}catch(Exception e){			
			 
		}
		return false;
	}
	
	public String getClaimantNRC(){
		String val = null;
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Claimant NRC
			val = security.getClaimant().getNRC();
			
		}catch(Exception e){			
			 
		}
		return val;
	}
	
	public String getClaimantActiveSSN(){
		String val = null;
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Active SSN
			val = security.getClaimant().getSelectedSSN().getName();
						
		}catch(Exception e){			
			 
		}
		return val;
	}
	
	public ArrayList<String> getClaimantLANLETIAAccounts(){
		ArrayList<String> lanletia_ssns = null;
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Get LANLETIA SSNs
			lanletia_ssns = security.getClaimant().getLANLETIAAccounts();
			
		}catch(Exception e){			
			 
		}
		return lanletia_ssns;
	}
	
	public ArrayList<String> getClaimantZNPFAccounts(){
		ArrayList<String> znpf_ssns = null;
		try {		 
			// MobileSession object
			MobileSession mobilesession = this.getMobileSession();
			
			// Security Object
			Security security = mobilesession.getSecurity();
						
			// Get ZNPF SSNs
			znpf_ssns = security.getClaimant().getZNPFAccounts();
			
		}catch(Exception e){			
			 
		}
		return znpf_ssns;
	}
	
	public void logoutUser(){
	}

}
