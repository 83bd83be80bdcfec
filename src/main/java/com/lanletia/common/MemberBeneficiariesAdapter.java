/*
 * Backs a list view with one row per BeneficiaryItem, showing full name, NRC, date of birth, sex
 * and relationship as plain text. The adapter keeps the list it is given without copying it.
 * addItems appends to that same list, or adopts the new one when none was given. getView reuses a
 * recycled row when it is handed one and inflates the row layout otherwise, then rewrites all five
 * fields so no text from an earlier item remains.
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

public class MemberBeneficiariesAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<BeneficiaryItem> data;
    private LayoutInflater inflater=null;
 
    public MemberBeneficiariesAdapter(Activity owner, ArrayList<BeneficiaryItem> items) {
        activity = owner;
        data=items;
        // Each adapter keeps its own inflater, from its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the BeneficiaryItem, so read items from the list itself.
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
    	// When the constructor got null, the passed list is taken over as is, so later additions
    	// change the caller's list.
    	if (data!=null) {
    		data.addAll(itemToAdd);
    	}else {
    		data=itemToAdd;
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	// Inflated with no parent, so the row layout's root layout parameters are not applied
        	// against the list.
        	vi=inflater.inflate(R.layout.list_member_beneficiary_row, null);        	
		}
        
        TextView fullname=(TextView)vi.findViewById(R.id.fullname); 
        TextView nrc=(TextView)vi.findViewById(R.id.nrc);
        TextView dob=(TextView)vi.findViewById(R.id.dob);
        TextView sex=(TextView)vi.findViewById(R.id.sex);
        TextView relation=(TextView)vi.findViewById(R.id.relation);
		        
        // position comes from the list view and must be below getCount.
        BeneficiaryItem listitem = data.get(position);      
         
        fullname.setText(listitem.getFullname());
        nrc.setText(listitem.getNRC());  
        dob.setText(listitem.getDOB());
        sex.setText(listitem.getSex());  
        relation.setText(listitem.getRelationship());
        
        return vi;
    }
}
