/*
 * Fills a list view with one row per MemberStatementItem: the period plus the employee, employer
 * and total contributions. The amounts arrive as strings and are parsed and reformatted for
 * display in getView. The total is shown as stored, not summed from the other two. Row views are
 * recycled when possible, and addItems extends the held list, which is the caller's own list.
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

public class MemberStatementAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<MemberStatementItem> data;
    private LayoutInflater inflater=null;
 
    public MemberStatementAdapter(Activity owner, ArrayList<MemberStatementItem> items) {
        activity = owner;
        data=items;
        // Each adapter keeps its own inflater, from its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Hands back the position rather than the MemberStatementItem.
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
    	// Appends to the held list. When no list is held, the argument list itself becomes the
    	// data.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	// Inflated only when no recycled row is passed in. A reused row keeps its views and
        	// gets new text below.
        	vi=inflater.inflate(R.layout.list_member_statement_row, null);        	
		}
        
        TextView period=(TextView)vi.findViewById(R.id.period); 
        TextView employeecontr=(TextView)vi.findViewById(R.id.employee_contr);
        TextView employercontr=(TextView)vi.findViewById(R.id.employer_contr);
        TextView totalcontr=(TextView)vi.findViewById(R.id.total_contr);
		        
        MemberStatementItem listitem = data.get(position);
        
        // A new formatter is made for each row. The pattern "#,###.00" turns "25000" into
        // "25,000.00" and "0.75" into ".75".
        DecimalFormat formatter = new DecimalFormat("#,###.00");
         
        period.setText(listitem.getPeriod());        
        // Each parse throws NumberFormatException on non-numeric text and NullPointerException on
        // null, which fails the whole row.
        employeecontr.setText(formatter.format(Double.parseDouble(listitem.getEmployeeContribution())));
        employercontr.setText(formatter.format(Double.parseDouble(listitem.getEmployerContribution())));
        // The total is displayed from its own field, with no check that it equals employee plus
        // employer.
        totalcontr.setText(formatter.format(Double.parseDouble(listitem.getTotalContribution())));
        
        return vi;
    }
}
