/*
 * Maps a (data class, resource class) pair to a provider. A pair with no registration gets the
 * shared empty provider instead of null.
 */
package app.provider;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.util.MultiClassKey;

public class ProviderRegistry {

    /**
     * Shared lookup key, reused for every lookup request
     */
    private static final MultiClassKey lookupKey = new MultiClassKey();
    private final Map<MultiClassKey, DataLoadProvider<?, ?>> providers =
            new HashMap<MultiClassKey, DataLoadProvider<?, ?>>();

    public <T, Z> DataLoadProvider<T, Z> getProvider(Class<T> dataClass, Class<Z> resourceClass) {
        final DataLoadProvider<T, Z> result;
        // The key is static and mutable, so the lock stops lookups on any registry instance from
        // re-setting it between set and get.
        synchronized (lookupKey) {
            lookupKey.set(dataClass, resourceClass);
            result = (DataLoadProvider<T, Z>) providers.get(lookupKey);
        }
        return result == null ? EmptyProvider.<T, Z>empty() : result;
    }

    public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass, DataLoadProvider<T, Z> provider) {
        // Each entry needs a fresh key because the map keeps the key object. Storing the shared
        // lookup key would let the next lookup change a stored key.
        providers.put(new MultiClassKey(dataClass, resourceClass), provider);
    }
}
