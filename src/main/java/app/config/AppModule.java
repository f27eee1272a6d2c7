/*
 * Declares two hooks that receive a Context: one sets options on a GlideBuilder, the other
 * registers components on Glide.
 */
package app.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public interface AppModule {
        void applyOptions(Context context, GlideBuilder builder);
        void registerComponents(Context context, Glide registry);
    }
