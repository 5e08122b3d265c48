/*
 * Sends JSON requests through the shared Volley queue and hands each parsed result or error to a
 * Callback, optionally showing a loading dialog while a request runs. Every public method follows
 * the same order: show the dialog, then build a request whose success and error listeners report
 * to the callback and then dismiss and clear the dialog. It then sets the timeout with one retry,
 * tags the request, records the tag and enqueues it. The dialog field is shared by all requests
 * from one instance, so the first request to finish dismisses it even if others are still running.
 * The queue is fetched from RequestQueueHolder at construction, so RequestQueueHolder.init must
 * have run first.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yf.smart.lenovo.ui.view.SweetAlert.LoadingDialog;
import com.yf.smart.lenovo.util.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求层，基于Volley
 */
public class HttpRequestManager {

    //连接超时时间，15S
    private int timeout = 15 * 1000;

    /**
     * Dialog currently shown by showProgress; null means none is showing. Each completion path
     * dismisses it and resets it to null, which lets the next request show a new one.
     */
    private LoadingDialog progressDialog;
    /**
     * Read when the manager is constructed; getRequestQueue throws a RuntimeException if
     * RequestQueueHolder.init has not been called yet.
     */
    protected RequestQueue requestQueue = RequestQueueHolder.getRequestQueue();
    /**
     * Tags of the requests this manager has enqueued; this class only appends to it, so reusing a
     * tag adds a duplicate entry.
     */
    private List<String> tags;


    public HttpRequestManager() {
        if (tags == null) {
            tags = new ArrayList<>();
        }
    }

    //request请求超时时间设置
    public void setTimeout(int timeout) {
        // Value in milliseconds handed to DefaultRetryPolicy; it affects only requests issued
        // after this call.
        this.timeout = timeout;
    }

    @SuppressWarnings("rawtypes")
    public <T> void postJson(final Context context, String url, Map<String, String> map,
                             String TAG, final Callback callback, Class<T> clazz, boolean showProgress) {
        //是否显示进度条
        showProgress(context, showProgress);
        // The map's entries become the fields of the JSON body, each value a string, and clazz is
        // passed to GsonRequest as the target type.
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, new JSONObject(map), clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                // A null parsed result goes to onFailure instead of onResult, so onResult never
                // receives null from this path.
                if (t != null) {
                    callback.onResult(t);
                } else {
                    callback.onFailure(NetErrorMessages.getErrorMessage(t, context));
                }
                // Runs after the callback, so the dialog stays up while the callback executes;
                // clearing the field lets showProgress create a new dialog next time.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFailure(NetErrorMessages.getErrorMessage(volleyError, context));

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

        /**
         * 请求超时设置，失败时重试一次
         */
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        // The tag lets Volley's queue cancel requests as a group by tag; it is also stored in
        // tags.
        request.setTag(TAG);
        tags.add(TAG);
        // With the default 15000 ms timeout, Volley's DefaultRetryPolicy adds timeout times the
        // 1.0 multiplier before the single retry, so the retry waits 30000 ms and a request can
        // take about 45 s before the error listener fires.
        requestQueue.add(request);
    }

    @SuppressWarnings("rawtypes")
    public <T> void postJsonString(final Context context, String url, String jsonString,
                                   String TAG, final Callback callback, Class<T> clazz, boolean showProgress) {
        //是否显示进度条
        showProgress(context, showProgress);
        // Starts as null because building the JSONObject throws JSONException when jsonString is
        // not a JSON object; the catch block returns early, so the null request is never enqueued.
        GsonRequest<T> request = null;
        try {
            request = new GsonRequest<T>(Request.Method.POST, url, new JSONObject(jsonString), clazz, new Response.Listener<T>() {
                @Override
                public void onResponse(T t) {
                    if (t != null) {
                        callback.onResult(t);
                    } else {
                        callback.onFailure(NetErrorMessages.getErrorMessage(t, context));
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    callback.onFailure(NetErrorMessages.getErrorMessage(volleyError, context));
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed input is reported through the same onFailure path as network errors, and
            // the dialog already shown is dismissed here because no listener will ever run.
            callback.onFailure(NetErrorMessages.getErrorMessage(e, context));
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            e.printStackTrace();
            return;
        }
        /**
         * 请求超时设置，失败时重试一次
         */
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        request.setTag(TAG);
        tags.add(TAG);
        requestQueue.add(request);
    }

    @SuppressWarnings("rawtypes")
    public <T> void getJson(final Context context, String url, final Map<String, String> headers, String tag,
                            final Callback callback, final Class<T> clazz, boolean showProgress) {
        showProgress(context, showProgress);

        // Despite the method name, this sends a POST with no body or params overridden, so only
        // the URL and headers carry data. The raw response string is parsed with Gson in the
        // listener, not by the request.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is raw, so the response arrives as Object and is cast back
                        // to the String produced by parseNetworkResponse.
                        String strResult = (String) response;
                        handleResponse(strResult);
                    }

                    @SuppressWarnings("unchecked")
                    public void handleResponse(String response) {
                        try {

                            LogUtil.logFormatted("HeadersRequest", response);
                            // Unlike the other methods, a null result is passed to onResult here;
                            // Gson returns null for a null or empty string, for example when
                            // decoding below yields null.
                            T result = new Gson().fromJson(response, clazz);
                            callback.onResult(result);
                        } catch (JsonSyntaxException e) {
                            // JsonSyntaxException is caught first; both branches report through
                            // onFailure, but only the general branch prints the stack trace.
                            callback.onFailure(NetErrorMessages.getErrorMessage(e, context));
                        } catch (Exception e) {
                            callback.onFailure(NetErrorMessages.getErrorMessage(e, context));
                            e.printStackTrace();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onFailure(NetErrorMessages.getErrorMessage(volleyError, context));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Writes into the caller's map on every call, so headers must be non-null and
                // mutable; these three entries overwrite any same-named keys the caller supplied.
                headers.put("Accept", "application/json");
                headers.put("Charset", "UTF-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Always decodes as UTF-8 whatever the response Content-Type says; if that
                    // charset is unsupported, the null string reaches handleResponse and Gson.
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                // parseCacheHeaders derives a cache entry from the response headers so Volley's
                // cache can store the result.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        /**
         * 请求超时设置，失败时重试一次
         */
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        request.setTag(tag);
        tags.add(tag);
        requestQueue.add(request);
    }

    @SuppressWarnings("rawtypes")
    public <T> void postJsonWithParams(final Context context, String url, final Map<String, String> headers, Map<String, String> map,
                                       String TAG, final Callback callback, Class<T> clazz, boolean showProgress) {
        showProgress(context, showProgress);

        // Same flow as postJson, except that the caller's headers are passed into JsonGsonRequest
        // along with the map body.
        JsonGsonRequest<T> request = new JsonGsonRequest<T>(Request.Method.POST, url, new JSONObject(map), headers, clazz, new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                if (t != null) {
                    callback.onResult(t);
                } else {
                    callback.onFailure(NetErrorMessages.getErrorMessage(t, context));
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFailure(NetErrorMessages.getErrorMessage(volleyError, context));

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

        /**
         * 请求超时设置，失败时重试一次
         */
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        request.setTag(TAG);
        tags.add(TAG);
        requestQueue.add(request);
    }

    /**
     * Creates a dialog only when asked and none is already held, so overlapping requests share one
     * dialog. If show throws, the created instance stays in progressDialog, and later calls skip
     * showing until a completion path clears it.
     */
    private void showProgress(Context context, boolean showProgress) {
        if (showProgress && progressDialog == null) {
            try {
                progressDialog = new LoadingDialog(context, 5);
                // The dialog can be closed with back but not by touching outside; closing it does
                // not cancel the request, and the listeners still call dismiss later.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
