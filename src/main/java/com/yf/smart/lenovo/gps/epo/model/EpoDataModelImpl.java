/*
 * Concrete EpoManager that stores EPO files in an "epos" folder under the app's files directory
 * and keeps the GPS leap-second count in preferences. init must run first, since it creates the
 * EpoCache used by update and getEpo and starts fetching the leap second. update asks the server
 * whether data beyond the cached hours exists and downloads the listed files with their MD5 values
 * into the cache. It reports true when files were downloaded, false when there was nothing to
 * fetch, or otherwise a failure code.
 */
package com.yf.smart.lenovo.gps.epo.model;

import android.content.Context;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.data.CustomGson;
import com.yf.smart.lenovo.gps.epo.EpoCache;
import com.yf.smart.lenovo.gps.epo.EpoManager;
import com.yf.smart.lenovo.gps.epo.bean.EPOUpdateInfoResult;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.gps.epo.bean.EpoUpdatePlan;
import com.yf.smart.lenovo.gps.epo.net.EpoCallback;
import com.yf.smart.lenovo.gps.epo.net.EpoRequest;
import com.yf.smart.lenovo.gps.epo.net.LeapSecondResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpoDataModelImpl extends EpoManager {
    private Context context;
    private File epoDir;
    private EpoCache fileManager;

    @Override
    public void init(Context context) {
        this.context = context;
        epoDir = new File(context.getFilesDir(), "epos");
        fileManager = new EpoCache(epoDir);

        // Runs asynchronously; on failure nothing is stored and getLeapSeconds keeps returning
        // the last saved value or the default.
        EpoRequest.fetchLeapSecond(context, new EpoCallback<LeapSecondResult>() {
            @Override
            public void onSuccess(LeapSecondResult data) {
                GattApp.getInstance().getPrefs().put("leap_second", data.getLeapSecond());
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public int getLeapSeconds() {
        // Falls back to 18 seconds until a fetched value has been stored.
        return GattApp.getInstance().getPrefs().getInt("leap_second", 18);
    }

    @Override
    public void update(final EpoCallback<Boolean> callback) {
        // Hours already covered by the cache are passed to the update check.
        int gpsHour = fileManager.getCachedHours();
        Log.d("EpoDataModelImpl", "updateLocalEpoData gpsHour:" + gpsHour);
        EpoRequest.checkUpdate(gpsHour, new EpoCallback<EPOUpdateInfoResult>() {
            @Override
            public void onSuccess(final EPOUpdateInfoResult data) {
                Log.d("EpoDataModelImpl", "updateLocalEpoData result:" +
                        CustomGson.obtain().toJson(data));
                if (data != null && data.isValid()) {
                    List<EpoCache.EpoFileInfo> fileInfos = new ArrayList<EpoCache.EpoFileInfo>();
                    // URLs and MD5 values are paired by position. The loop follows the URL list,
                    // so the MD5 list must be at least as long.
                    for (int i = 0; i < data.getEpoFileUrls().size(); i++) {
                        fileInfos.add(new EpoCache.EpoFileInfo(data.getEpoFileUrls().get(i), data.getEpoFileMd5s().get(i)));
                    }

                    fileManager.downloadFiles(fileInfos, new com.yf.smart.lenovo.gps.epo.EpoCallback() {
                        @Override
                        public void onResult(int errCode, Object ignore) {
                            if (errCode == 0) {
                                callback.onSuccess(true);
                            } else {
                                // Any download error is reduced to code 1 with no message.
                                callback.onFailure(1, null);
                            }
                        }
                    });
                } else {
                    // A null or invalid result means nothing to download and is reported as
                    // success with false.
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    @Override
    public EpoUpdatePlan getEpo(EpoFragmentDataEntity newData) {
        return fileManager.getEpo(newData);
    }
}
