package com.yf.smart.lenovo.netwrok.okhttp3;

import c.e;
import c.u;

import com.a.a.c.c.g;
import com.a.a.c.c.m;
import com.a.a.c.c.n;
import com.a.a.c.c.q;
import com.a.a.c.j;

import java.io.InputStream;

public class OkHttpUrlLoader implements m<g, InputStream> {

    public static class OkHttpLoaderFactory implements n<g, InputStream> {

        private static volatile e.a_2 defaultCallFactory;

        private e.a_2 callFactory;

        private static e.a_2 getDefaultCallFactory() {
            if (defaultCallFactory == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (defaultCallFactory == null) {
                        defaultCallFactory = new u();
                    }
                }
            }
            return defaultCallFactory;
        }

        public OkHttpLoaderFactory() {
            this(getDefaultCallFactory());
        }

        public OkHttpLoaderFactory(e.a_2 callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public m<g, InputStream> a(q multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void a() {
        }
    }

    private final e.a_2 callFactory;

    public OkHttpUrlLoader(e.a_2 callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public boolean a(g glideUrl) {
        return true;
    }

    @Override
    public m.a_2<InputStream> a(g model, int width, int height, j options) {
        return new m.a_2<>(model, new OkHttpStreamFetcher(callFactory,model));
    }

}
