/*
 * Feeds a list view with EmployerStatementItem rows and shows their four amounts in one number
 * format. It keeps the caller's list and reads it live, so added items appear after
 * notifyDataSetChanged. Rows are inflated once, reused through convertView, and refilled from the
 * item at their position.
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
 * Adapter that shows one row per statement period, with the return amount, amount paid,
 * outstanding penalty and balance.
 */
public class EmployerStatementAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<EmployerStatementItem> data;
    private LayoutInflater inflater=null;
 
    public EmployerStatementAdapter(Activity owner, ArrayList<EmployerStatementItem> items) {
        activity = owner;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the statement row.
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
    	// Shares the caller's list; if none was set, the given list is adopted.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	vi=inflater.inflate(R.layout.list_employer_statement_row, null);        	
		}
        
        TextView period=(TextView)vi.findViewById(R.id.period); 
        TextView returnamt=(TextView)vi.findViewById(R.id.returnamt);
        TextView amountpaid=(TextView)vi.findViewById(R.id.amountpaid);
        TextView penalty=(TextView)vi.findViewById(R.id.penaltyoutstanding);
        TextView balance=(TextView)vi.findViewById(R.id.balance);
		        
        EmployerStatementItem listitem = data.get(position);
        
        // A new formatter for each row, using the device locale: 2500 gives "2,500.00" and 0 gives
        // ".00".
        DecimalFormat formatter = new DecimalFormat("#,###.00");
         
        period.setText(listitem.getPeriod());        
        // Any amount that is not a number makes parseDouble throw and stops the row from being
        // drawn.
        returnamt.setText(formatter.format(Double.parseDouble(listitem.getReturnAmount())));
        amountpaid.setText(formatter.format(Double.parseDouble(listitem.getAmountPaid())));
        penalty.setText(formatter.format(Double.parseDouble(listitem.getPenaltyOutstanding())));
        balance.setText(formatter.format(Double.parseDouble(listitem.getBalance())));
        
        return vi;
    }
}
