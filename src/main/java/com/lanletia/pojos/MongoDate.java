/*
 * Mutable pair of int fields sec and usec, both 0 unless set through the two-argument constructor
 * or the setters; there are no range checks.
 */
package com.lanletia.pojos;

public class MongoDate {
	
	private int sec = 0; // mongo date epoch
	private int usec = 0;
	
	public MongoDate()
	{
		
	}
	
	public MongoDate(int insec, int inusec)
	{
		this();
		sec = insec;
		usec = inusec;
	}
	
	public int getsec()
	{
		return sec;
	}
	
	public int getusec()
	{
		return usec;
	}
	
	public void setsec(int value)
	{
		sec = value;
	}
	
	public void setusec(int value)
	{
		usec = value;
	}

}
