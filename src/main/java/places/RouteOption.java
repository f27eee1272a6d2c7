/*
 * Wraps either one place or one trip so both can sit in a single saved list. Only the member
 * matching the type is set; the other stays null.
 */
package places;

/**
 * One saved entry: type 0 holds a single place, type 1 a start and destination pair.
 */
public class RouteOption {
    /**
     * 0 = place, 1 = place pair.
     */
    private int type;
    private Place place;
    private PlacePair placePair;

    public static RouteOption fromPlace(Place place) {
        RouteOption option = new RouteOption();
        option.type = 0;
        option.place = place;
        return option;
    }

    public static RouteOption fromPlacePair(PlacePair placePair) {
        RouteOption option = new RouteOption();
        option.type = 1;
        option.placePair = placePair;
        return option;
    }

    public int getType() {
        return type;
    }

    public Place getPlace() {
        return place;
    }

    public PlacePair getPlacePair() {
        return placePair;
    }
}
