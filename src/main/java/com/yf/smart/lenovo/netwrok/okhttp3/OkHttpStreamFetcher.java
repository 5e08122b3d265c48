/*
 * Loads one GlideUrl as an InputStream for Glide's pipeline using an asynchronous OkHttp call.
 * loadData copies the URL and its headers into a request and enqueues it. The response body and
 * stream are kept in fields so cleanup can close them after Glide has read the data, and cancel
 * stops the call in flight. Because call, stream and responseBody hold one load's state, each
 * instance serves a single load.
 */
package com.yf.smart.lenovo.netwrok.okhttp3;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements DataFetcher<InputStream>{
    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;
    /**
     * volatile so cancel, which may run on another thread, sees the call that loadData assigned.
     */
    private volatile Call call;
    InputStream stream;
    ResponseBody responseBody;

    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        // Every header attached to the GlideUrl is copied onto the OkHttp request.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        call = callFactory.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logs only when debug logging is enabled for the OkHttpFetcher tag; the failure
                // reaches Glide either way.
                if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
                    Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
                }

                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                responseBody = response.body();
                if (response.isSuccessful()) {
                    // OkHttp reports -1 here when the server sends no length; the value is passed
                    // on with the body stream to ContentLengthInputStream.
                    long contentLength = responseBody.contentLength();
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(),
                            contentLength);
                    callback.onDataReady(stream);
                } else {
                    // A non-2xx response becomes an HttpException carrying the status message and
                    // code; the body is still stored above and is closed in cleanup.
                    callback.onLoadFailed(new HttpException(response.message(),
                            response.code()));
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Closes the stream first and ignores its IOException, so the body below is still closed
        // if the stream close fails.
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
    public void cancel() {
        // Copied to a local so the null check and cancel use the same reference even if call is
        // reassigned concurrently.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came from the network, which it uses in its disk-cache
        // decisions.
        return DataSource.REMOTE;
    }
}
