/*
 * Adds to a data-load provider the loader from model A to data T and the transcoder from resource
 * Z to R.
 */
package app.provider;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public interface LoadProvider<A, T, Z, R> extends DataLoadProvider<T, Z> {
    public ModelLoader<A, T> getModelLoader();
    public ResourceTranscoder<Z, R> getTranscoder();
}
