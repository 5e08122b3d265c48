/*
 * Volley request that sends an optional JSON body and parses the response into the given class
 * with Gson. The body string is null when no JSONObject is given. The response is decoded with the
 * charset from its headers (UTF-8 by default), logged, and returned with cache headers.
 */
package com.yf.smart.lenovo.netwrok.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yf.smart.lenovo.util.log.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class GsonRequest<T> extends JsonRequest<T> {

    Response.Listener<T> successListener;
    private Class<T> clazz;

    public GsonRequest(int method, String url, JSONObject body,
                       Class<T> clazz, Response.Listener<T> successListener,
                       Response.ErrorListener listener) {
        super(method, url, body == null ? null : body.toString(), successListener, listener);
        this.successListener = successListener;
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtil.logFormatted("TakeTimeRequest", json);
            // Any exception during decoding or parsing becomes a ParseError for the error listener
            // instead of being thrown.
            return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Parsed results go to the listener stored by the constructor.
        successListener.onResponse(response);
    }
}
