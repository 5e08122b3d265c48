/*
 * Holds one process-wide Volley queue that init creates once from a context and then starts;
 * getRequestQueue throws until init has run, so init must come before any HttpRequestManager is
 * constructed.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 请求队列
 *
 */
public class RequestQueueHolder {
    private static RequestQueue requestQueue;

    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            synchronized (RequestQueueHolder.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (null != requestQueue) {
            return requestQueue;
        } else {
            throw new RuntimeException("without mRequestQueue");
        }
    }

}
