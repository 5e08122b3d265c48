package com.yf.smart.lenovo.netwrok.okhttp3;

import android.content.Context;

import c.u;

import com.a.a.c.c.g;
import com.a.a.d_2;
import com.a.a.e.c_2;
import com.a.a.h_2;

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
public class OkHttpGlideModule implements c_2 {

    @Override
    public void a(Context context, d_2 builder) {
    }

    @Override
    public void a(Context context, com.a.a.c_2 glide, h_2 registry) {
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
                return true;
            }
        };

        u.a_2 builder = new u.a_2();//okhttp3
        //忽略https证书
        builder.a(sslContext.getSocketFactory());
        builder.a(hostnameVerifier);
        builder.a(new HostnameVerifier()
        {
            @Override
            public boolean verify(String s, SSLSession sslSession)
            {
                return true;
            }
        });

        builder.a(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        registry.b(g.class, InputStream.class, new OkHttpUrlLoader.OkHttpLoaderFactory(builder.a()));
    }
}
