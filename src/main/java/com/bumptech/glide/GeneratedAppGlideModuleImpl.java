/*
 * Forwards Glide's option, component and manifest-parsing hooks to one UnsafeOkHttpGlideModule
 * held for the app's life, and asks Glide to exclude no module classes.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quabeto.talklife.utilities.UnsafeOkHttpGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Hands the app's UnsafeOkHttpGlideModule to Glide, which looks this class up by name at start
 * (Glide's annotation processor writes it in builds that have the processor; this build has not).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final UnsafeOkHttpGlideModule appGlideModule = new UnsafeOkHttpGlideModule();

    /**
     * The context is not needed; the delegate module is built in the field initializer.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module found by manifest parsing is skipped.
        return Collections.emptySet();
    }
}
