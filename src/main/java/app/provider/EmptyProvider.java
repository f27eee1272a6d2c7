/*
 * Null-object provider whose encoder, decoders and fetcher are all null. It is returned when no
 * real provider is registered for a class pair.
 */
package app.provider;

import java.io.File;

import data.fetch.DataFetcher;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

public class EmptyProvider<T, Z> implements DataLoadProvider<T, Z> {
    private static final DataLoadProvider<?, ?> EMPTY_PROVIDER = new EmptyProvider<Object, Object>();

    /**
     * Hands out the single shared instance under any type arguments. The unchecked cast cannot
     * fail at runtime because generics are erased and the object keeps no typed state.
     */
    @SuppressWarnings("unchecked")
    public static <T, Z> DataLoadProvider<T, Z> empty() {
        return (DataLoadProvider<T, Z>) EMPTY_PROVIDER;
    }

    /**
     * Returns {@code null}.
     */
    @Override
    public ResourceEncoder<Z> getEncoder() {
        return null;
    }

    /**
     * Returns {@code null}.
     */
    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return null;
    }

    /**
     * Returns {@code null}.
     */
    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        return null;
    }

    /**
     * Returns {@code null}.
     */
    @Override
    public DataFetcher<T> getFetcher() {
        return null;
    }
}
