/*
 * A Glide module that leaves builder options at their defaults and registers
 * OkHttpsUrlLoader.Factory, so GlideUrl models are loaded as InputStreams through OkHttp.
 */
package com.cynonex.xmeeting.network.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.module.GlideModule;

public class OkHttpsGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // The no-argument Factory shares one lazily created client across all loaders it builds.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpsUrlLoader.Factory());
    }
}
