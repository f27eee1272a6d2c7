package places;

/**
 * A saved trip: a start and a destination under an id.
 */
public class PlacePair {
    private Place start;
    private Place destination;
    private String id;

    /**
     * Nothing is checked here. SavedRoutesAdapter calls getLabel on both places, so a saved pair
     * needs both set.
     */
    public static PlacePair create(Place start, Place destination, String id) {
        PlacePair pair = new PlacePair();
        pair.start = start;
        pair.destination = destination;
        pair.id = id;
        return pair;
    }

    public Place getStart() {
        return start;
    }

    public Place getDestination() {
        return destination;
    }

    public String getId() {
        return id;
    }
}
