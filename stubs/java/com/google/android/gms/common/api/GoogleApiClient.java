// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (Play
// services cannot run here): connecting needs only Android's LocationManager, which the location
// stand-in hands on to; callbacks arrive on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /**
         * Unlike Play services, whose build throws when no API was added, this builds anyway, and
         * connect then reports SERVICE_MISSING.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Connects on the main thread: the callbacks hear onConnected, or the failed listeners hear
     * why the client could not connect. A call while connecting or connected does nothing.
     */
    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                // The APIs added count only for being there at all. Success depends just on the
                // device having a location service, unlike Play services, which connects to the
                // services themselves.
                int status = mApis.isEmpty() ? ConnectionResult.SERVICE_MISSING
                        : GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
                if (status == ConnectionResult.SUCCESS) {
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(status));
                    }
                }
            }
        });
    }

    /**
     * Ends the connection; location updates requested through it stop.
     */
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }
}
