/*
 * Starts, restarts and stops one DeviceEpoDataUpdater per device address in response to connection
 * changes, device EPO requests and local EPO data refreshes. init() wires up these three sources:
 * a connection listener, a passive EpoRequestTransaction and a LocalEpoUpdater that calls back
 * onDataRefreshed. When a device becomes ready, startUpdating runs after a 3-second delay,
 * downloads the device's CRC data set and starts an updater from it, or from stored hour
 * preferences if parsing yields nothing usable. Disconnection stops that device's updater, and
 * destroy() tears everything down.
 */
package com.yf.smart.lenovo.gps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction2.DataSetDownloadTransaction;
import com.yf.gattlib.client.transaction2.DataSetReceiveTransaction;
import com.yf.gattlib.client.transaction2.EpoRequestTransaction;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.gps.epo.LocalEpoUpdater;
import com.yf.smart.lenovo.gps.epo.bean.EpoCrcBundle;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpoUpdateManager implements LocalEpoUpdater.UpdateListener {

    private static final String TAG = "EpoUpdateManager";
    private Context appContext;
    private Handler handler;
    private LocalEpoUpdater localUpdater;

    private ConnectionMonitor.ConnectionListener connectionListener;


    public EpoUpdateManager() {
    }


    /**
     * Repeated calls keep a single local updater and swap out the previous connection listener and
     * request transaction instead of adding duplicates.
     */
    public void init(Context ctx) {
        Log.d("EpoTest", "DeviceEpoUpdate create");
        appContext = ctx.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        if (localUpdater == null) {
            localUpdater = new LocalEpoUpdater(ctx, this);
            localUpdater.start();
        }
        if (connectionListener != null) {
            DeviceService.getInstance().removeListener(connectionListener);
        }
        connectionListener = createListener();
        DeviceService.getInstance().addListener(connectionListener);
        initRequestListener();
    }


    /**
     * Only a GpsHour that is a multiple of 6 counts: 18 gives fragment 3, while 20 gives 0. The
     * device's running updater is stopped before the download is queued.
     */
    private void startUpdating() {
        int hours = GattApp.getInstance().getPreferences().getInt("GpsHour", 0);
        int fragmentId = 0;
        if (hours % 6 == 0) {
            fragmentId = hours / 6;
        }

        final String deviceAddress = GattApp.getInstance().getCurrentDevice().getDeviceAddress();
        final int durationTimeInSixHour =GattApp.getInstance().getPreferences().getInt("DurationInSixHour", 0);
        final int gpsTimeInSixHour = fragmentId;


        Log.d(TAG, "start updating epo. deviceAddress:" + deviceAddress + ", gpsTimeInSixHour:" + gpsTimeInSixHour+", durationTimeInSixHour:"+durationTimeInSixHour);
        Log.i("EpoTest", "start updating epo. deviceAddress:" + deviceAddress + ", gpsTimeInSixHour:" + gpsTimeInSixHour+", durationTimeInSixHour:"+durationTimeInSixHour);
        stopUpdater(deviceAddress);
        DataSetDownloadTransaction downloadTransaction = new DataSetDownloadTransaction(new DataSetReceiveTransaction.DataListener() {
            @Override
            public void onData(byte[] data, boolean isSuccess, final int code) {
                // The download callback may arrive on another thread, so parsing and the map
                // update run on the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EpoFragmentDataEntity entity = null;
                        int startIndex = 0;
                        boolean isLocalEpoDataReady = false;
                        if (isSuccess && data != null) {
                            Log.i("EpoTest", "updateEpo onDownloadDataSet isSuccess && data!=null");
                            EpoCrcBundle result = parseEpoData(data);
                            if (result.getCrcTable() != null) {
                                int epoCount = result.getCrcCount();
                                // A count that is a multiple of 6 is accepted, so 24 gives a valid
                                // count of 4 and marks the local data ready; otherwise the
                                // fallback entity is used.
                                if (epoCount % 6 == 0) {
                                    isLocalEpoDataReady = true;
                                    int validEpoCount = epoCount / 6;
                                    short[] crcTable = result.getCrcTable();
                                    List<Short> list = new ArrayList<>();
                                    // Copies the whole table from index 0 into a list, boxing each
                                    // short.
                                    for (;startIndex<crcTable.length; startIndex++) {
                                        list.add(crcTable[startIndex]);
                                    }
                                    entity = new EpoFragmentDataEntity(validEpoCount, list.size(), list);
                                }
                            }
                        }

                        Log.d(TAG, "new updater param:" + entity);
                        final DeviceEpoDataUpdater updater = new DeviceEpoDataUpdater(appContext.getApplicationContext());
                        // A parsed entity starts with the CRC check on; the fallback starts from
                        // the preference-based fragment and duration with it off.
                        updater.start(deviceAddress, entity == null
                                ? new EpoFragmentDataEntity(gpsTimeInSixHour, durationTimeInSixHour) : entity, isLocalEpoDataReady);
                        updaters.put(deviceAddress, updater);
                    }
                });
            }
        });
        downloadTransaction.enqueue();
    }

    /**
     * Reads currentAddress, so it must run before disconnection clears that field.
     */
    private void stopUpdating() {
        String deviceAddress = currentAddress;
        Log.d(TAG, "stop updating epo. deviceAddress:" + deviceAddress);
        if (!TextUtils.isEmpty(deviceAddress)) {
            stopUpdater(deviceAddress);
        }
    }

    public void destroy() {
        // Stops every updater, then the local updater and the request transaction, and finally
        // removes the connection listener.
        stopAllUpdaters();
        if (localUpdater != null) {
            localUpdater.stop();
            localUpdater = null;
        }
        if (requestListener != null) {
            TransactionContext.getInstance().cancel(requestListener);
            requestListener = null;
        }
        // 移除监听 用来断开连接，停止同步星历
        DeviceService.getInstance().removeListener(connectionListener);
    }

    /**
     * Compares thread ids with the handler's looper thread, which init() set to the main looper.
     */
    private void runOnMainThread(Runnable runnable) {
        long curThreadId = Thread.currentThread().getId();
        if (curThreadId == handler.getLooper().getThread().getId()) {
            runnable.run();
            return;
        }
        handler.post(runnable);
    }

    private void stopAllUpdaters() {
        // The map is copied and cleared before any stop, so it is already empty while the stops
        // run.
        List<DeviceEpoDataUpdater> list = new ArrayList<>(updaters.values());
        updaters.clear();
        for (DeviceEpoDataUpdater updater : list) {
            if (updater != null) {
                updater.stop();
            }
        }
    }

    /**
     * Unknown addresses are ignored; a found updater is stopped before its entry is removed.
     */
    private void stopUpdater(String deviceAddress) {
        DeviceEpoDataUpdater updater = updaters.get(deviceAddress);
        if (updater != null) {
            updater.stop();
            updaters.remove(deviceAddress);
        }
    }

    private String currentAddress;
    private EpoRequestTransaction requestListener;
    /**
     * One shared instance, so readiness and disconnection can cancel a pending start with
     * removeCallbacks.
     */
    Runnable refreshRunnable=new Runnable() {
        @Override
        public void run() {
            startUpdating();
        }
    };
    private ConnectionMonitor.ConnectionListener createListener() {
        return new ConnectionMonitor.ConnectionListener() {
            @Override
            public void onConnectionStateChanged(String deviceAddress, boolean isConnected) {
                // The pending start and the running updater are stopped before currentAddress is
                // cleared, since stopUpdating reads it.
                if (!isConnected) {
                    handler.removeCallbacks(refreshRunnable);
                    stopUpdating();
                    currentAddress = null;
                }
            }

            @Override
            public void onDeviceReady() {
                boolean isConnected=GattApp.getInstance().getCurrentDevice().isConnected();
                boolean isConnecting= GattApp.getInstance().getCurrentDevice().isConnecting();
                // Connected or connecting both count; each call cancels the pending start and
                // re-posts it 3000 ms out, so only the last readiness within 3 seconds starts
                // updating.
                if (isConnected||isConnecting){
                    currentAddress = DeviceService.getInstance().getConnectedAddress();
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 3000);
                }

            }
        };
    }

    /**
     * Starts a fresh updater with an empty (0, 0) description and no CRC check; an empty or null
     * address, as after disconnection, does nothing.
     */
    private void startUpdater(final String deviceAddress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(deviceAddress)) {
                    stopUpdater(deviceAddress);
                    final DeviceEpoDataUpdater updater = new DeviceEpoDataUpdater(appContext);
                    updater.start(deviceAddress, new EpoFragmentDataEntity(0, 0), false);
                    updaters.put(deviceAddress, updater);
                }
            }
        });
    }

    /**
     * Rebuilds every updater with the same address and description but with needCheckCrc true; the
     * map is cleared first because the loop refills it from a copy.
     */
    private void onLocalDataChanged() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "LocalEpoDataUpdater.EVENT_LOCAL_EPO_DATA_CHANGED.");
                List<DeviceEpoDataUpdater> list = new ArrayList<>(updaters.values());
                updaters.clear();
                for (DeviceEpoDataUpdater updater : list) {
                    // 停掉现有的 更换一个 有数据的
                    if (updater != null) {
                        updater.stop();
                    }
                    final DeviceEpoDataUpdater newUpdater = new DeviceEpoDataUpdater(appContext.getApplicationContext());
                    newUpdater.start(updater.getDeviceAddress(), updater.getEpoDesc(), true);
                    updaters.put(updater.getDeviceAddress(), newUpdater);
                }
            }
        });
    }

    /**
     * The transaction's completion starts an updater for the address that onDeviceReady last
     * recorded; an earlier transaction is cancelled first.
     */
    private void initRequestListener() {
        TransactionContext context = TransactionContext.getInstance();
        if (requestListener != null) {
            context.cancel(requestListener);
        }
        requestListener = new EpoRequestTransaction(new EpoRequestTransaction.EpoCallback() {
            @Override
            public void onComplete() {
                Log.i("EpoTest", "initDeviceRequestEpoTransaction onRequestLocation address:" + currentAddress);
                startUpdater(currentAddress);
            }
        });

        context.registerPassive(requestListener);
    }


    /**
     * Holds one updater per device address.
     */
    private Map<String, DeviceEpoDataUpdater> updaters = new HashMap<String, DeviceEpoDataUpdater>();

    @Override
    public void onDataRefreshed() {
        onLocalDataChanged();
    }

    /**
     * Reads a big-endian layout: a 3-byte CRC count, a 1-byte table length from 0 to 255, then
     * that many 2-byte entries; data needs at least 4 + 2 × length bytes or the read throws. Bytes
     * 0, 0, 24, 2 give count 24 and a 2-entry table from the next four bytes.
     */
    private EpoCrcBundle parseEpoData(byte[] data) {
        EpoCrcBundle bundle=new EpoCrcBundle();
        int offset = 0;
        int count = ((data[offset++] & 0xFF) << 16) | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
        bundle.setCrcCount(count & 0xffffff);
        int length= ((int)(data[offset++]&0xFF));
        short[] table=new short[length];
        for(int i = 0; i < table.length; i++){
            // Each entry joins its high byte, then its low byte, into one short.
            table[i] = (short)(((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF));
        }
        //返回本地crc表（每个元素大端表示）
        bundle.setCrcTable(table);
        return bundle;
    }
}
