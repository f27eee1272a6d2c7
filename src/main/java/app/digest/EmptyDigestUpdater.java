/*
 * A Glide cache key singleton whose updateDiskCacheKey writes no bytes, so it adds nothing to any
 * digest; callers share the one instance from getInstance.
 */
package app.digest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptyDigestUpdater implements Key {
    private static final EmptyDigestUpdater INSTANCE = new EmptyDigestUpdater();

    private EmptyDigestUpdater() {
    }

    public static EmptyDigestUpdater getInstance() {
        return INSTANCE;
    }

    // Contributes nothing to the digest
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
    }
}
