/*
 * Feeds a list view with ClaimItem rows. It keeps the list it was given and reads it on every
 * getCount and getView call, so changes to that list show up the next time the view redraws. Rows
 * are inflated once and then reused through convertView.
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
 * Adapter that shows one row per claim, with its type, amount, dates and status.
 */
public class ClaimsAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<ClaimItem> data;
    private LayoutInflater inflater=null;
 
    public ClaimsAdapter(Activity owner, ArrayList<ClaimItem> items) {
        activity = owner;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the claim; callers that need the claim read it from their own
        // list.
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
    	// Appends to the same list the caller passed in, so the caller sees the new items too. The
    	// list view redraws only after notifyDataSetChanged is called.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row already has the right layout and only needs new text.
        if(convertView==null){
        	// A null parent means the row's layout parameters from the XML are not applied.
        	vi=inflater.inflate(R.layout.list_claim_all_row, null);        	
		}
        
        TextView claimtype=(TextView)vi.findViewById(R.id.claimtype); 
        TextView amount=(TextView)vi.findViewById(R.id.amountpaid);
        TextView datelogged=(TextView)vi.findViewById(R.id.datelogged);
        TextView datepaid=(TextView)vi.findViewById(R.id.datepaid);
        TextView status=(TextView)vi.findViewById(R.id.status);
		        
        // Throws if the position is beyond the list, so getCount and the list must stay in step.
        ClaimItem listitem = data.get(position);
         
        // The amount comes already formatted, so it is shown as stored.
        claimtype.setText(listitem.getClaimType());        
        amount.setText(listitem.getAmount());
        datelogged.setText(listitem.getDateLogged());
        datepaid.setText(listitem.getDatePaid());
        status.setText(listitem.getStatus());
        
        return vi;
    }
}
