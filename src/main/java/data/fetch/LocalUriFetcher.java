package data.fetch;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.bumptech.glide.Priority;

/**
 * A generic {@link DataFetcher} implementation that opens data for a {@link Uri}
 * through a {@link ContentResolver}.
 */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
    /**
     * Set by loadData and closed by cleanup. Null until the first successful open.
     */
    private T data;
    private final Context appContext;
    private final Uri uri;

    /**
     * Keeping only the application context stops the fetcher from holding on to an activity for as
     * long as the fetcher lives.
     */
    public LocalUriFetcher(Context context, Uri uri) {
        // Only the application context is kept.
        appContext = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public final T loadData(Priority priority) throws Exception {
        final ContentResolver contentResolver = appContext.getContentResolver();
        data = openUri(uri, contentResolver);
        return data;
    }

    @Override
    public void cleanup() {
        // Close failures are never thrown. They are logged only when verbose logging is on for
        // this tag.
        T data = this.data;
        if (data != null) {
            try {
                close(data);
            } catch (IOException e) {
                if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) {
                    Log.v("LocalUriFetcher", "failed to close data", e);
                }
            }
        }
    }

    /**
     * Closes the received data.
     *
     * @param data The data to close. This should be the same object as the one
     *             returned by {@link #openUri(Uri, ContentResolver)}.
     * @throws IOException
     */
    protected abstract void close(T data) throws IOException;

    @Override
    public void cancel() {
        // Do nothing.
    }

    /**
     * Opens the data for the specified URI.
     *
     * @param uri The URI that identifies the data to open.
     */
    protected abstract T openUri(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException;

    @Override
    public String getId() {
        // The URI string is the id, so two fetchers for the same URI report the same id.
        return uri.toString();
    }
}
