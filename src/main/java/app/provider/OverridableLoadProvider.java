/*
 * Wraps a load provider and lets a source decoder and a fetcher be replaced per instance. Each
 * getter returns the local value when one is set and otherwise asks the wrapped provider, so
 * setting null restores delegation. The model loader always comes from the wrapped provider.
 */
package app.provider;

import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import data.fetch.DataFetcher;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

public class OverridableLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
    private final LoadProvider<A, T, Z, R> base;
    private ResourceEncoder<Z> encoder;
    private ResourceDecoder<T, Z> sourceDecoder;
    private ResourceDecoder<File, Z> cacheDecoder;
    private ResourceTranscoder<Z, R> transcoder;
    private DataFetcher<T> fetcher;

    public OverridableLoadProvider(LoadProvider<A, T, Z, R> base) {
        this.base = base;
    }

    @Override
    public DataFetcher<T> getFetcher() {
        return fetcher != null ? fetcher : base.getFetcher();
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        return transcoder != null ? transcoder : base.getTranscoder();
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return encoder != null ? encoder : base.getEncoder();
    }

    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        return sourceDecoder != null ? sourceDecoder : base.getSourceDecoder();
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return cacheDecoder != null ? cacheDecoder : base.getCacheDecoder();
    }

    @Override
    public OverridableLoadProvider<A, T, Z, R> clone() {
        try {
            return (OverridableLoadProvider<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; wrapping the checked exception
            // means clone needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        return base.getModelLoader();
    }

    public void setSourceDecoder(ResourceDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    public void setFetcher(DataFetcher<T> fetcher) {
        this.fetcher = fetcher;
    }
}
