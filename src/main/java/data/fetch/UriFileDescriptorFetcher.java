/*
 * Opens a content URI read-only through the ContentResolver and hands back the underlying
 * ParcelFileDescriptor, which cleanup later closes.
 */
package data.fetch;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Fetches a {@link ParcelFileDescriptor} for a content {@link Uri}.
 */
public class UriFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {

    public UriFileDescriptorFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected ParcelFileDescriptor openUri(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException {
        // Mode "r" asks for read-only access; a URI that cannot be opened throws
        // FileNotFoundException, which passes out of loadData.
        AssetFileDescriptor assetFD = contentResolver.openAssetFileDescriptor(uri, "r");
        // Only the inner descriptor is handed on; the wrapper's start offset and length are not
        // used.
        return assetFD.getParcelFileDescriptor();
    }

    @Override
    protected void close(ParcelFileDescriptor fileDescriptor) throws IOException {
        fileDescriptor.close();
    }
}
