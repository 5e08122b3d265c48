package com.yf.smart.lenovo.netwrok.okhttp3;

import android.util.Log;

import c.aa;
import c.e;
import c.f;
import c.x;
import c.z;

import com.a.a.c.c.g;
import com.a.a.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements com.a.a.c.a.b_2<InputStream>{
    private final e.a_2 callFactory;
    private final g glideUrl;
    private volatile e call;
    InputStream stream;
    aa responseBody;

    public OkHttpStreamFetcher(e.a_2 callFactory, g glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    @Override
    public void a(g_2 priority, final com.a.a.c.a.b_2.a_2<? super InputStream> callback) {
        x.a_2 requestBuilder = new x.a_2().a(glideUrl.b());
        for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
            requestBuilder.b(headerEntry.getKey(), headerEntry.getValue());
        }
        x request = requestBuilder.a();

        call = callFactory.a(request);
        call.a(new f() {
            @Override
            public void a(e call, IOException e) {
                if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
                    Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
                }

                callback.a(e);
            }

            @Override
            public void a(e call, z response) {
                responseBody = response.g();
                if (response.c()) {
                    long contentLength = responseBody.a();
                    stream = com.a.a.i.b_2.a(responseBody.b(),
                            contentLength);
                    callback.a(stream);
                } else {
                    callback.a(new com.a.a.c.e(response.d(),
                            response.b()));
                }
            }
        });
    }

    @Override
    public void a() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void b() {
        e local = call;
        if (local != null) {
            local.a();
        }
    }

    @Override
    public Class<InputStream> d() {
        return InputStream.class;
    }

    @Override
    public com.a.a.c.a_2 c() {
        return com.a.a.c.a_2.REMOTE;
    }
}
