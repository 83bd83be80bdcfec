/*
 * Same shape as GCMStatus: a nullable registration ID string and an int status defaulting to 0,
 * with unchecked accessors.
 */
package com.lanletia.pojos;

public class SecurityGCM {
	
	private String registrationid = null;
	private int status = 0;
	
	public String getRegistrationID()
	{
		return registrationid;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setRegistrationID(String value)
	{
		registrationid = value;
	}
	
	public void setStatus(int value)
	{
		status = value;
	}

}
