/*
 * Binds a list of drawer menu entries to list rows: each row is inflated once from the drawer item
 * layout, reused afterwards and filled with the entry's title string resource and icon drawable.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.israel.R;

import java.util.ArrayList;

/**
 * Shows a DrawerMenuItem list, with each row showing its title string and icon.
 */
class DrawerMenuAdapter extends BaseAdapter {

    Context context;
    ArrayList<DrawerMenuItem> menus = new ArrayList<>();
    
    public DrawerMenuAdapter(Context context, ArrayList<DrawerMenuItem> items) {
    	this.context = context;
    	// Keeps the caller's own list, so later changes to that list show in the drawer once the
    	// adapter is notified.
    	this.menus = items;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			view = mInflater.inflate(R.layout.drawer_item, null);
		}
		TextView drawerText = view.findViewById(R.id.title);
		ImageView drawerIcon = view.findViewById(R.id.icon);
		// Title and icon are set on every call, so a recycled row never keeps an earlier entry's
		// content.
		drawerText.setText(menus.get(position).mTitle);
		drawerIcon.setImageResource(menus.get(position).mIcon);
				
		return view;
	}
}
