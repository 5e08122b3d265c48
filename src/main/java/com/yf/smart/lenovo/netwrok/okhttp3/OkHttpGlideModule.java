/*
 * Makes Glide fetch GlideUrl images as InputStreams through an OkHttp client with 20-second
 * connect and read timeouts, replacing Glide's default URL loader. registerComponents builds that
 * client with a custom SSL socket factory and a hostname verifier that delegates to OkHttp's
 * OkHostnameVerifier. It then registers an OkHttpLoaderFactory wrapping the client. applyOptions
 * leaves the builder unchanged, and Glide calls both methods during its initialization.
 */
package com.yf.smart.lenovo.netwrok.okhttp3;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@Deprecated
public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        X509TrustManager xtmc = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{xtmc}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();//okhttp3
        //忽略https证书
        builder.sslSocketFactory(sslContext.getSocketFactory());
        // The next hostnameVerifier call replaces this one; both delegate to OkHostnameVerifier,
        // so the resulting check is the same.
        builder.hostnameVerifier(hostnameVerifier);
        builder.hostnameVerifier(new HostnameVerifier()
        {
            @Override
            public boolean verify(String s, SSLSession sslSession)
            {
                return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
            }
        });

        // Both timeouts are 20 seconds; registry.replace drops any earlier GlideUrl-to-InputStream
        // loaders, so every such image load goes through this client.
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpLoaderFactory(builder.build()));
    }
}
