/*
 * Mutable pair of an address string and a float array, both null by default; the array is stored
 * and returned by reference, so callers share it.
 */
package com.lanletia.pojos;

public class MongoLocation {
	
	private String address = null;
	private float[] loc = null;
	
	public MongoLocation()
	{
		
	}
	
	public MongoLocation(String inaddr, float[] geopos)
	{
		this();
		address = inaddr;
		loc = geopos;
	}
	
	public String getaddress()
	{
		return address;
	}
	
	public float[] getloc()
	{
		return loc;
	}
	
	public void setaddress(String value)
	{
		address = value;
	}
	
	public void setloc(float[] value)
	{
		loc = value;
	}

}
