package app.provider;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

import java.io.File;

import data.fetch.DataFetcher;

/**
 * The data-side parts of a load: how data of type T is fetched and decoded into a resource of
 * type Z, and how that resource is written to and read back from the disk cache.
 */
public interface DataLoadProvider<T, Z> {
    ResourceEncoder<Z> getEncoder();

    /**
     * Reads back what getEncoder wrote to the disk cache, so the two must agree on the format.
     */
    ResourceDecoder<File, Z> getCacheDecoder();

    ResourceDecoder<T, Z> getSourceDecoder();

    DataFetcher<T> getFetcher();
}
