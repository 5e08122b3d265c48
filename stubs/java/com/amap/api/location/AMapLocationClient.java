// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (its native
// libraries and servers cannot be had): hands on to Android's LocationManager, asking its "gps" and
// "network" providers for fixes. Each fix goes to the listener on the main thread; an interval that
// passes without a fix reports a failed result, as the SDK does. A once-only option stops after the
// first result.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Only the option's interval and once-only flag are used here; the location mode and address
 * choice are kept but ignored, unlike the SDK, which honours them, so results never carry an
 * address. The gps and network providers feed one shared listener, so a result can come from
 * either. Each fix is shifted to GCJ-02 by the AMapLocation constructor when it falls inside the
 * mainland China box. A denied permission does not throw. It is turned into error code 12, which
 * the timer then reports.
 */
public class AMapLocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocation mLastKnown;
    private boolean mStarted;
    private boolean mFixSinceTick;
    private int mErrorCode = AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES;

    private final LocationListener mForward = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mFixSinceTick = true;
            mLastKnown = new AMapLocation(location);
            deliver(mLastKnown);
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mFixSinceTick) {
                AMapLocation failed = new AMapLocation("lbs");
                failed.setErrorCode(mErrorCode);
                failed.setErrorInfo(mErrorCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION
                        ? "missing location permission" : "no GPS or network fix");
                deliver(failed);
            }
            mFixSinceTick = false;
            if (mStarted) {
                mHandler.postDelayed(this, mOption.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mFixSinceTick = false;
        mErrorCode = AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getAllProviders()) {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, mOption.getInterval(), 0f, mForward, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            mErrorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
        }
        mHandler.postDelayed(mTick, mOption.getInterval());
    }

    public void stopLocation() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mHandler.removeCallbacks(mTick);
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mForward);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * The last fix this client delivered, else the last fix Android knows of from GPS or network.
     */
    public AMapLocation getLastKnownLocation() {
        if (mLastKnown != null) {
            return mLastKnown;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location fix = gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return fix != null ? new AMapLocation(fix) : null;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private void deliver(AMapLocation location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
        if (mOption.isOnceLocation()) {
            stopLocation();
        }
    }
}
