package data.fetch;

import com.bumptech.glide.Priority;

/**
 * Loads data of type {@code T} and releases it again when it is no longer needed.
 */
public interface DataFetcher<T> {

    /**
     * Opens and returns the data.
     *
     * @param priority The priority of the request.
     */
    public T loadData(Priority priority) throws Exception;

    /**
     * Releases the result of {@link #loadData(Priority)}.
     */
    public void cleanup();

    /**
     * Returns a string identifying the data fetched by this object.
     */
    public String getId();

    /**
     * Called when a load is cancelled.
     */
    public void cancel();
}
