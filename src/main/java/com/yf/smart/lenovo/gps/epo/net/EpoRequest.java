/*
 * Static entry points for the EPO network calls. The leap-second fetch and the update check go
 * through ServerApi, while file downloads use the xUtils HttpUtils downloader. Each call logs
 * under the EpoTest tag and forwards the outcome to an EpoCallback, passing every failure as code
 * -1 with the library's message.
 */
package com.yf.smart.lenovo.gps.epo.net;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.gps.epo.bean.EPOUpdateInfoResult;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;

import java.io.File;

public class EpoRequest {

    public static void fetchLeapSecond(Context context, final EpoCallback<LeapSecondResult> callback) {
        Log.i("EpoTest", "getLeapSecond");
        // A null result is still passed to onSuccess; only the log line is skipped.
        ServerApi.getInstance().getLeapSecond(context, new Callback<LeapSecondResult>() {
            @Override
            public void onResult(LeapSecondResult result) {
                if (result != null) {
                    Log.i("EpoTest", "getLeapSecond success LeapSecondResult getLeapSecond:" + result.getLeapSecond());
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String message) {
                Log.i("EpoTest", "getLeapSecond fail error:" + message);
                callback.onFailure(-1, message);
            }
        }, LeapSecondResult.class);
    }

    public static void checkUpdate(int startHour, final EpoCallback<EPOUpdateInfoResult> callback) {
        Log.i("EpoTest", "EpoDataRequest checkUpdate");
        // Uses the application context instead of one from the caller. The result goes to
        // onSuccess unchecked, so calling EPOUpdateInfoResult.isValid is left to the callback.
        ServerApi.getInstance().checkEpoUpdate(LenovoApplication.appContext, startHour, new Callback<EPOUpdateInfoResult>() {
            @Override
            public void onResult(EPOUpdateInfoResult result) {
                Log.i("EpoTest", "EpoDataRequest checkUpdate success");
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String message) {
                Log.i("EpoTest", "EpoDataRequest checkUpdate fail");
                callback.onFailure(-1, message);
            }
        }, EPOUpdateInfoResult.class);
    }

    public static void downloadFile(String url, String savePath, final EpoCallback<File> callback) {
        // A public wrapper that delegates straight to downloadFileInternal.
        downloadFileInternal(url, savePath, callback);
    }

    private static void downloadFileInternal(String url, String savePath, final EpoCallback<File> callback) {
        Log.i("EpoTest", "EpoDataRequest downloadFile ");
        // A new HttpUtils is made for each call. The download is written to savePath and the
        // resulting File goes to onSuccess. The HttpException is dropped, and only its message
        // reaches onFailure.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, savePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                Log.i("EpoTest", "EpoDataRequest downloadFile onSuccess");
                File file = fileResponseInfo.result;
                callback.onSuccess(file);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("EpoTest", "EpoDataRequest downloadFile onFailure msg:" + s);
                callback.onFailure(-1, s);
            }
        });
    }
}
