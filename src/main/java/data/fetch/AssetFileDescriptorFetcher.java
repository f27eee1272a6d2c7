/*
 * Supplies asset contents as a ParcelFileDescriptor for the shared asset load and cleanup flow.
 */
package data.fetch;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AssetFileDescriptorFetcher extends AssetFetcher<ParcelFileDescriptor> {
    public AssetFileDescriptorFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    protected void close(ParcelFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    protected ParcelFileDescriptor openAsset(AssetManager assetManager, String assetPath)
            throws IOException {
        // openFd only succeeds for assets stored uncompressed in the package; others throw an
        // IOException out of loadData.
        return assetManager.openFd(assetPath).getParcelFileDescriptor();
    }
}
