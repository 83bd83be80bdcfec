/*
 * Holds one string in the field $id, read and written through getId and setId.
 */
package com.lanletia.pojos;

public class ObjectId {
	
	private String desc = null;
	private String $id = null;
	
	public String getId()
	{
		return $id;
	}
	
	public void setId(String value)
	{
		$id = value;
	}

}
