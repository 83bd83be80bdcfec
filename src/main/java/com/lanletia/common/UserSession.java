/*
 * Holds one user's identity, authentication flags, attempt count and claimant details in memory
 * through plain getters and setters, with no link to storage. Int fields act as flags where 1
 * means yes and 0, the default for most, means no.
 */
package com.lanletia.common;

public class UserSession {
	
	private String id = null;
	private String msisdn = null;
	private String firstname = null;
	private String lastname = null;
	/**
	 * Changed only by incAuthAttempts and never reset by this class, so a fresh count needs a new
	 * instance.
	 */
	private int authattempts = 0;
	/**
	 * Starts at 1 while the other flags start at 0, so getIsPinSetupMode returns 1 until
	 * setIsPinSetupMode stores something else.
	 */
	private int ispinsetupmode = 1;
	private int isloggedin = 0;
	private String nrc = null;
	private String ssn = null;
	private String dob = null;
	private int isauthenticatedmember = 0;
	private String accountno = null;
	private int isauthenticatedemployer = 0;
	private String claimantnrc = null;
	private String claimantactivessn = null;
	private int isauthenticatedclaimantnrc = 0;
	/**
	 * Account lists are held as single strings here, not as the lists SessionManager's claimant
	 * getters return; any format inside them is up to the caller.
	 */
	private String napsaaccounts = null;
	private String znpfaccounts = null;
	
	//Getters
	public String getId(){
		
		return this.id;
	}
	
	public String getMSISDN(){		
		return this.msisdn;
	}	
	
	public String getFirstname(){		
		return this.firstname;
	}
	
	public String getLastname(){		
		return this.lastname;
	}
	
	public int getIsLoggedIn(){
		return this.isloggedin;
	}
	
	public int getAuthAttempts(){
		return this.authattempts;
	}
	
	public int getIsPinSetupMode(){
		return this.ispinsetupmode;
	}
	
	public String getNRC(){		
		return this.nrc;
	}
	
	public String getSSN(){		
		return this.ssn;
	}
	
	public String getDOB(){		
		return this.dob;
	}
	
	public int getIsAuthenticatedMember(){		
		return this.isauthenticatedmember;
	}
	
	public String getAccountNo(){		
		return this.accountno;
	}
	
	public int getIsAuthenticatedEmployer(){		
		return this.isauthenticatedemployer;
	}
	
	public String getClaimantNRC(){		
		return this.claimantnrc;
	}
	
	public String getClaimantActiveSSN(){		
		return this.claimantactivessn;
	}
	
	public int getIsAuthenticatedClaimantNRC(){		
		return this.isauthenticatedclaimantnrc;
	}
	
	/**
	 * Returns the napsaaccounts field, the one setLANLETIAAccounts fills.
	 */
	public String getLANLETIAAccounts(){		
		return this.napsaaccounts;
	}
	
	public String getZNPFAccounts(){		
		return this.znpfaccounts;
	}
	
	// Setters
	public void setId(String v){
		this.id = v;
	}
	
	public void setMSISDN(String v){
		this.msisdn = v;
	}
	
	public void setFirstname(String v){
		this.firstname = v;
	}
	
	public void setLastname(String v){
		this.lastname = v;
	}
	
	public void setIsLoggedIn(int v){
		this.isloggedin = v;
	}
	
	/**
	 * Pre-increments and returns the new count: the first call on a fresh instance returns 1, the
	 * third returns 3.
	 */
	public int incAuthAttempts(){
		++this.authattempts;
		return this.authattempts;
	}
	
	public void setIsPinSetupMode(int v){
		this.ispinsetupmode = v;
	}
	
	public void setNRC(String v){
		this.nrc = v;
	}
	
	public void setSSN(String v){
		this.ssn = v;
	}
	
	public void setDOB(String v){
		this.dob = v;
	}
	
	public void setIsAuthenticatedMember(int v){
		this.isauthenticatedmember = v;
	}
	
	public void setAccountNo(String v){
		this.accountno = v;
	}
	
	public void setIsAuthenticatedEmployer(int v){
		this.isauthenticatedemployer = v;
	}
	
	public void setClaimantNRC(String v){
		this.claimantnrc = v;
	}
	
	public void setClaimantActiveSSN(String v){
		this.claimantactivessn = v;
	}
	
	public void setIsAuthenticatedClaimantNRC(int v){
		this.isauthenticatedclaimantnrc = v;
	}
	
	public void setLANLETIAAccounts(String v){

		this.napsaaccounts = v;
	}
	
	public void setZNPFAccounts(String v){
		this.znpfaccounts = v;
	}
		
}
