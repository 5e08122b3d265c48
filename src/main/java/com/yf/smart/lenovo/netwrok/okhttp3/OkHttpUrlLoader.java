/*
 * Glide model loader that turns every GlideUrl into a load backed by OkHttpStreamFetcher, with all
 * loads sharing one Call.Factory. The nested factory hands Glide this loader. It either takes a
 * given Call.Factory or lazily creates one default OkHttpClient, shared by every factory built
 * with the no-argument constructor.
 */
package com.yf.smart.lenovo.netwrok.okhttp3;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Double-checked locking on this volatile field ensures that concurrent first calls create
         * only one OkHttpClient.
         */
        private static volatile Call.Factory defaultCallFactory;

        private Call.Factory callFactory;

        private static Call.Factory getDefaultCallFactory() {
            if (defaultCallFactory == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (defaultCallFactory == null) {
                        defaultCallFactory = new OkHttpClient();
                    }
                }
            }
            return defaultCallFactory;
        }

        public OkHttpLoaderFactory() {
            this(getDefaultCallFactory());
        }

        public OkHttpLoaderFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        /**
         * Does nothing, so the call factory is not shut down when Glide tears down the factory.
         */
        @Override
        public void teardown() {
        }
    }

    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public boolean handles(GlideUrl glideUrl) {
        // Accepts every GlideUrl, so no URL falls through to another loader registered for the
        // same types.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The model itself serves as the cache key and the fetcher's source; width, height and
        // options do not change the request.
        return new LoadData<>(model, new OkHttpStreamFetcher(callFactory,model));
    }

}
