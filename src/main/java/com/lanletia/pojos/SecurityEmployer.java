/*
 * Per-session employer state: an account number, an attempt counter, a session level starting at
 * -1 and an int authenticated flag starting at 0, all with unchecked accessors.
 */
package com.lanletia.pojos;

public class SecurityEmployer {
	private String accountno = null;
	private int authattempts = 0;
	private int authsessionlevel = -1;
	private int isauthenticated = 0;

	public String getAccountNo()
	{
		return accountno;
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
	
	public void setAccountNo(String value)
	{
		accountno = value;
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
