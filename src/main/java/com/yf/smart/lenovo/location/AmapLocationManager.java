/*
 * Process-wide wrapper around the AMap location client that fans filtered fixes out to registered
 * callbacks. `init` must supply a context before `start` builds the client. `start` and `stop` are
 * guarded by the `started` flag, so repeated calls do nothing. Each fix from the client passes
 * error, type and accuracy checks. Inside AMap's coverage it is converted from GCJ-02 to WGS84. It
 * is then stored and posted to every listener on the main thread, as are the start and stop
 * events.
 */
package com.yf.smart.lenovo.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.CoordinateTransform;

import java.util.ArrayList;
import java.util.List;

public class AmapLocationManager implements AMapLocationListener {

    private Context context;
    private List<LocationCallback> listeners;
    private String TAG = "ALocationManager";
    private Handler handler;
    private boolean started;
    private Location lastLocation;

    private AMapLocationClient client = null;

    /**
     * Lazily created singleton. Creation is not synchronized, so the first call should come from
     * one thread.
     */
    private static AmapLocationManager instance;

    public static AmapLocationManager getInstance() {
        if (instance == null) {
            instance = new AmapLocationManager();
        }
        return instance;
    }

    /**
     * The handler is bound to the main looper, so all listener callbacks run on the UI thread
     * whichever thread the client reports on.
     */
    public AmapLocationManager() {
        listeners = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        started = false;
    }

    /**
     * The application context is kept so the long-lived singleton does not hold an Activity; this
     * must run before `start`, which passes it to the client.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates a new client on each start. With a null option the client's own defaults apply.
     * Otherwise high accuracy is used, with the caller's interval, single-shot and address flags.
     */
    public void start(LocationOption locationOption) {
        if (!started) {
            client = new AMapLocationClient(context);
            client.setLocationListener(this);
            if (locationOption != null) {
                AMapLocationClientOption option = new AMapLocationClientOption()
                        .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                        .setInterval(locationOption.getInterval())
                        .setOnceLocation(locationOption.isOnceLocation())
                        .setNeedAddress(locationOption.isNeedAddress());
                client.setLocationOption(option);
            }
            client.startLocation();
            started = true;
            // Listeners get onStart on the main thread after the client has been told to start,
            // not when the first fix arrives.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); i++) {
                        LocationCallback callback = listeners.get(i);
                        callback.onStart();
                    }
                }
            });
        }
    }

    /**
     * Stopping unregisters and destroys the client, so the next `start` must build a fresh one.
     */
    public void stop() {
        if (started) {
            client.stopLocation();
            client.unRegisterLocationListener(this);
            client.onDestroy();
            started = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); i++) {
                        LocationCallback callback = listeners.get(i);
                        callback.onStop();
                    }
                }
            });
        }
    }

    /**
     * Duplicates are ignored, so a provider that calls start twice still gets each fix once.
     */
    public void addListener(LocationCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(LocationCallback callback) {
        if (listeners.contains(callback)) {
            listeners.remove(callback);
        }
    }

    /**
     * Fixes are dropped silently when the location type is 6 or the accuracy is not at most 10.
     * Because of the negated test, a NaN accuracy is dropped too. For example, an accuracy of 10.0
     * is kept and 12.5 is dropped.
     */
    @Override
    public void onLocationChanged(final AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == 0) {
                int from = location.getLocationType();
                if (from == 6) {
                    return;
                }
                float accuracy = location.getAccuracy();
                if (!(accuracy <= 10)) {
                    return;
                }
                new CoordinateConverter(context);
                //convert to wgs84 here if location is in china
                if (CoordinateConverter.isAMapDataAvailable(location.getLatitude(), location.getLongitude())) {
                    CoordinateTransform.LatLng latlng = CoordinateTransform
                            .gcj02ToWgs84(location.getLatitude(), location.getLongitude());
                    location.setLatitude(latlng.getLat());
                    location.setLongitude(latlng.getLng());
                }
                lastLocation = location;
                // The same mutated location object is delivered to every listener on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onLocation(location);
                        }
                    }
                });

            } else {
                // 定位失败
                LogUtils.logError(TAG, "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        } else {
            LogUtils.logError(TAG, "onLocationChanged aMapLocation is null");
        }
    }

    /**
     * Receives start, fix and stop events; all three are invoked on the main thread.
     */
    public interface LocationCallback {
        void onStart();

        void onLocation(Location location);

        void onStop();
    }
}
