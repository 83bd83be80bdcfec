/*
 * Pairs an id string with a display name. Both stay null until they are set through the
 * two-argument constructor or the setters.
 */
package com.lanletia.common;

public class ListItem {
	
	private String _itemid=null;
	private String _itemname=null;
	
	public ListItem() {
		
	}
	
	public ListItem(String itemid, String itemname) {
		this();
		_itemid=itemid;
		_itemname=itemname;
	}
	
	public String getItemID(){
		return _itemid;
	}
	
	public String getItemName(){
		return _itemname;
	}
	
	public void setItemID(String value){
		_itemid=value;
	}
	
	public void setItemName(String value){
		_itemname=value;
	}

}
