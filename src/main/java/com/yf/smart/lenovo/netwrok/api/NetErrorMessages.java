/*
 * Turns an error object from a Volley request, a Gson parse or the upload thread into a
 * user-facing string resource. Connectivity is checked first, so with no connected active network
 * every error, even null, gives net_unuse. After that the checks run in a fixed order: timeouts,
 * server errors, network errors, parse errors, null, then anything else. Server errors with status
 * 401, 404 or 422 may supply their own text from the response body.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yf.smart.lenovo.R;

import java.net.SocketTimeoutException;
import java.util.Map;

public class NetErrorMessages {

    /**
     * 根据接口列出错误消息
     * @param error 返回的错误对象
     * @param context 上下文
     * @return 返回错误描述
     */
    public static String getErrorMessage(Object error, Context context) {
        String errorString = null;
        // Checked before the error type, so an offline device never sees a timeout or server
        // message.
        boolean isNetworkAvailable = isNetworkAvailable(context);

        if (!isNetworkAvailable) {
            errorString = context.getResources().getString(R.string.net_unuse);
        }  else if (error instanceof TimeoutError) {
            errorString = context.getResources().getString(R.string.server_timeout);
        } else if (error instanceof SocketTimeoutException) {
            errorString = context.getResources().getString(R.string.server_timeout);
        } else if (isServerError(error)) {
            errorString = getServerErrorMessage(error, context);
        } else if (isNetworkError(error)) {
            errorString = context.getResources().getString(R.string.network_anomaly);
        } else if (error instanceof JsonSyntaxException || error instanceof ParseError) {
            errorString = context.getResources().getString(R.string.analytic_fail);
        } else if (error == null) {
            errorString = context.getResources().getString(R.string.get_info_fail);
        } else {
            errorString = context.getResources().getString(R.string.unknown_exception);
        }
        return errorString;
    }

    /**
     * 判断是否是网络错误
     */
    private static boolean isNetworkError(Object error) {
        return error instanceof NetworkError || error instanceof NoConnectionError;
    }

    /**
     * 判断是否是服务器错误
     */
    private static boolean isServerError(Object error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    /**
     * 返回服务器错误描述信息
     * @param error 服务器返回的错误对象
     * @return 错误描述信息
     */
    private static String getServerErrorMessage(Object error, Context context) {
        String errorString;
        Map<String, String> map = null;
        // Only ServerError or AuthFailureError reach this method, and both are VolleyError
        // subclasses.
        VolleyError volleyError = (VolleyError) error;
        NetworkResponse response = volleyError.networkResponse;
        // A server error that carries no response gives unknown_exception.
        if (response != null) {
            int statusCode = response.statusCode;
            switch (statusCode) {
                // For these statuses the body is read as a JSON object of strings: a 401 with
                // {"error":"token expired"} returns "token expired", while a 500 returns
                // server_exception.
                case 401:
                case 404:
                case 422:
                    try {
                        Gson gson = new Gson();
                        // Decoded with the platform default charset; an empty body makes fromJson
                        // return null, which the null check below catches.
                        String json = new String(response.data);
                        TypeToken typeToken = new TypeToken<Map<String, String>>(){};
                        map = gson.fromJson(json, typeToken.getType());
                        if (map == null || !map.containsKey("error")) {
                            // Without an "error" key, this falls back to the generic
                            // server_exception text.
                            errorString = context.getResources().getString(R.string.server_exception);
                        } else {
                            errorString = map.get("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not a string map also falls back to the generic
                        // server_exception text.
                        errorString = context.getResources().getString(R.string.server_exception);
                    }
                    break;
                default:
                    errorString = context.getResources().getString(R.string.server_exception);
            }
        } else {
            errorString = context.getResources().getString(R.string.unknown_exception);
        }
        return errorString;
    }

    /**
     * 判断手机网络是否可用
     *
     * @param context 上下文
     * @return true 有效 false 无效
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        // getSystemService can return null, which leaves flag false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                // Both checks must hold; a null active network, such as in airplane mode, leaves
                // flag false.
                flag = netWorkInfo.isConnected() && netWorkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return flag;
    }
}
