/*
 * Feeds a list view with one row per EmployerUnpostedReturnItem, showing the period and the amount
 * paid. The adapter keeps the caller's list without copying it, so addItems grows that same list.
 * getView reuses a recycled row when one is passed in, inflates the row layout otherwise, and then
 * rewrites both text fields.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EmployerUnpostedReturnsAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<EmployerUnpostedReturnItem> data;
    private LayoutInflater inflater=null;
 
    public EmployerUnpostedReturnsAdapter(Activity owner, ArrayList<EmployerUnpostedReturnItem> items) {
        activity = owner;
        data=items;
        // Each adapter keeps its own inflater, from its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position itself, not the stored item, so callers must read items from their
        // own list.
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
    	// When the constructor got null, the passed list is adopted as is; otherwise its items are
    	// appended to the held list.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	vi=inflater.inflate(R.layout.list_employer_unposted_row, null);        	
		}
        
        TextView period=(TextView)vi.findViewById(R.id.period); 
        TextView amountpaid=(TextView)vi.findViewById(R.id.amountpaid);         
  
        // position must be below getCount, or the list lookup throws.
        EmployerUnpostedReturnItem listitem = data.get(position);   

        // The pattern groups thousands and always shows two decimals, so "1234.5" shows as
        // "1,234.50", and "0.5" shows as ".50" because the integer digit is optional. parseDouble
        // throws on a null or non-numeric amount.
        DecimalFormat formatter = new DecimalFormat("#,###.00");
 
        period.setText(listitem.getPeriod());
        amountpaid.setText(formatter.format(Double.parseDouble(listitem.getAmountPaid())));                
        
        return vi;
    }
}
