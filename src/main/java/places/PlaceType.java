package places;

/**
 * The two places a user can keep apart from the search history.
 */
public enum PlaceType {
    /**
     * Gson stores enum constants by name, so renaming one breaks places already saved.
     */
    HOME,
    WORK
}
