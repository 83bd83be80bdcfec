/*
 * Per-session claimant state: an NRC string, a selected SSN option, an attempt counter, a session
 * level, three int flags and two lists of account strings. Every value is replaced wholesale
 * through its setter with no validation.
 */
package com.lanletia.pojos;

import java.util.ArrayList;

public class SecurityClaimant {
	private String nrc = null;
	/**
	 * Created eagerly, so getSelectedSSN returns non-null until setSelectedSSN is passed null.
	 */
	private SelectedOption selectedssn = new SelectedOption();
	private int authattempts = 0;
	/**
	 * Starts at -1, like the session level in the other Security classes.
	 */
	private int authsessionlevel = -1;
	private int isauthenticatednrc = 0;
	private int isauthenticatedssn = 0;
	private int ispensioner = 0;
	/**
	 * Both lists start empty and are returned by reference, so callers can add to them in place;
	 * the setters swap in a whole new list instead.
	 */
	private ArrayList<String> znpfaccounts = new ArrayList<String>(); 
	private ArrayList<String> napsaaccounts = new ArrayList<String>();
	
	public String getNRC()
	{
		return nrc;
	}
	
	public SelectedOption getSelectedSSN()
	{
		return selectedssn;
	}
	
	public int getAuthAttempts()
	{
		return authattempts;
	}
	
	public int getAuthSessionLevel()
	{
		return authsessionlevel;
	}
	
	public int getIsAuthenticatedNRC()
	{
		return isauthenticatednrc;
	}
	
	public int getIsAuthenticatedSSN()
	{
		return isauthenticatedssn;
	}
	
	public int getIsPensioner()
	{
		return ispensioner;
	}
	
	public ArrayList<String> getZNPFAccounts()
	{
		return znpfaccounts;
	}
	
	/**
	 * Returns the list held in the napsaaccounts field, which is the same list that
	 * setLANLETIAAccounts replaces.
	 */
	public ArrayList<String> getLANLETIAAccounts()
	{
		return napsaaccounts;
	}
	
	public void setNRC(String value)
	{
		nrc = value;
	}
	
	public void setSelectedSSN(SelectedOption value)
	{
		selectedssn = value;
	}
	
	public void setAuthAttempts(int value)
	{
		authattempts = value;
	}
	
	public void setAuthSessionLevel(int value)
	{
		authsessionlevel = value;
	}
	
	public void setIsAuthenticatedNRC(int value)
	{
		isauthenticatednrc = value;
	}
	
	public void setIsAuthenticatedSSN(int value)
	{
		isauthenticatedssn = value;
	}
	
	public void setIsPensioner(int value)
	{
		ispensioner = value;
	}
	
	public void setZNPFAccounts(ArrayList<String> value)
	{
		znpfaccounts = value;
	}
	
	public void setLANLETIAAccounts(ArrayList<String> value)
	{
		napsaaccounts = value;
	}
}
