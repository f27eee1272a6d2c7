/*
 * Lists transit maps in a list view, one row per TariffInfo entry, showing its display name, its
 * agency name and a thumbnail that Picasso loads from the app's bundled assets using the entry's
 * file name. Rows are inflated once and then reused; getItem returns the entry, while every row
 * reports id 0.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drarenor.transitworld.israel.R;

import java.util.ArrayList;

import app.transit.TariffInfo;

class TransitMapsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TariffInfo> items;
    
    TransitMapsAdapter(Context context, ArrayList<TariffInfo> tariffInfo) {
    	this.context = context;
    	items = tariffInfo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TariffInfo item = items.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.transit_activity_map_list_item, parent, false);
        }

        ImageView thumbnail = view.findViewById(R.id.map_thumbnail);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
	      
        title.setText(item.displayName);
        subTitle.setText(item.agencyName);
        // Picasso shows the tariff drawable until the image loads, then scales it to the preview
        // dimensions and center-crops it; when a row is reused, the new request takes the place of
        // any earlier request for that ImageView.
        Picasso
                .with(context)
                .load("file:///android_asset/" + item.fileName)
                .placeholder(R.drawable.tariff)
                .resizeDimen(R.dimen.preview_width,R.dimen.preview_height)
                .centerCrop()
                .into(thumbnail);
        
		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
