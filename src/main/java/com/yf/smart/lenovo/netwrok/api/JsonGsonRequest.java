/*
 * Volley request like GsonRequest, but with headers supplied by the caller. The JSON body is sent,
 * and the response is decoded with the header charset or UTF-8, logged under JsonHeadRequest and
 * parsed into the target class with Gson. getHeaders adds JSON Accept, Charset and Content-Type
 * entries to the caller's map before returning it.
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
import java.util.Map;

import org.json.JSONObject;

public class JsonGsonRequest<T> extends JsonRequest<T> {

    Response.Listener<T> successListener;
    private Class<T> clazz;
    private Map<String, String> headers;

    public JsonGsonRequest(int method, String url, JSONObject body, Map<String, String> headers,
                           Class<T> clazz, Response.Listener<T> successListener,
                           Response.ErrorListener listener) {
        super(method, url, body == null ? null : body.toString(), successListener, listener);

        this.successListener = successListener;
        // The map is stored as given, so getHeaders later writes into the caller's own map. It
        // must be non-null and mutable.
        this.headers = headers;
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtil.logFormatted("JsonHeadRequest", json);
            // Any decoding or parsing exception becomes a ParseError for the error listener.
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
    public Map<String, String> getHeaders() {
        // Writes all three entries on every call, replacing any values the caller put under these
        // keys.
        headers.put("Accept", "application/json");
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type","application/json; charset=UTF-8");
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        successListener.onResponse(response);
    }


}
