/*
 * Supplies asset contents as an InputStream for the shared asset load and cleanup flow.
 */
package data.fetch;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamFetcher extends AssetFetcher<InputStream> {
    public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    protected void close(InputStream data) throws IOException {
        data.close();
    }

    @Override
    protected InputStream openAsset(AssetManager assetManager, String assetPath) throws IOException {
        // The stream is returned unbuffered; readers that want buffering must wrap it.
        return assetManager.open(assetPath);
    }
}
