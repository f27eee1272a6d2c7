package places;

import java.util.ArrayList;

/**
 * The saved places and trips, in the order they were saved; stored as JSON with Gson.
 */
public class SavedObjectList extends ArrayList<RouteOption> {
}
