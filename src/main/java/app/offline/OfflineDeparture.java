/*
 * Holds one offline departure row and maps its numeric type code to a transport-mode name, then
 * maps that name to a drawable icon. The full constructor computes the mode name once and stores
 * it, and getIconRes switches on the stored name. The type code must therefore be set before
 * deriveType runs.
 */
package app.offline;

import com.drarenor.transitworld.israel.R;

import transit.loader.CatalogLoader;

public class OfflineDeparture {
    private int id;
    private String type;
    private String color;
    private String name;
    private String dir;
    private String stops;
    private byte typeId;

    public OfflineDeparture(int id, byte typeId, String color, String name, String dir, String stops) {
        this.id = id;
        this.typeId = typeId;
        // This must follow the typeId assignment: deriveType reads that field, and if it ran
        // earlier it would see 0 and always yield Subway.
        this.type = deriveType();
        this.color = color;
        this.name = name;
        this.dir = dir;
        this.stops = stops;
    }

    public OfflineDeparture() {

    }


    public int getColorValue() {
        return CatalogLoader.parseIntOrDefault(color);
    }

    /**
     * Checks rising upper bounds, so each code lands in the first band it is below. Code 20 fails
     * <2, <9 and <18 but passes <28, giving Suburban. Because typeId is a byte, negative codes
     * give Subway and 112 through 127 give Flight.
     */
    public String deriveType() {
        if (typeId < 2)
            return "Subway";
        else if (typeId < 9)
            return "Tram";
        else if (typeId < 18)
            return "Railway";
        else if (typeId < 28)
            return "Suburban";
        else if (typeId < 34)
            return "Urban";
        else if (typeId < 57)
            return "Ferry";
        else if (typeId < 85)
            return "Bus";
        else if (typeId < 99)
            return "Funicular";
        else if (typeId < 112)
            return "Taxi";
        else
            return "Flight";
    }

    /**
     * Railway and Urban share the underground icon. Subway, Suburban and any other name fall
     * through to the default subway icon, so code 20 (Suburban) shows ic_subway.
     */
    public int getIconRes() {
        switch (type) {
            case "Bus" -> {
                return R.drawable.ic_bus;
            }
            case "Flight" -> {
                return R.drawable.ic_flight;
            }
            case "Railway" -> {
                return R.drawable.ic_underground;
            }
            case "Taxi" -> {
                return R.drawable.ic_taxi;
            }
            case "Tram" -> {
                return R.drawable.ic_tram;
            }
            case "Ferry" -> {
                return R.drawable.ic_ferry;
            }
            case "Funicular" -> {
                return R.drawable.ic_funicular;
            }
            case "Urban" -> {
                return R.drawable.ic_underground;
            }
            default -> {
                return R.drawable.ic_subway;
            }
        }
    }

    /**
     * Returns an empty string instead of null, so the direction can be displayed as is.
     */
    public String getDir() {
        if (dir == null)
            return "";
        else
            return dir;
    }

    public int getId() {
        return id;
    }


    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "OfflineDeparture{" +
                "id=" + id +
                ", type=" + type +
                ", color=" + color +
                ", name='" + name + '\'' +
                ", dir='" + dir + '\'' +
                ", stops='" + stops + '\'' +
                '}';
    }
}
