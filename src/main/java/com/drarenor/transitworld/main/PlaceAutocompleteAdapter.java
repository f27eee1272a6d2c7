/*
 * Supplies place suggestions to an autocomplete text field by sending each typed query to the
 * place search backend and showing the decoded suggestions. The view's filter calls requestPlaces
 * for each non-null constraint; that method queues a Volley GET built by AppUtils.buildPlacesUrl
 * around the fixed location. The response listener replaces results and notifies the view.
 * getCount, getItem and getView all read that results field rather than the ArrayAdapter's own
 * list.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import org.json.JSONObject;
import com.drarenor.transitworld.israel.R;

import java.util.List;

import places.PlaceSuggestion;
import places.PlacesResponse;

public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceSuggestion> {

    /**
     * url is the base place search address taken from string resources; location is fixed at
     * construction and sent with every query.
     */
    private String url;
    private LatLng location;
    private List<PlaceSuggestion> results;
    private RequestQueue requestQueue;

    public PlaceAutocompleteAdapter(Context context, int resource, LatLng location, RequestQueue requestQueue) {
        super(context, resource);
        url = context.getString(R.string.aws_place_url);
        this.location = location;
        this.requestQueue = requestQueue;
    }

    /**
     * Only enqueues the request and returns null; suggestions arrive later through the listener,
     * which Volley runs on the main thread, so callers must read results and not the return value.
     */
    private List<PlaceSuggestion> requestPlaces(CharSequence query) {
        Log.i("AcmePlaceAutocomplete", "Starting autocomplete query for: " + query);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                AppUtils.buildPlacesUrl(url, query, location), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.logEvent("getPlaces", response.toString());
                        results = new Gson().fromJson(response.toString(), PlacesResponse.class).getSuggestions();
                        PlaceAutocompleteAdapter.this.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logEvent("getPlaces", "Failed to get result from server: " + error);
                // On error, the previous results stay and the view is told its data is invalid.
                PlaceAutocompleteAdapter.this.notifyDataSetInvalidated();
                }
            });
        // A 5 second timeout with no retries and no backoff means a slow server fails the request
        // once and it is not sent again.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, 0, 0.0F);
        request.setRetryPolicy(policy);

        requestQueue.add(request);

        return null;
    }

    @NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			view = vi.inflate(R.layout.custom_autocomplete_item, parent, false);
		}
		
		PlaceSuggestion place = getItem(position);
		if(place != null) {
            TextView titleText = view.findViewById(R.id.autoCompleteItem);
            TextView addressText = view.findViewById(R.id.autoCompleteAddress);
            TextView distanceText = view.findViewById(R.id.distanceText);

            titleText.setText(place.getName());
            addressText.setText(place.getAddress());
            distanceText.setText(place.getDistanceText());
		}
		
		return view;
	}

    @Override
    public PlaceSuggestion getItem(int position) {
        // Returns null while no results have arrived, and getView then leaves the row's texts
        // unset.
        return results != null && results.size() > 0 ? results.get(position) : null;
    }
    
    @Override
    public int getCount() {
    	return results != null ? results.size() : 0;
    }
    
    @NonNull
	@Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // The shown results stay until the response replaces them on the main thread.
                if (constraint != null) {
                    requestPlaces(constraint);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        };
    }
}
