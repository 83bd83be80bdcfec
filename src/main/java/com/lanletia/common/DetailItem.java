/*
 * Holds one label and value pair, set once by the constructor and only read afterwards.
 */
package com.lanletia.common;

/**
 * One label and value pair of an information screen, shown as a header over its value.
 */
public class DetailItem {
	
	private String _label=null;
	private String _info=null;
	
	public DetailItem(String label, String info) {
		_label=label;
		_info=info;
	}
	
	public String getItemLabel(){
		return _label;
	}
	
	public String getItemInfo(){
		return _info;
	}

}
