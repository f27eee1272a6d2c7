package places;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.drarenor.transitworld.israel.R;

/**
 * A named place. It is stored with Gson, so the position is kept as two plain numbers.
 */
public class Place {
    private String name;
    private String address;
    private String id;
    /**
     * Wrappers, so a place saved without a position reads back as null. Plain doubles would read
     * as 0,0.
     */
    private Double lat;
    private Double lng;
    private PlaceType type;

    public static Place create(String name, String address, String id, LatLng latLng) {
        Place place = new Place();
        place.name = name;
        place.address = address;
        place.id = id;
        // A null latLng leaves both fields null, so getLatLng returns null and isValid is false.
        if (latLng != null) {
            place.lat = latLng.latitude;
            place.lng = latLng.longitude;
        }
        return place;
    }

    /**
     * A place can be searched from only when it exists and has a position.
     */
    public static boolean isValid(Place place) {
        return place != null && place.getLatLng() != null;
    }

    public String getName() {
        return name;
    }

    public PlaceType getType() {
        return type;
    }

    public LatLng getLatLng() {
        return lat != null && lng != null ? new LatLng(lat, lng) : null;
    }

    /**
     * Home and work show as such; any other place by its name.
     */
    public String getLabel(Context context) {
        // create never sets type, so places made there always show by name.
        if (type == PlaceType.HOME) return context.getString(R.string.home);
        if (type == PlaceType.WORK) return context.getString(R.string.work);
        return name;
    }

    /**
     * The label followed by the address, when there is one.
     */
    public String getDescription(Context context) {
        String label = getLabel(context);
        // The address is not repeated when it equals the label. For example, name "Central" with
        // address "Central" gives "Central", not "Central, Central".
        return address == null || address.isEmpty() || address.equals(label) ? label : label + ", " + address;
    }
}
