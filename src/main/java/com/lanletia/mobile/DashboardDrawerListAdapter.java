/*
 * Adapts a list of DashboardDrawerItem objects to drawer rows, each showing an icon, a title and a
 * subtitle. The constructor stores the given list itself as the backing data, so the row count and
 * positions follow that list. getView recycles rows supplied by the ListView and inflates
 * drawer_list_item only when none is given.
 */
package com.lanletia.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DashboardDrawerListAdapter extends BaseAdapter {
     
    private Context context;
    private ArrayList<DashboardDrawerItem> dashboardDrawerItems;
     
    public DashboardDrawerListAdapter(Context context, ArrayList<DashboardDrawerItem> dashboardDrawerItems){
        this.context = context;
        this.dashboardDrawerItems = dashboardDrawerItems;
    }
 
    @Override
    public int getCount() {
        return dashboardDrawerItems.size();
    }
 
    @Override
    public Object getItem(int position) {        
        return dashboardDrawerItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when entries before it are inserted or
        // removed.
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
        	LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the inflater does not apply the layout params of
			// drawer_list_item's root view.
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
 
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.ddlisticon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.ddlisttitle);
        TextView txtSubTitle = (TextView) convertView.findViewById(R.id.ddlistsubtitle);
         
        imgIcon.setImageResource(dashboardDrawerItems.get(position).getIcon());        
        txtTitle.setText(dashboardDrawerItems.get(position).getTitle());
        txtSubTitle.setText(dashboardDrawerItems.get(position).getSubTitle());
         
        return convertView;
    }
 
}
