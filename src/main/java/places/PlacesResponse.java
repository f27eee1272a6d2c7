package places;

import java.util.List;

/**
 * The places endpoint's answer: {"suggestions":[...]}.
 */
public class PlacesResponse {
    /**
     * Stays null when the answer has no suggestions key.
     */
    private List<PlaceSuggestion> suggestions;

    public List<PlaceSuggestion> getSuggestions() {
        return suggestions;
    }
}
