/*
 * Pairs an id with a display name. The empty constructor leaves both as empty strings, and only
 * the name can be read.
 */
package com.lanletia.pojos;

public class SelectedOption {
	
	private String id = "";
	private String name = "";
	
	public SelectedOption()
	{
	}
	
	public SelectedOption(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

}
