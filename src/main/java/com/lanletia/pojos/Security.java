/*
 * Aggregates per-session authentication state: a PIN, an attempt counter, a session level and
 * three int flags, plus one nested member, employer, claimant and GCM status object. The flags are
 * plain ints that are set and read without validation, so callers decide their meaning and range.
 */
package com.lanletia.pojos;

public class Security {

	private String pin = null;
	private int authattempts = 0;
	/**
	 * Starts at -1, which sets it apart from the counters and flags that start at 0.
	 */
	private int authsessionlevel = -1;
	/**
	 * Starts at 1, while the other int flags start at 0.
	 */
	private int ispinsetupmode = 1;
	private int isauthmode = 0;
	private int isloggedin = 0;
	/**
	 * The nested objects are created eagerly, so their getters return non-null until a setter is
	 * passed null.
	 */
	private SecurityMember member = new SecurityMember();
	private SecurityEmployer employer = new SecurityEmployer();
	private SecurityClaimant claimant = new SecurityClaimant();
	private GCMStatus gcm = new GCMStatus();
	
	public String getPin()
	{
		return pin;
	}
	
	public int getAuthAttempts()
	{
		return authattempts;
	}
	
	public int getAuthSessionLevel()
	{
		return authsessionlevel;
	}
	
	public int getIsLoggedIn()
	{
		return isloggedin;
	}
	
	public int getIsPinSetupMode()
	{
		return ispinsetupmode;
	}
	
	public int getIsAuthenticationMode()
	{
		return isauthmode;
	}
	
	public SecurityMember getMember()
	{
		return member;
	}
	
	public SecurityEmployer getEmployer()
	{
		return employer;
	}
	
	public SecurityClaimant getClaimant()
	{
		return claimant;
	}
	
	public GCMStatus getGCMStatus()
	{
		return gcm;
	}
	
	public void setPin(String value)
	{
		pin = value;
	}
	
	public void setAuthAttempts(int value)
	{
		authattempts = value;
	}
	
	public void setAuthSessionLevel(int value)
	{
		authsessionlevel = value;
	}
	
	public void setIsLoggedIn(int value)
	{
		isloggedin = value;
	}
	
	public void setIsPinSetupMode(int value)
	{
		ispinsetupmode = value;
	}
	
	public void setIsAuthenticationMode(int value)
	{
		isauthmode = value;
	}
	
	public void setMember(SecurityMember value)
	{
		member = value;
	}
	
	public void setEmployer(SecurityEmployer value)
	{
		employer = value;
	}
	
	public void setClaimant(SecurityClaimant value)
	{
		claimant = value;
	}
	
	public void setGCMStatus(GCMStatus value)
	{
		gcm = value;
	}
}
