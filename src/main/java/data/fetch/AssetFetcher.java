/*
 * Opens one file from the app's packaged assets through an AssetManager, with subclasses choosing
 * what kind of handle openAsset returns and how close releases it. loadData keeps the handle so
 * cleanup can close it, and close failures are only logged at verbose level.
 */
package data.fetch;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import com.bumptech.glide.Priority;

public abstract class AssetFetcher<T> implements DataFetcher<T> {
    private T data;
    private final AssetManager assetManager;
    private final String assetPath;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public void cleanup() {
        T data = this.data;
        if (data == null) {
            return;
        }
        try {
            close(data);
        } catch (IOException e) {
            if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                Log.v("AssetUriFetcher", "Failed to close data", e);
            }
        }
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        // The handle is stored before it is returned; if cleanup runs before any load, data is
        // still null and nothing is closed.
        return data = openAsset(assetManager, assetPath);
    }

    protected abstract void close(T data) throws IOException;

    @Override
    public void cancel() {
    }

    protected abstract T openAsset(AssetManager assetManager, String assetPath) throws IOException;

    @Override
    public String getId() {
        return assetPath;
    }
}
