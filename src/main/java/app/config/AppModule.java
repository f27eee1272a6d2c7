package app.config;

import android.content.Context;

import imaging.ComponentRegistry;
import imaging.OptionsBuilder;

/**
 * Hook that receives the context so it can set loader options and register components.
 */
public interface AppModule {
        void applyOptions(Context context, OptionsBuilder builder);
        void registerComponents(Context context, ComponentRegistry registry);
    }
