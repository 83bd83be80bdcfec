/*
 * Mutable pair of a registration ID string, null by default, and an int status, 0 by default, with
 * unchecked accessors.
 */
package com.lanletia.pojos;

public class GCMStatus {
	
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
