/*
 * Builds a two-tab host whose tabs are fragments, with the list at index 0 and the map at index 1.
 * When the list reports a chosen office, the activity stores its position in GlobalSingleton and
 * switches to index 1, where the map fragment picks it up. That hand-off depends on the order in
 * which the tabs are added.
 */
package com.lanletia.mobile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.lanletia.common.LocationItem;

/**
 * Hosts the two tabs of the offices: the list, nearest first, and the map. An office chosen in the
 * list is shown on the map.
 */
public class LANLETIALocationsScreen extends FragmentActivity implements LANLETIALocationsList.OnListItemSelectedListener
{
	/**
	 * The tags only need to be distinct within this host.
	 */
	private static final String TAB_1_TAG = "tab_1";
	private static final String TAB_2_TAG = "tab_2";
	
	//----------------------------------------------------------------------------------------------
	
	private FragmentTabHost mTabHost;
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations);
		
		//The tab fragments are shown in realtabcontent
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must run before addTab, because it gives the host the fragment manager and the
		// container id.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_1_TAG).setIndicator(getString(R.string.title_activity_napsalocations_list)), LANLETIALocationsList.class, null);
		// This tab is added second, so it gets index 1, which onListItemSelected switches to.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_2_TAG).setIndicator(getString(R.string.title_activity_napsalocations_map)), LANLETIALocationsMapWithMapView.class, null);
	}
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	public void onListItemSelected(LocationItem location) 
	{
		//The map tab reads the chosen office once as it opens
		GlobalSingleton.setSelectedLocation(location.getPosition());
		// The position is stored before the switch so it is already set when the map tab opens.
		mTabHost.setCurrentTab(1);
	}
	
	//----------------------------------------------------------------------------------------------

}
