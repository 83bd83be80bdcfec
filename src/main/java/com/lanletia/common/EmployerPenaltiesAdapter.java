/*
 * Feeds a list view with EmployerPenaltyItem rows and formats both amounts for display. It keeps
 * the caller's list and reads it live, so added items show once notifyDataSetChanged is called.
 * Rows are inflated once and then reused.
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

/**
 * Adapter that shows one row per penalty period, with the amount paid and the penalty due.
 */
public class EmployerPenaltiesAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<EmployerPenaltyItem> data;
    private LayoutInflater inflater=null;
 
    public EmployerPenaltiesAdapter(Activity owner, ArrayList<EmployerPenaltyItem> items) {
        activity = owner;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the item.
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
    	// Adds to the caller's own list, or adopts the given list if none was set.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	vi=inflater.inflate(R.layout.list_employer_penalty_row, null);        	
		}
        
        TextView period=(TextView)vi.findViewById(R.id.period); 
        TextView amountpaid=(TextView)vi.findViewById(R.id.amountpaid);
        TextView penaltydue=(TextView)vi.findViewById(R.id.penaltydue);
		        
        EmployerPenaltyItem listitem = data.get(position);
        
        // Uses the device locale's separators; 1234.5 shows as "1,234.50", and with no required
        // integer digit, zero shows as ".00".
        DecimalFormat formatter = new DecimalFormat("#,###.00");
         
        period.setText(listitem.getPeriod());        
        // parseDouble throws on text that is not a number, so every amount must be numeric before
        // it reaches the adapter.
        amountpaid.setText(formatter.format(Double.parseDouble(listitem.getAmountPaid())));
        penaltydue.setText(formatter.format(Double.parseDouble(listitem.getPenaltyDue())));
        
        return vi;
    }
}
