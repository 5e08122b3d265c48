/*
 * Ties the location push to the watch connection: start registers a connection listener and a
 * passive location-request transaction, and creates and starts a DeviceGpsLocator once. When the
 * device is ready and has GPS or LBS enabled, its address is added to the locator, which sends it
 * a location; on disconnect that address is removed and cleared. When the device asks for a
 * location through the passive transaction, the locator sends one to the stored address. stop must
 * follow start, since it uses the listener, transaction and locator that start sets up.
 */
package com.yf.smart.lenovo.gps;

import android.content.Context;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction2.LocationRequestTransaction;
import com.yf.smart.lenovo.device.DeviceService;

import java.util.Arrays;

public class EpoLocationController {

    private DeviceGpsLocator locator;
    private ConnectionMonitor.ConnectionListener listener;
    private String address;
    /**
     * Passive transaction that start registers and stop cancels; each start cancels the earlier
     * one before registering a new one.
     */
    private LocationRequestTransaction requestTransaction;

    /**
     * Each call replaces the previous listener; the locator is created only when none exists.
     */
    public void start(Context context){

        if (listener != null) {
            DeviceService.getInstance().removeListener(listener);
        }
        if (requestTransaction != null) {
            TransactionContext.getInstance().cancel(requestTransaction);
        }
        listener = createListener();
        DeviceService.getInstance().addListener(listener);

        if (locator == null){
            locator = new DeviceGpsLocator(context);
            locator.start();
        }
        // Registers the passive transaction even when the locator already exists, so a repeated
        // start still leaves one active request listener.
        requestLocation();

    }

    public void stop(){

        DeviceService.getInstance().removeListener(listener);
        TransactionContext.getInstance().cancel(requestTransaction);
        // The locator is discarded after stopping, so the next start builds a fresh one with its
        // own receiver and alarm.
        locator.stop();
        locator = null;

    }

    private void requestLocation(){
        requestTransaction = new LocationRequestTransaction(new LocationRequestTransaction.RequestListener() {
            @Override
            public void onComplete() {
                Log.i("EpoTest", "initDeviceRequestLocationTransaction onRequestLocation address:" + address);
                // address may be null after a disconnect; sendGpsLocation returns early on an
                // empty address, so the request is then ignored.
                locator.sendLocations(Arrays.asList(address));
            }
        });
        TransactionContext.getInstance().registerPassive(requestTransaction);
    }

    private ConnectionMonitor.ConnectionListener createListener(){
       return new ConnectionMonitor.ConnectionListener() {
            @Override
            public void onConnectionStateChanged(String address, boolean isConnected) {
                if (!isConnected) {
                    // The stored address is removed and not the callback's own address argument,
                    // which is unused here.
                    locator.remove(EpoLocationController.this.address);
                    EpoLocationController.this.address = null;
                }
            }

            @Override
            public void onDeviceReady() {
                if (GattApp.getInstance().getSession().isGpsEnabled() || GattApp.getInstance().getSession().isLbsEnabled()) {
                    // Without GPS or LBS enabled the device is never added, so it receives no
                    // pushes, though address keeps its previous value.
                    address = DeviceService.getInstance().getConnectedAddress();
                    locator.add(address);
                }
            }
        };
    }

}
