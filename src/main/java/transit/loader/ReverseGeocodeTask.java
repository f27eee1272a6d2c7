/*
 * Turns a map coordinate into one postal address on a background thread, using the platform
 * Geocoder with the device's default locale.
 */
package transit.loader;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a map position in the background using {@link Geocoder}.
 */
public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, Address>
{
    private Context context;
  
    public ReverseGeocodeTask(Context mapContext)
    {
        this.context = mapContext;
    }
  
    @Override
    protected Address doInBackground(LatLng... params) {
        List<Address> results = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault() );
        // Only the first point is looked up, so execute needs at least one.
        LatLng mapPoint = params[0];
        try {
            // Asks for at most one match; a network or service failure and an empty result both
            // give null.
            results = geocoder.getFromLocation(mapPoint.latitude, mapPoint.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if(results != null && results.size() > 0) {
            return results.get(0);
        }
        return null;
    }
}
