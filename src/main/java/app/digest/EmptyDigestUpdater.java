package app.digest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import hashing.DigestUpdater;

/**
 * Stateless no-op updater shared through one instance; a digest fed only through it stays the
 * digest of no input.
 */
public final class EmptyDigestUpdater implements DigestUpdater {
    private static final EmptyDigestUpdater INSTANCE = new EmptyDigestUpdater();

    private EmptyDigestUpdater() {
    }

    public static EmptyDigestUpdater getInstance() {
        return INSTANCE;
    }

    // Contributes nothing to the digest
    @Override
    public void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException {
    }
}
