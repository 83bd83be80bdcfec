/*
 * Feeds a list view with LocationItem rows: the office name, the address, and a line that joins
 * distance and duration. It keeps the caller's list and reads it live. Unlike the other adapters
 * it has no addItems, so updates go through the list it was given.
 */
package com.lanletia.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.mobile.R;

import java.util.ArrayList;

/**
 * Adapter that shows one row per office, with its name, address, and the distance and driving
 * time to it.
 */
public class LocationsAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<LocationItem> data;
    private LayoutInflater inflater=null;
 
    public LocationsAdapter(Activity owner, ArrayList<LocationItem> items) {
        activity = owner;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the office.
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	// A row is inflated only when there is none to reuse; reused rows just get new text.
        	vi=inflater.inflate(R.layout.list_location_row, null);        	
		}
        
        TextView description=(TextView)vi.findViewById(R.id.description); 
        TextView address=(TextView)vi.findViewById(R.id.address);
        TextView distance=(TextView)vi.findViewById(R.id.distance);
		        
        // Throws if the list shrank after getCount was last read.
        LocationItem listitem = data.get(position);
         
        description.setText(listitem.getDescription());        
        address.setText(listitem.getAddress());
        // Example: "5.2 km, 9 mins"; both read "Calculating" until the distances arrive.
        distance.setText(listitem.getDistanceDesc()+", "+listitem.getDurationDesc());
        
        return vi;
    }
}
