/*
 * Gson adapter that maps a LatLng to and from a two-key JSON object; a JSON null maps to a null
 * LatLng in both directions.
 */
package app.transit.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes a LatLng as {"lat":..,"lng":..}. Unknown keys are skipped and a missing
 * coordinate counts as 0.
 */
public class LatLngTypeAdapter extends TypeAdapter<LatLng> {

    @Override
    public void write(JsonWriter out, LatLng value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("lat").value(value.latitude);
        out.name("lng").value(value.longitude);
        out.endObject();
    }

    @Override
    public LatLng read(JsonReader in) throws IOException {
        // A JSON null must be consumed with nextNull, or the reader stays positioned on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        double lat = 0;
        double lng = 0;
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (name.equals("lat")) {
                lat = in.nextDouble();
            } else if (name.equals("lng")) {
                lng = in.nextDouble();
            } else {
                // skipValue consumes a whole nested value, so an extra key of any shape leaves the
                // reader on the next name; for example {"lat":1,"alt":{},"lng":2} reads as (1, 2).
                in.skipValue();
            }
        }
        in.endObject();
        return new LatLng(lat, lng);
    }
}
