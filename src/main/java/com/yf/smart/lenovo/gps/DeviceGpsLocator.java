/*
 * Keeps a list of watch addresses and pushes the phone's location to whichever of them is the
 * current connected device. start registers a private broadcast receiver and a one-shot RTC_WAKEUP
 * alarm; each firing requests a fix for every address and re-arms the alarm an hour ahead. add
 * sends a location right away to a newly added address, and sendLocations reuses lastLocation when
 * it is under ten minutes old. Every path ends in sendGpsLocation, which converts the fix to
 * integer fields and enqueues an ExposureCommand. start must run before the alarm can repeat, and
 * stop cancels both the alarm and the receiver.
 */
package com.yf.smart.lenovo.gps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction.location.Location2;
import com.yf.gattlib.client.transaction2.ExposureCommand;
import com.yf.smart.lenovo.util.CoordinateTransform;
import com.brinorix.location.LocationCallback;
import com.brinorix.location.LocationData2;
import com.brinorix.location.LocationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DeviceGpsLocator {


    /**
     * Live list that requestLocation callbacks iterate when they fire, so addresses added or
     * removed after a request still affect who receives that fix.
     */
    private List<String> deviceAddresses = new ArrayList<>();
    private Handler handler;
    private Context context;
    /**
     * Last accepted fix, written by every callback and read by sendLocations to skip a new request
     * while it stays fresh.
     */
    private LocationData2 lastLocation;
    private RefreshReceiver receiver;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public DeviceGpsLocator(Context ctx){
        this.context = ctx;
        handler = new Handler();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void start(){

        // The same action string is used for the alarm intent and the receiver filter, so the
        // alarm wakes only RefreshReceiver.
        Intent intent = new Intent(ACTION_REFRESH_LAST_LOCATION);
        // FLAG_CANCEL_CURRENT replaces any PendingIntent from an earlier start, so repeated start
        // calls leave a single alarm target.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Guards against registering a second receiver when start runs twice; stop clears the
        // field so a later start registers again.
        if (receiver == null){
            receiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_REFRESH_LAST_LOCATION);
            context.registerReceiver(receiver, intentFilter);
        }
        // An immediate request covers the hour before the first alarm; on first start the list may
        // still be empty, in which case nothing is sent.
        requestLocation(deviceAddresses);
        // AlarmManager.set is one-shot, so the receiver re-arms it after each firing to make it
        // hourly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                pendingIntent);
    }

    private final static String ACTION_REFRESH_LAST_LOCATION = "ACTION_REFRESH_LAST_LOCATION";

    /**
     * Cancels the alarm before the PendingIntent itself so no queued firing re-arms it; both
     * blocks are null-guarded, so calling stop twice, or before start, does nothing.
     */
    public void stop(){
        if (pendingIntent != null){
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            pendingIntent = null;
        }

        if (receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }


    }

    /**
     * Duplicates are ignored, so an address is sent one immediate location only when it first
     * joins the list.
     */
    public void add(String address){
        if (!deviceAddresses.contains(address)){
            deviceAddresses.add(address);
            // Only the new address is sent, not the whole list, so devices already in it are not
            // pushed the same fix again.
            sendLocations(Arrays.asList(address));
        }
    }

    /**
     * Removing an absent address does nothing, and the hourly alarm keeps running even when the
     * list becomes empty.
     */
    public void remove(String address){
        if (deviceAddresses.contains(address)){
            deviceAddresses.remove(address);
        }
    }


    private class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-arming here, and not in start alone, keeps the refresh going every hour until
            // stop cancels the PendingIntent.
            requestLocation(deviceAddresses);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                    pendingIntent);
        }
    }

    /**
     * Starts the location helper with a callback that sends each accepted fix to every address in
     * the given list; lastLocation is updated as well.
     */
    private void requestLocation(final List<String> addresses){
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onStatusChanged(int status) {
                // On a status change the helper's last known fix is used instead, but only if
                // isLocationValid finds it no older than ten minutes.
                LocationData2 location = LocationHelper.getLastLocation();
                if (isLocationValid(location)){
                    Log.v("DeviceGpsLocation", "onLocationFail, getLastKnownLocation:" + location);
                    lastLocation = location;
                    for (final String address : addresses){
                        sendGpsLocation(address, location);
                    }
                }
            }

            @Override
            public void onLocationChanged(LocationData2 location) {

                Log.v("DeviceGpsLocation", "onReceiveLocation, location:" + location);
                // Fixes reported here are checked only for null and isValid, not for age.
                if (location == null || !location.isValid()) {
                    return;
                }
                lastLocation = location;
                for (final String address : addresses){
                    sendGpsLocation(address, location);
                }
            }
        };
        LocationHelper.start(callback);
    }

    /**
     * Null or empty input returns before touching the location helper, so no request is started
     * for nobody.
     */
    public void sendLocations(final List<String> addresses){

        if (addresses == null || addresses.isEmpty()){
            return;
        }


        // A fix newer than ten minutes is reused directly; otherwise a fresh request is started,
        // with the same callback logic as requestLocation but limited to these addresses.
        if (hasRecentLocation()){
            for (final String address : addresses){
                sendGpsLocation(address, lastLocation);
            }
        } else {
            LocationCallback callback = new LocationCallback() {
                @Override
                public void onStatusChanged(int status) {
                    LocationData2 location = LocationHelper.getLastLocation();
                    if (isLocationValid(location)){
                        Log.v("DeviceGpsLocation", "onLocationFail, getLastKnownLocation:" + location);
                        lastLocation = location;
                        for (final String address : addresses){
                            sendGpsLocation(address, location);
                        }
                    }
                }

                @Override
                public void onLocationChanged(LocationData2 location) {

                    Log.v("DeviceGpsLocation", "onReceiveLocation, location:" + location);
                    if (location == null || !location.isValid()) {
                        return;
                    }
                    lastLocation = location;
                    for (final String address : addresses){
                        sendGpsLocation(address, location);
                    }
                }
            };
            LocationHelper.start(callback);
        }

    }

    /**
     * Valid means non-null, flagged valid by the fix itself, and no more than 600000 ms (10 * 60 *
     * 1000) older than the current clock.
     */
    private boolean isLocationValid(LocationData2 location){
        return location != null && location.isValid() && System.currentTimeMillis() - location.getTime() <= 10 * 60 * 1000;
    }

    private boolean hasRecentLocation() {
        return isLocationValid(lastLocation);
    }

    /**
     * Sends nothing for an empty address or for any address other than the session's connected
     * device, so listed but disconnected devices are skipped silently.
     */
    private void sendGpsLocation(String deviceAddress, LocationData2 locationData2) {

        if (TextUtils.isEmpty(deviceAddress)) {
            return;
        }

        if (deviceAddress.equals(GattApp.getInstance().getSession().getDeviceAddress())){
            Location2 paramGpsLocation = new Location2();

            Calendar gpsUtcCalendar = Calendar.getInstance();
            gpsUtcCalendar.setTimeInMillis(locationData2.getTime());
            gpsUtcCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            // Setting the zone does not change the instant, so utc is the fix time in seconds,
            // rounded: a time of 1500 ms gives Math.round(1.5) = 2.
            int utc = (int) Math.round(1.0 * gpsUtcCalendar.getTimeInMillis() / 1000);
            paramGpsLocation.setUtc(utc);

            // location source: 0 is sent as is, 1 and 2 are converted first
            switch (locationData2.getSource())
            {
                case 0:
                    // Degrees are scaled by 1e6 and truncated to int: a longitude of 116.3971285
                    // becomes 116397128.
                    paramGpsLocation.setLon((int)(locationData2.getLongitude() * 1000000.0D));
                    paramGpsLocation.setLat((int)(locationData2.getLatitude() * 1000000.0D));
                    break;
                case 1:
                    CoordinateTransform.LatLng posForeign = CoordinateTransform.gcj02ToWgs84(locationData2.getLatitude(), locationData2.getLongitude());
                    paramGpsLocation.setLon((int)(posForeign.getLng() * 1000000.0D));
                    paramGpsLocation.setLat((int)(posForeign.getLat() * 1000000.0D));
                    break;
                case 2:
                    CoordinateTransform.LatLng pos = CoordinateTransform.gcj02ToWgs84(locationData2.getLatitude(), locationData2.getLongitude());
                    paramGpsLocation.setLon((int)(pos.getLng() * 1000000.0D));
                    paramGpsLocation.setLat((int)(pos.getLat() * 1000000.0D));
                    break;
                // Any other source value leaves longitude and latitude at whatever Location2
                // starts with.
                default:
                    break;
            }
            if (locationData2.hasAltitude())
            {
                // An altitude within 1e-5 of Double.MIN_VALUE is sent as 0; otherwise it is
                // rounded to whole units, so 12.6 becomes 13, before narrowing to short.
                if (Math.abs(locationData2.getAltitude() - Double.MIN_VALUE) < 0.00001D) {
                    paramGpsLocation.setAltitude((short)0);
                } else {
                    paramGpsLocation.setAltitude((short)(int)Math.round(locationData2.getAltitude()));
                }
            }
            else {
                paramGpsLocation.setAltitude((short)0);
            }
            Log.v("DeviceGpsLocation", "sendGpsLocation, deviceAddress:" + deviceAddress + ",paramGpsLocation:" + paramGpsLocation);
            // The command is only queued here; delivery to the device happens later on the command
            // queue.
            new ExposureCommand(paramGpsLocation).enqueue();
        }
    }



}
