/*
 * Feeds a list view with plain strings, one per row, in the order they sit in the caller's list.
 * It reads that list live, and addItems appends to it. Rows are inflated once and reused through
 * convertView.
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
 * Adapter that shows one line of text per row, such as a period or an SSN.
 */
public class SimpleStatementAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<String> data;
    private LayoutInflater inflater=null;
 
    public SimpleStatementAdapter(Activity owner, ArrayList<String> items) {
        activity = owner;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the string.
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * This adds exisiting array list items.
     * @param itemToAdd
     */
    public void addItems(ArrayList itemToAdd) {
    	// Adds to the shared list; if no list was set, the given one is adopted as is.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	// Inflated only when no recycled row is passed in.
        	vi=inflater.inflate(R.layout.list_simple_row, null);        	
		}
        
        TextView text=(TextView)vi.findViewById(R.id.listitemtxt); 
        // A null entry shows as an empty row, since setText treats null as empty text.
        text.setText(data.get(position));
        
        return vi;
    }
}
