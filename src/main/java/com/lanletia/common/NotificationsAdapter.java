/*
 * Feeds a list view with NotificationItem rows, each showing the message and how long ago it came.
 * It keeps the caller's list and reads it live, and rows are inflated once and reused.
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
 * Adapter that shows one row per stored notification, with its message and how long ago it came.
 */
public class NotificationsAdapter extends BaseAdapter{
	 
    private Activity activity;
    private ArrayList<NotificationItem> data;
    private LayoutInflater inflater=null;
 
    public NotificationsAdapter(Activity owner, ArrayList<NotificationItem> items) {
        activity = owner;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data.size();        
    }
 
    public Object getItem(int position) {
        // Returns the position, not the notification.
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null){
        	// Inflated only when no recycled row is passed in.
        	vi=inflater.inflate(R.layout.list_notification_row, null);        	
		}
        
        TextView message=(TextView)vi.findViewById(R.id.message); 
        TextView timepassed=(TextView)vi.findViewById(R.id.timepassed);
		        
        NotificationItem listitem = data.get(position);
         
        message.setText(listitem.getMessage());        
        // The age text is computed when the row is drawn, so it changes only when the list
        // redraws.
        timepassed.setText(listitem.getTimePassed());
        
        return vi;
    }
}
