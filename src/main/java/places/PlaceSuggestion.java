package places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * One autocomplete suggestion from the places endpoint. The position is kept as two plain numbers
 * so Gson never has to reflect into LatLng.
 */
public class PlaceSuggestion {
    private String name;
    private String address;
    private double lat;
    private double lng;
    // Distance from the search point, in metres
    private double distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        // The fields are primitives, so a suggestion sent without coordinates gives 0,0 rather
        // than null.
        return new LatLng(lat, lng);
    }

    /**
     * Whole metres below 1000 m, for example "350 m"; kilometres with one decimal from there on,
     * for example "1.2 km".
     */
    public String getDistanceText() {
        // For example, 350.4 gives "350 m" and 1234 gives "1.2 km". Locale.US keeps the decimal
        // point a dot on every device.
        if (distance < 1000) {
            return Math.round(distance) + " m";
        }
        return String.format(Locale.US, "%.1f km", distance / 1000);
    }

    /**
     * The text a picked suggestion puts into the input (AutoCompleteTextView writes toString()):
     * the name, then the address when there is one.
     */
    @Override
    public String toString() {
        return address == null || address.isEmpty() ? name : name + ", " + address;
    }
}
