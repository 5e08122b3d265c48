/*
 * Keeps the locally cached EPO data refreshed on a daily cycle. start registers the alarm
 * broadcast and fetches at once. A successful fetch notifies the listener when new data arrived
 * and arms a wake-up alarm for shortly after the next UTC midnight, whose broadcast triggers the
 * next fetch. A failed fetch waits for connectivity when offline, or retries after 10 minutes
 * otherwise. stop cancels the alarm and unregisters both receivers; scheduleAlarm relies on the
 * PendingIntent that start creates.
 */
package com.yf.smart.lenovo.gps.epo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.yf.smart.lenovo.util.AppHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalEpoUpdater {

    private Context context;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private com.yf.smart.lenovo.gps.epo.LocalEpoUpdater.UpdateListener listener;
    private AppHelper networkUtil;
    private FetchNextReceiver fetchReceiver;
    private NetworkChangeReceiver networkReceiver;

    public LocalEpoUpdater(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
        networkUtil = new AppHelper();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // EpoManager must be initialised before fetchEpoData and nextFetchTime use it.
        EpoManager.getInstance().init(context);
    }

    public void start() {
        registerFetchReceiver();
        fetchEpoData();
    }

    public void stop() {
        cancelAlarm();
        unregisterNetworkReceiver();
    }

    private void registerFetchReceiver() {
        Intent intent = new Intent("ACTION_REFRESH_LOCAL_EPO_DATA");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this action before creating a
        // new one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The receiver is registered only once, even if start is called again.
        if (fetchReceiver == null) {
            fetchReceiver = new FetchNextReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REFRESH_LOCAL_EPO_DATA");
            context.registerReceiver(fetchReceiver, filter);
        }
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            // The PendingIntent itself is cancelled and cleared, so alarms need start again to
            // recreate it.
            alarmIntent.cancel();
            alarmIntent = null;
        }

        if (fetchReceiver != null) {
            context.unregisterReceiver(fetchReceiver);
            fetchReceiver = null;
        }
    }

    private void fetchEpoData() {
        Log.d("LocalEpoDataUpdater", "updateLocalEpoData start.");
        EpoManager.getInstance().update(new com.yf.smart.lenovo.gps.epo.net.EpoCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean data) {
                Log.d("LocalEpoDataUpdater", "updateLocalEpoData is success. result:" + data);
                // true means new files were downloaded and false means there was nothing new. In
                // both cases the next daily check is scheduled.
                if (data) {
                    listener.onDataRefreshed();
                }
                scheduleAlarm(computeDelay());
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Log.d("LocalEpoDataUpdater", "updateLocalEpoData is fail. errCode:" + errCode + ",message:" + errMsg);
                if (!networkUtil.isNetworkAvailable(context)) {
                    // if no network, waiting for network to turn on
                    registerNetworkReceiver();
                } else {
                    // network is available, so the server may be down; retry later
                    scheduleAlarm(10 * 60 * 1000);
                }
            }
        });
    }

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void scheduleAlarm(long milliseconds) {
        // RTC_WAKEUP wakes the device at the wall-clock time. Setting again with the same
        // PendingIntent replaces the previous alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliseconds, alarmIntent);
    }

    private long computeDelay() {
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        Calendar fetchTimeCalendar = nextFetchTime();
        // Milliseconds until nextFetchTime. The value is positive because the target falls on the
        // next UTC day plus non-negative offsets.
        long interval = fetchTimeCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
        return interval;
    }

    /**
     * Next UTC midnight, plus getLeapSeconds() seconds, plus up to 30 min of random spread.
     * e.g. at 15:00 UTC with 18: 9 h + 18 s + 0..1800 s.
     */
    private Calendar nextFetchTime() {
        Calendar fetchTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        fetchTimeCalendar.set(fetchTimeCalendar.get(Calendar.YEAR), fetchTimeCalendar.get(Calendar.MONTH), fetchTimeCalendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        fetchTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        fetchTimeCalendar.add(Calendar.SECOND, EpoManager.getInstance().getLeapSeconds());
        fetchTimeCalendar.add(Calendar.SECOND, (int) (Math.random() * 30 * 60));//a random delay
        return fetchTimeCalendar;
    }

    private class FetchNextReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LocalEpoDataUpdater", "fetchNext.");
            fetchEpoData();
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (networkUtil.isNetworkAvailable(context)) {
                Log.d("LocalEpoDataUpdater", "fetch because network is available.");
                fetchEpoData();
                // Unregistered after the first event with network available, so one connectivity
                // change triggers one fetch.
                unregisterNetworkReceiver();
            }
        }
    }

    public interface UpdateListener {
        void onDataRefreshed();
    }
}
