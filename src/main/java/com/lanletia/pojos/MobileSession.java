/*
 * Data object that Gson fills from the server's mobilesession JSON. Its status can only be read,
 * because it has no setter.
 */
package com.lanletia.pojos;

/**
 * The mobile session that the LANLETIA servers keep for a phone number: its security block
 * and its status (1 subscribed, 3 blocked).
 */
public class MobileSession {
	
	private Security security = new Security();
	/**
	 * Gson builds the object through its default constructor, so a reply without a status field
	 * leaves it at 0.
	 */
	private int status = 0;
	
	public Security getSecurity()
	{
		return security;
	}
	
	public int getSessionStatus()
	{
		return status;
	}
	
	public void setSecurity(Security value)
	{
		security = value;
	}

}
