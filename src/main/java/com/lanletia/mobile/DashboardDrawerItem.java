/*
 * Holds one drawer row's icon, title and subtitle, set once in the constructor and only read back
 * afterwards, since the class has no setters.
 */
package com.lanletia.mobile;

/**
 * A row of the dashboard drawer: icon, title and subtitle.
 */
public class DashboardDrawerItem {
	
	private int icon;
	private String title;
	private String subTitle;
	
	public DashboardDrawerItem(int icon, String title, String subTitle){
		this.icon = icon;
		this.title = title;
		this.subTitle = subTitle;
	}
	
	public int getIcon(){
		return icon;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getSubTitle(){
		return subTitle;
	}

}
