/*
 * Per-session member state: NRC, SSN and DOB held as strings, all null until set, plus an attempt
 * counter, a session level starting at -1 and an int authenticated flag starting at 0.
 */
package com.lanletia.pojos;

public class SecurityMember {
	private String nrc = null;
	private String ssn = null;
	/**
	 * Kept as a raw string; no date parsing or format check happens here.
	 */
	private String dob = null;
	private int authattempts = 0;
	private int authsessionlevel = -1;
	private int isauthenticated = 0;

	public String getNRC()
	{
		return nrc;
	}
	
	public String getSSN()
	{
		return ssn;
	}
	
	public String getDOB()
	{
		return dob;
	}
	
	public int getAuthAttempts()
	{
		return authattempts;
	}
	
	public int getAuthSessionLevel()
	{
		return authsessionlevel;
	}
	
	public int getIsAuthenticated()
	{
		return isauthenticated;
	}
	
	public void setNRC(String value)
	{
		nrc = value;
	}
	
	public void setSSN(String value)
	{
		ssn = value;
	}
	
	public void setDOB(String value)
	{
		dob = value;
	}
	
	public void setAuthAttempts(int value)
	{
		authattempts = value;
	}
	
	public void setAuthSessionLevel(int value)
	{
		authsessionlevel = value;
	}
	
	public void setIsAuthenticated(int value)
	{
		isauthenticated = value;
	}
}
