/*
 * Runs one sync pass between a connected wearable and the server as a state machine kept in the
 * static syncState. A start older than a day only downloads daily records. Otherwise the pass
 * reads the pedometer (optional) and the fitness data from the device, saves the fitness data to a
 * file and uploads it. The upload callbacks then send each unsubmitted location segment, and on
 * some models fetch, store and upload heart rates or sport data. Each step checks that the state
 * it expects is current and otherwise only re-reports the state. Each path ends in finishSync,
 * which stores the server's daily records, tells listeners and returns to IDLE.
 */
package com.yf.smart.lenovo.sync;

import android.content.Context;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction.data.Reading;
import com.yf.gattlib.client.transaction2.DataSetReceiveTransaction;
import com.yf.gattlib.client.transaction2.DeviceStatusTransaction;
import com.yf.gattlib.client.transaction2.EnableFlagTransaction;
import com.yf.gattlib.client.transaction2.PedometerLogTransaction;
import com.yf.gattlib.client.transaction2.StatusQueryTransaction;
import com.yf.gattlib.client.transaction2.WriteConfigCommand;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.sport.codec.FrequencyBlockConverter;
import com.yf.lib.sport.codec.GpsBlockConverter;
import com.yf.lib.sport.codec.RateBlockConverter;
import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.parse.sportdata.SportDataPacker;
import com.yf.lib.sport.parse.sportdata.SportDataParser;
import com.yf.lib.utils.FileUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.ActionLabelManager;
import com.yf.smart.lenovo.data.LocationDBUtil;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.BongDailyDataResult;
import com.yf.smart.lenovo.data.models.BongTodayDataResult;
import com.yf.smart.lenovo.data.models.LocationModel;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Singleton that carries one run's intermediate results (device reading, server records, location
 * iterator, packed labels) from one asynchronous transaction or network callback to the next.
 * Steps hand over by calling the next public or private step directly from inside the callback.
 */
public class DeviceSyncManager {
    private static final String TAG = DeviceSyncManager.class.getSimpleName();

    /**
     * Sync states. Device reads use 1 to 4, uploads use 17 to 20 and the server download uses 33.
     * They are compared only by equality and in reportState's switch, so each value only has to be
     * distinct.
     */
    private static final int IDLE = 0;
    private static final int SYNC_PEDOMETER = 1;
    private static final int SYNC_FITNESS = 2;
    private static final int SYNC_HEART_RATES = 3;
    private static final int SYNC_SPORT_DATA = 4;
    private static final int UPLOAD_FITNESS = 17;
    private static final int UPLOAD_LOCUS = 18;
    private static final int UPLOAD_HEART_RATES = 19;
    private static final int UPLOAD_SPORT_DATA = 20;
    private static final int DOWNLOAD_DAILY_DATA = 33;

    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile DeviceSyncManager instance;
    /**
     * Static, so the state outlives any single call. Only setState and finishSync change it, and
     * finishSync is the only place that brings it back to IDLE.
     */
    private static int syncState = IDLE;

    private LocationDBUtil locationDb;
    private List<SyncListener> listeners;
    private AppHelper networkChecker;

    private Context context;
    /**
     * Set by syncPedometer and compared with today's server record in saveDataFromServer. It stays
     * null when a run starts at syncFitness, and then no comparison happens; finishSync and the
     * resetPedometer callback clear it.
     */
    private Reading pedometerData;
    /**
     * Built by hasUnsubmittedLocations and advanced one segment per upload by uploadNextLocus.
     * saveDataFromServer clears it, which also ends the segment loop in UploadLocusCallback.
     */
    private Iterator<Map.Entry<Long, List<LocationModel>>> locationIterator;
    /**
     * Server records from the most recent successful response; each upload callback replaces it.
     * saveDataFromServer and collectActivityLabels read it.
     */
    private List<BongDailyData> dailyData;
    /**
     * The labels packed by the last buildUploadSportData call, kept so that
     * deleteUploadedSportData marks exactly those time ranges after the upload succeeds.
     */
    private List<ActivityLabelDate> activityLabels = new ArrayList<>();


    /**
     * The context of the first getInstance call is kept for string lookups, the private directory
     * and the location database for the life of the process.
     */
    private DeviceSyncManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context could not be null");
        }
        this.context = context;
        listeners = new ArrayList<>();
        networkChecker = new AppHelper();
        locationDb = new LocationDBUtil(context);
    }

    /**
     * Double-checked creation. Contexts passed on later calls are ignored once the instance
     * exists.
     */
    public static DeviceSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceSyncManager.class) {
                if (instance == null) {
                    instance = new DeviceSyncManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registering the same listener twice is a no-op, so it never gets duplicate callbacks.
     */
    public void addListener(SyncListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public synchronized void removeListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Entry point for a run. While a run is active the call only re-sends the current status and
     * progress. Example: a start 30 hours back gives 108,000,000 ms, more than 86,400,000, so only
     * the server download runs. A start 2 hours back goes to syncFromDate. A start exactly 24
     * hours back also goes to syncFromDate, and a future start throws.
     */
    public synchronized void syncData(Date startTime, boolean onlyDaily) {
        if (syncState != IDLE) {
            reportState();
            return;
        }
        long timeDiff = new Date().getTime() - startTime.getTime();
        if (timeDiff < 0) {
            throw new IllegalArgumentException("Can not sync future's data");
        }
        if ((timeDiff) > (24 * 3600 * 1000)) {
            syncDailyData(startTime);
        } else {
            syncFromDate(startTime, onlyDaily);
        }
    }

    /**
     * Does not check syncState, so syncFromDate can reach it on any path. The window is seven days
     * from the start. Example: a start at 10:00 gives an end 604,800,000 ms later, at 10:00 a week
     * on. Both times are formatted in the default time zone, and DailyDataCallback ends the run.
     */
    public synchronized void syncDailyData(Date startTime) {
        if (!networkChecker.isNetworkAvailable(context)) {
            finishSync(false, context.getString(R.string.net_unuse));
            return;
        }
        setState(DOWNLOAD_DAILY_DATA);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endTime = new Date(startTime.getTime() + 3600 * 24 * 7 * 1000);

        String startTimeStr = sdf.format(startTime);
        String endTimeStr = sdf.format(endTime);
        String accessToken = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().downloadDailyData(context, accessToken, startTimeStr, endTimeStr,new DailyDataCallback(), BongDailyDataResult.class);
    }

    /**
     * Needs a connected device whose GATT setup has finished. When the device is disconnected, a
     * start within the last 24 hours first reports failure to listeners, and in every disconnected
     * case the server download follows.
     */
    public void syncFromDate(Date time, boolean onlyDaily) {
        if (!DeviceService.getInstance().isConnected()) {
            if (((new Date().getTime() - time.getTime()) <= (24 * 3600 * 1000))) {
                finishSync(false, context.getString(R.string.please_connect_device));
            }
            syncDailyData(time);
            return;
        } else if (!GattApp.getInstance().getGattInstance().isInitCompleted()) {
            finishSync(false, context.getString(R.string.device_uniit_wati));
            return;
        }
        // With onlyDaily true, the pedometer reading comes first and its callback moves on to
        // syncFitness. Otherwise the reading is skipped and pedometerData stays null.
        if (onlyDaily) {
            syncPedometer();
        } else {
            syncFitness();
        }
    }

    /**
     * Only starts from IDLE. On a failed read the run ends at once and no fitness data is fetched.
     */
    public synchronized void syncPedometer() {
        if (syncState != IDLE) {
            reportState();
            return;
        }
        setState(SYNC_PEDOMETER);
        LogDispatcher.logIfEnabled("PedometerLog:start syncPedometer");
        LogUtils.logInfo("PedometerLog","start syncPedometer");
        PedometerLogTransaction transaction = new PedometerLogTransaction(new PedometerLogTransaction.PedometerLogListener() {
            @Override
            public void onResult(boolean success, Reading data) {
                if (success) {
                    // Keeps the reading before chaining, because syncFitness accepts
                    // SYNC_PEDOMETER as well as IDLE.
                    pedometerData = data;
                    syncFitness();
                } else {
                    finishSync(false, context.getString(R.string.please_connect_device));
                }
            }
        });
        transaction.enqueue();
    }

    /**
     * Writes the reconciled pedometer values back to the device. saveDataFromServer copies the
     * server values into pedometerData first. Distance is multiplied by 100 here, the inverse of
     * the division by 100 used when showing device values, so a server distance of 12 goes out as
     * 1200.
     */
    private void resetPedometer() {
        LogDispatcher.logIfEnabled("PedometerLog:start resetPedometer step:" + pedometerData.step + ",distance:" + pedometerData.distance * 100 + ",calorie:" + pedometerData.calorie + ",totalTime:" + pedometerData.totalTime);
        LogUtils.logInfo("PedometerLog","start resetPedometer step:" + pedometerData.step + ",distance:" + pedometerData.distance * 100 + ",calorie:" + pedometerData.calorie + ",totalTime:" + pedometerData.totalTime);
        new WriteConfigCommand(
                pedometerData.step,                 // Steps
                pedometerData.distance * 100,     // Distance
                pedometerData.calorie,                 // Calories
                pedometerData.totalTime,                 // Total time
                new WriteConfigCommand.WriteConfigListener() {
                    @Override
                    public void onResult(boolean success) {
                        LogDispatcher.logIfEnabled("PedometerLog:setPedometerTransaction " + success);
                        LogUtils.logInfo("PedometerLog", "setPedometerTransaction " + success);
                        // Cleared when the write completes. finishSync also clears it, whichever
                        // happens first.
                        pedometerData = null;
                    }
                }
        ).enqueue();
    }

    /**
     * Accepts IDLE for a direct start and SYNC_PEDOMETER when chained from the pedometer read.
     */
    public synchronized void syncFitness() {
        if (syncState != IDLE && syncState != SYNC_PEDOMETER) {
            reportState();
            return;
        }
        setState(SYNC_FITNESS);
        EnableFlagTransaction transaction = new EnableFlagTransaction(false, new DataSetReceiveTransaction.DataListener() {
            @Override
            public void onData(byte[] data, boolean isSuccessful, int errorCode) {
                LogDispatcher.logIfEnabled("Sync Data:syncFitness isSuccess:" + isSuccessful + ",cmd:" + errorCode);
                if (isSuccessful) {
                    // Unlike the heart-rate and sport-data steps, a successful read with no data
                    // ends the run as a failure with the no-data message.
                    if (data != null) {
                        saveFitnessData(data);
                        uploadFitness();
                    } else {
                        finishSync(false, context.getString(R.string.sync_status_none_data));
                    }
                } else {
                    int failMsgId;
                    // Maps the device's failure code to a message: 3 selects the running text, 4
                    // riding, 2 riding-or-running, 5 swimming, and any other code the common text.
                    // syncHeartRates and syncSportData use the same table.
                    switch (errorCode) {
                        case 3:
                            failMsgId = R.string.sync_data_failed_with_running;
                            break;
                        case 4:
                            failMsgId = R.string.sync_data_failed_with_riding;
                            break;
                        case 2:
                            failMsgId = R.string.sync_data_failed_with_riding_or_running;
                            break;
                        case 5:
                            failMsgId = R.string.sync_data_failed_with_swimming;
                            break;
                        default:
                            failMsgId = R.string.sync_data_failed_common;
                            break;
                    }
                    finishSync(false, context.getString(failMsgId));
                }
            }
        });
        transaction.enqueue();
    }

    /**
     * Every transition is pushed to listeners at once, status first and then progress.
     */
    private synchronized void setState(int state) {
        syncState = state;
        reportState();
    }

    /**
     * Models for which the fitness upload is followed by a heart-rate read.
     */
    private boolean isXh3OrG10() {
        return (DeviceModelUtil.getCurrentModel() == DeviceModel.XH3 || DeviceModelUtil.getCurrentModel() == DeviceModel.G10);
    }

    /**
     * Models for which the fitness upload is followed by a sport-data read.
     * hasUnsubmittedLocations also skips the location upload for them.
     */
    private boolean isXh3sOrWd03() {
        return (DeviceModelUtil.getCurrentModel() == DeviceModel.XH3S || DeviceModelUtil.getCurrentModel() == DeviceModel.WD03);
    }

    /**
     * Accepts only the states the fitness and location upload callbacks leave behind, so it cannot
     * start a run on its own.
     */
    public synchronized void syncHeartRates() {
        if (syncState != SYNC_FITNESS && syncState != UPLOAD_LOCUS && syncState != UPLOAD_FITNESS) {
            reportState();
            return;
        }
        setState(SYNC_HEART_RATES);
        StatusQueryTransaction transaction = new StatusQueryTransaction(new DataSetReceiveTransaction.NoOpDataListener() {
            @Override
            public void onData(byte[] data, boolean isSuccessful, int errorCode) {
                LogDispatcher.logIfEnabled("Sync Data:syncHeartRates isSuccess:" + isSuccessful + ",cmd:" + errorCode);
                if (isSuccessful) {
                    // Here, unlike syncFitness, a successful read with no data ends the run as a
                    // success and skips the heart-rate upload.
                    if (data != null) {
                        // The suffix must match the file name that uploadHeartRates and
                        // UploadHeartRatesCallback build.
                        saveHeartRates(data, "_heart_rates");
                        uploadHeartRates();
                    } else {
                        finishSync(true, context.getString(R.string.sync_success));
                    }
                } else {
                    int failMsgId;
                    switch (errorCode) {
                        case 3:
                            failMsgId = R.string.sync_data_failed_with_running;
                            break;
                        case 4:
                            failMsgId = R.string.sync_data_failed_with_riding;
                            break;
                        case 2:
                            failMsgId = R.string.sync_data_failed_with_riding_or_running;
                            break;
                        case 5:
                            failMsgId = R.string.sync_data_failed_with_swimming;
                            break;
                        default:
                            failMsgId = R.string.sync_data_failed_common;
                            break;
                    }
                    finishSync(false, context.getString(failMsgId));
                }
            }
        });
        transaction.enqueue();
    }

    /**
     * Same state rule as syncHeartRates. The device data goes into the block database first, and
     * the upload is rebuilt from unsubmitted blocks, so blocks left from earlier failed uploads
     * are sent too.
     */
    public synchronized void syncSportData() {
        if (syncState != SYNC_FITNESS && syncState != UPLOAD_LOCUS && syncState != UPLOAD_FITNESS) {
            reportState();
            return;
        }
        setState(SYNC_SPORT_DATA);
        DeviceStatusTransaction transaction = new DeviceStatusTransaction(new DataSetReceiveTransaction.DataListener() {
            @Override
            public void onData(byte[] data, boolean isSuccessful, int errorCode) {
                LogDispatcher.logIfEnabled("Sync Data:syncSportData isSuccess:" + isSuccessful + ",cmd:" + errorCode);
                if (isSuccessful) {
                    if (data != null) {
                        saveSportData(data);
                        uploadSportData();
                    } else {
                        finishSync(true, context.getString(R.string.sync_success));
                    }
                } else {
                    int failMsgId;
                    switch (errorCode) {
                        case 3:
                            failMsgId = R.string.sync_data_failed_with_running;
                            break;
                        case 4:
                            failMsgId = R.string.sync_data_failed_with_riding;
                            break;
                        case 2:
                            failMsgId = R.string.sync_data_failed_with_riding_or_running;
                            break;
                        case 5:
                            failMsgId = R.string.sync_data_failed_with_swimming;
                            break;
                        default:
                            failMsgId = R.string.sync_data_failed_common;
                            break;
                    }
                    finishSync(false, context.getString(failMsgId));
                }
            }
        });
        transaction.enqueue();
    }

    /**
     * Runs only right after a fitness read. It uploads the whole accumulated fitness file, which
     * can hold segments from earlier runs whose upload failed, because only a successful upload
     * deletes it.
     */
    private void uploadFitness() {
        if (syncState != SYNC_FITNESS) {
            reportState();
            return;
        }
        if (!networkChecker.isNetworkAvailable(context)) {
            finishSync(false, context.getString(R.string.net_unuse));
            return;
        }
        // Every file in this class lives in the same app-private directory under the user id plus
        // a suffix.
        String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + "_fitness";
        File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
        File file = new File(dir, itemName);
        if (!file.exists()) {
            finishSync(false, "Failed to synchronize data without locally stored files.");
            return;
        }
        setState(UPLOAD_FITNESS);
        String accessToken = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().uploadLabelData(context, accessToken, file, new UploadFitnessCallback(), BongTodayDataResult.class);
    }


    /**
     * The first segment arrives in UPLOAD_FITNESS and later ones in UPLOAD_LOCUS. The time range
     * goes to the callback so that only this segment's points are marked submitted.
     */
    private void uploadLocus(File file, long startTime, long endTime) {
        if (syncState != UPLOAD_FITNESS && syncState != UPLOAD_LOCUS) {
            LogUtils.logError(TAG, "uploadLocusToServer not idle mState=" + syncState);
            reportState();
            return;
        }
        if (!networkChecker.isNetworkAvailable(context)) {
            finishSync(false, context.getString(R.string.net_unuse));
            return;
        }

        setState(UPLOAD_LOCUS);
        String accessToken = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().uploadLocusData(context, accessToken, file, new UploadLocusCallback(startTime, endTime), BongTodayDataResult.class);
    }


    /**
     * Runs only right after a heart-rate read. The file is the one saveHeartRates just wrote or
     * extended.
     */
    private void uploadHeartRates() {
        if (syncState != SYNC_HEART_RATES) {
            reportState();
            return;
        }
        if (!networkChecker.isNetworkAvailable(context)) {
            finishSync(false, context.getString(R.string.net_unuse));
            return;
        }
        String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + "_heart_rates";
        File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
        File file = new File(dir, itemName);
        if (!file.exists()) {
            LogUtils.logError(TAG, "uploadHeartRatesToServer but file missing");
            finishSync(false, "Failed to synchronize data without locally stored files.");
            return;
        }
        setState(UPLOAD_HEART_RATES);
        String accessToken = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().uploadHeartRateData(context, accessToken, file, new UploadHeartRatesCallback(), BongTodayDataResult.class);
    }

    /**
     * Packs the upload from the database and writes it to the per-user sport-data file before
     * checking that the file exists. buildUploadSportData also refreshes activityLabels, which the
     * success callback needs.
     */
    private void uploadSportData() {
        if (syncState != SYNC_SPORT_DATA) {
            reportState();
            return;
        }
        if (!networkChecker.isNetworkAvailable(context)) {
            finishSync(false, context.getString(R.string.net_unuse));
            return;
        }
        String filePath = getUserFilePath("_sport_data");
        File file = new File(filePath);
        FileUtils.writeBytes(file, buildUploadSportData());
        if (!file.exists()) {
            finishSync(false, "Failed to synchronize data without locally stored files.");
            return;
        }
        setState(UPLOAD_SPORT_DATA);
        String accessToken = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().uploadSportData(context, accessToken, file, new UploadSportDataCallback(), BongTodayDataResult.class);
    }

    /**
     * Same naming rule as the other per-user files: the user id plus the suffix inside the
     * app-private directory.
     */
    private String getUserFilePath(String fileExt) {
        String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + fileExt;
        File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
        return new File(dir, itemName).getPath();
    }

    /**
     * Groups points by segment id and keeps each segment's points in list order. Example: segments
     * 7, 7, 9 give {7: [a, b], 9: [c]}. Hashtable defines no key order, so the order in which
     * segments are uploaded is not fixed.
     */
    private Map<Long, List<LocationModel>> groupLocationsBySegment(List<LocationModel> locations) {
        Map<Long, List<LocationModel>> result = new Hashtable<>();
        for (LocationModel model : locations) {
            List<LocationModel> list = result.get(model.getLocationSeg());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(model);
            result.put(model.getLocationSeg(), list);
        }
        return result;
    }

    /**
     * Appends data as one more segment to the per-user fitness file. The layout is a 4-byte
     * little-endian segment count, one 4-byte little-endian length per segment, then the segment
     * bodies in the same order. The new file is built in "temp" and only replaces the old one
     * after a complete write.
     */
    private synchronized void saveFitnessData(byte[] data) {
        String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + "_fitness";
        File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
        File file = new File(dir, itemName);
        File tempFile = new File(dir, "temp");
        FileOutputStream output = null;
        boolean written = false;
        FileInputStream input = null;
        try {
            output = new FileOutputStream(tempFile);
            if (!file.exists()) {
                // First segment: count 1 and then its length. Example: 300 bytes of data give 01
                // 00 00 00 2C 01 00 00, followed by the data.
                byte[] count = new byte[]{0x01, 0x00, 0x00, 0x00};
                output.write(count);
                count[0] = (byte) data.length;
                count[1] = (byte) (data.length >> 8);
                count[2] = (byte) (data.length >> 16);
                count[3] = (byte) (data.length >> 24);
                output.write(count);
            } else {
                input = new FileInputStream(file);

                // Write position 0 is set to the new segments count
                byte[] count = new byte[4];
                int readRet = input.read(count, 0, 4);
                int segmentsCount = 0;
                if (readRet == 4) {
                    // Little-endian decode. Example: 03 00 00 00 gives 3 existing segments, and a
                    // header shorter than 4 bytes is read as zero.
                    segmentsCount = (int) (count[0] & 0xFF);
                    segmentsCount += (int) ((count[1] & 0xFF) << 8);
                    segmentsCount += (int) ((count[2] & 0xFF) << 16);
                    segmentsCount += (int) ((count[3] & 0xFF) << 24);
                }

                // Zero or an unreadable count starts over at one segment.
                if (segmentsCount > 0) {
                    segmentsCount++;
                } else {
                    segmentsCount = 1;
                }
                count[0] = (byte) segmentsCount;
                count[1] = (byte) (segmentsCount >> 8);
                count[2] = (byte) (segmentsCount >> 16);
                count[3] = (byte) (segmentsCount >> 24);
                output.write(count);

                // Copy the existing segment lengths from the old file
                byte[] elementsAddr = new byte[4];
                // Copies the old lengths. Example: 3 old segments make the new count 4, so 3
                // lengths are copied and the new length follows as the fourth.
                for (int addrIndex = 0; addrIndex < segmentsCount - 1; addrIndex++) {
                    if (input.read(elementsAddr, 0, 4) == 4) {
                        output.write(elementsAddr);
                    }
                }

                // Append the new segment length and copy the old segment data
                elementsAddr[0] = (byte) data.length;
                elementsAddr[1] = (byte) (data.length >> 8);
                elementsAddr[2] = (byte) (data.length >> 16);
                elementsAddr[3] = (byte) (data.length >> 24);
                output.write(elementsAddr);

                // What remains of the input is the old bodies. They are copied before the new data
                // is written, so the bodies stay in the same order as their lengths.
                byte[] buf = new byte[4096];
                int len;
                while ((len = input.read(buf, 0, 4096)) > 0) {
                    output.write(buf, 0, len);
                }
            }
            output.write(data);
            written = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // After a failed write only the temporary file is removed, and the previous fitness file
        // stays intact.
        if (!written) {
            tempFile.delete();
            return;
        }
        // Deletes the old file and renames the temporary one into its place. saveHeartRates uses
        // the same "temp" name.
        if ((file != null) && (file.exists())) {
            file.delete();
        }
        if ((tempFile != null) && (tempFile.exists())) {
            tempFile.renameTo(new File(dir.getAbsolutePath(), itemName));
        }
    }

    /**
     * Splits raw heart-rate data at 6-byte headers: byte 0xEB, then 0x80 or 0x81, then 4
     * little-endian bytes of seconds. A header whose time matches a stored activity label opens a
     * segment [mode, labelId, offset, length]. The segment runs, header included, up to the next
     * header or the end of the data. Bytes after a header with no label are dropped.
     */
    private void saveHeartRates(byte[] data, String fileSuffix) {
        // One slot per possible 6-byte header, so segmentsCount can be used directly as the next
        // free index.
        int[][] segments = new int[data.length / 6][4];
        int segmentsCount = 0;
        boolean findHeartRate = false;

        // The bound makes sure all six header bytes exist before they are read.
        for (int i = 0; i + 5 < data.length; i++) {
            if ((int) (data[i] & 0xFF) == 0xEB && ((int) (data[i + 1] & 0xFF) == 0x80 || (int) (data[i + 1] & 0xFF) == 0x81)) {
                if (findHeartRate) {
                    // Closes the open segment at this header. Example: a segment opened at offset
                    // 0 and a header at 50 give length 50.
                    segments[segmentsCount - 1][3] = i - segments[segmentsCount - 1][2];
                    findHeartRate = false;
                }

                long time = (data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8
                        | (data[i + 4] & 0xFF) << 16 | (data[i + 5] & 0xFF) << 24;

                // The first lookup truncates to whole minutes. Example: 125 s gives 2 minutes, so
                // base + 120,000 ms. The base is parsed in GMT, but the lookup string is formatted
                // in the default zone. If no label matches, the exact seconds (base + 125,000 ms)
                // are tried.
                long timeMinutes = time / 60;
                long baseTime = 0;
                long heartBongStartTime = 0;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat hrDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    baseTime = sdf.parse("2014-01-01 00:00:00").getTime();
                    heartBongStartTime = 60 * timeMinutes * 1000 + baseTime;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date heartBongDate = new Date(heartBongStartTime);
                String heartBongDateStr = hrDateFormat.format(heartBongDate);
                ActivityLabelDate bongLabel = ActionLabelManager.getActionLabelByStartTime(context, heartBongDateStr);
                if (bongLabel == null) {
                    Date heartBongDate2 = new Date(time * 1000 + baseTime);
                    String heartBongDateStr2 = hrDateFormat.format(heartBongDate2);
                    LogUtils.logError(TAG, "label null then time " + heartBongDateStr2);
                    bongLabel = ActionLabelManager.getActionLabelByStartTime(context, heartBongDateStr2);
                }
                if (bongLabel != null) {
                    findHeartRate = true;
                    segments[segmentsCount][0] = bongLabel.getMode();
                    segments[segmentsCount][1] = bongLabel.getLabelId();
                    segments[segmentsCount][2] = i;
                    segmentsCount++;
                } else {
                    findHeartRate = false;
                    LogUtils.logError(TAG, "save heart rates invalid");
                }
                // Together with the loop's own increment, scanning resumes just past the 6 header
                // bytes.
                i += 5;
            }
        }

        // The last open segment runs to the end of the data. Example: 120 bytes with the last
        // start at 50 give length 70.
        if (findHeartRate) {
            segments[segmentsCount - 1][3] = data.length - segments[segmentsCount - 1][2];
        }

        // The output file holds a 2-byte little-endian count, then a 21-byte descriptor per
        // segment, then the segment bodies in the same order. Each descriptor is a 4-byte
        // little-endian label id, 12 zero bytes, one mode byte and a 4-byte little-endian length.
        String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + fileSuffix;
        File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
        File file = new File(dir, itemName);
        File tempFile = new File(dir, "temp");
        FileOutputStream output = null;
        boolean written = false;
        FileInputStream input = null;
        try {
            output = new FileOutputStream(tempFile);
            if (!file.exists()) {
                byte[] count = new byte[]{(byte) segmentsCount, (byte) (segmentsCount >> 8)};
                output.write(count);

                // Example: 3 segments need 63 descriptor bytes after the 2-byte count.
                byte[] label = new byte[21 * segmentsCount];
                int index = 0;
                for (int i = 0; i < segmentsCount; i++) {
                    int mode = segments[i][0];
                    int labelId = segments[i][1];
                    int length = segments[i][3];

                    for (int j = 0; j < 4; j++) {
                        label[index++] = (byte) (labelId >> (8 * j));
                    }
                    for (int j = 0; j < 12; j++) {
                        label[index++] = 0x0;
                    }
                    label[index++] = (byte) mode;
                    label[index++] = (byte) (length);
                    label[index++] = (byte) (length >> 8);
                    label[index++] = (byte) (length >> 16);
                    label[index++] = (byte) (length >> 24);
                }

                output.write(label);
            } else {
                input = new FileInputStream(file);

                byte[] count = new byte[2];
                int readRet = input.read(count, 0, 2);
                int labelCount = 0;
                if (readRet == 2) {
                    labelCount = (int) (count[0] & 0xFF);
                    labelCount += (int) ((count[1] & 0xFF) << 8);
                }

                // Example: 2 stored labels plus 3 new segments give a count of 5. Any count above
                // 65,535 loses its high bits in the 2-byte field.
                int totalCount;
                if (labelCount > 0) {
                    totalCount = labelCount + segmentsCount;
                } else {
                    totalCount = segmentsCount;
                }
                count[0] = (byte) totalCount;
                count[1] = (byte) (totalCount >> 8);
                output.write(count);

                // Copy the labels already stored in the old file
                int totalLabelLength = 21 * labelCount;
                byte[] label = new byte[totalLabelLength];
                if (input.read(label, 0, totalLabelLength) == totalLabelLength) {
                    output.write(label);
                }

                label = new byte[21 * segmentsCount];
                int index = 0;
                for (int i = 0; i < segmentsCount; i++) {
                    int mode = segments[i][0];
                    int labelId = segments[i][1];
                    int length = segments[i][3];

                    for (int j = 0; j < 4; j++) {
                        label[index++] = (byte) (labelId >> (8 * j));
                    }
                    for (int j = 0; j < 12; j++) {
                        label[index++] = 0x0;
                    }
                    label[index++] = (byte) mode;
                    label[index++] = (byte) (length);
                    label[index++] = (byte) (length >> 8);
                    label[index++] = (byte) (length >> 16);
                    label[index++] = (byte) (length >> 24);
                }
                output.write(label);

                byte[] buf = new byte[4096];
                int len;
                while ((len = input.read(buf, 0, 4096)) > 0) {
                    output.write(buf, 0, len);
                }
            }

            // Each segment is copied from the raw data by its recorded offset and length, so the
            // bytes after a header with no label are left out.
            for (int i = 0; i < segmentsCount; i++) {
                output.write(data, segments[i][2], segments[i][3]);
            }
            written = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Same replacement as in saveFitnessData: a failure keeps the old file, and success swaps
        // in the temporary file.
        if (!written) {
            tempFile.delete();
            return;
        }
        if ((file != null) && (file.exists())) {
            file.delete();
        }
        if ((tempFile != null) && (tempFile.exists())) {
            tempFile.renameTo(new File(dir, itemName));
        }
    }

    /**
     * Besides answering the question, it builds locationIterator as a side effect, which
     * uploadNextLocus needs. It returns false for the two sport-data models and for a null or
     * empty list, and then the iterator keeps its previous value.
     */
    private boolean hasUnsubmittedLocations() {
        if (DeviceModelUtil.getCurrentModel() == DeviceModel.XH3S
                || DeviceModelUtil.getCurrentModel() == DeviceModel.WD03) {
            return false;
        }
        List<LocationModel> locations = locationDb.getUnsubmitLocations();
        if ((locations == null) || (locations.size() < 1)) {
            return false;
        }
        locationIterator = groupLocationsBySegment(locations).entrySet().iterator();
        return true;
    }

    /**
     * Needs an iterator with at least one remaining entry, which hasUnsubmittedLocations or
     * hasNext in UploadLocusCallback checks. The time range is taken from the first and last
     * points, so it follows the order in which the database returned them.
     */
    private void uploadNextLocus() {
        Map.Entry<Long, List<LocationModel>> entry = locationIterator.next();
        List<LocationModel> points = entry.getValue();
        long startTime = points.get(0).getTimestamp();
        long endTime = points.get(points.size() - 1).getTimestamp();

        FileOutputStream os = null;
        byte[] locationData = null;
        // Only an initial capacity; the stream grows as each point's block is written.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(points.size() * 24);

        try {
            for (LocationModel model : points) {
                bos.write(model.getBlock());
            }
            locationData = bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The same "location" file is overwritten for every segment, so only the segment being
        // uploaded is on disk.
        File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
        File file = new File(dir, "location");
        try {
            os = new FileOutputStream(file);
            os.write(locationData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        uploadLocus(file, startTime, endTime);
    }

    /**
     * Clears locationIterator and then passes each server record to HealthDataStore. With
     * isSaveToApp set and a pedometer reading present, today's record is first reconciled with the
     * device. Example: device 8,200 steps and server 8,600 differ by 400, so the device values go
     * into the record. With server 9,000 the difference is 800, so the server values are written
     * to the device.
     */
    private void saveDataFromServer(boolean isSaveToApp) {
        locationIterator = null;
        if (dailyData == null) {
            LogDispatcher.logIfEnabled("PedometerLog:saveDataFromServer mDataSynced is null");
            LogUtils.logInfo("PedometerLog", "saveDataFromServer mDataSynced is null");
        } else {
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
            for (BongDailyData data : dailyData) {
                // Matches on the first ten characters of the record date against today's date in
                // the default time zone.
                if (isSaveToApp && data.getDate().substring(0, 10).equals(sdfTime.format(new Date()))) {
                    if (pedometerData != null) {
                        LogDispatcher.logIfEnabled("PedometerLog:device step:" + pedometerData.step + ",server step:" + data.getStep());
                        LogUtils.logInfo("PedometerLog", "device step:" + pedometerData.step + ",server step:" + data.getStep());
                        if (Math.abs(pedometerData.step - data.getStep()) <= 500) {
                            LogDispatcher.logIfEnabled("PedometerLog:device data show to app");
                            LogUtils.logInfo("PedometerLog", "device data show to app");
                            data.setCalorie(pedometerData.calorie);
                            // The device distance is divided by 100 for the record, mirroring the
                            // multiplication in resetPedometer.
                            data.setDistance(pedometerData.distance / 100);
                            data.setStep(pedometerData.step);
                        } else {
                            LogDispatcher.logIfEnabled("PedometerLog:server data show to app and set to device");
                            LogUtils.logInfo("PedometerLog", "server data show to app and set to device");
                            pedometerData.distance = data.getDistance();
                            pedometerData.step = data.getStep();
                            pedometerData.calorie = data.getCalorie();
                            resetPedometer();
                        }
                    }
                }
                // This runs again in finishSync after the upload callbacks call it, so the same
                // records can reach saveDailyBongData twice in one run.
                HealthDataStore.getInstance().saveDailyBongData(data, data.getUserId());
            }
        }
    }

    /**
     * The progress follows the run order: fitness read 16, fitness upload 25, locations 33,
     * heart-rate read 41, heart-rate upload 50, sport-data read 66, sport-data upload 83. IDLE,
     * the pedometer read and the daily download report 0.
     */
    private void reportState() {
        int progress = 0;
        String status;
        switch (syncState) {
            case IDLE:
                progress = 0;
                status = context.getString(R.string.idle_state);
                break;
            case SYNC_PEDOMETER:
                progress = 0;
                status = context.getString(R.string.sync_pedometer);
                break;
            case SYNC_FITNESS:
                progress = 16;
                status = context.getString(R.string.sync_fitness);
                break;
            case SYNC_HEART_RATES:
                progress = 41;
                status = context.getString(R.string.sync_heartRates);
                break;
            case SYNC_SPORT_DATA:
                progress = 66;
                status = context.getString(R.string.sync_sport_data);
                break;
            case UPLOAD_FITNESS:
                progress = 25;
                status = context.getString(R.string.upload_fitness);
                break;
            case UPLOAD_LOCUS:
                progress = 33;
                status = context.getString(R.string.upload_locus);
                break;
            case UPLOAD_HEART_RATES:
                progress = 50;
                status = context.getString(R.string.upload_heartRates);
                break;
            case UPLOAD_SPORT_DATA:
                progress = 83;
                status = context.getString(R.string.upload_sport_data);
                break;
            case DOWNLOAD_DAILY_DATA:
                status = context.getString(R.string.download_history);
                break;
            default:
                status = context.getString(R.string.unknown_state);
                break;
        }
        notifyStatus(status);
        notifyProgress(progress);
    }

    /**
     * Listeners are called while the list is locked and iterated; a callback must not add or
     * remove listeners on the same thread, except from onFinished (called on a copy of the list).
     */
    private void notifyProgress(int progress) {
        synchronized (listeners) {
            for (SyncListener listener : listeners) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Uses the same lock and iteration rule as notifyProgress, so the same restriction applies to
     * onStatus.
     */
    private void notifyStatus(String status) {
        synchronized (listeners) {
            for (SyncListener listener : listeners) {
                listener.onStatus(status);
            }
        }
    }

    /**
     * Stores the server records before notifying, so listeners see stored data when onFinished
     * runs. syncState returns to IDLE only after every onFinished call, so a syncData call made
     * from inside onFinished finds the old state and only gets a status report.
     */
    private void finishSync(boolean isSuccess, String message) {
        saveDataFromServer(true);
        synchronized (listeners) {
            for (SyncListener listener : new ArrayList<>(listeners)) { // the upgrade screen leaves the list here
                listener.onFinished(isSuccess, message);
            }
            syncState = IDLE;
        }
        // Cleared so the next run's finishSync cannot reuse this run's records or reading.
        dailyData = null;
        pedometerData = null;
    }

    /**
     * Marks exactly the ranges and block types that buildUploadSportData queried: type 4 up to the
     * end timestamp and types 0, 1 and 3 up to one less. The two methods must keep the same types
     * and ranges.
     */
    private void deleteUploadedSportData() {
        for (ActivityLabelDate labelDate : activityLabels) {
            long startTimeStamp = labelDate.getStartTimeStamp();
            long endTimeStamp = labelDate.getEndTimeStamp();
            SportDbManager.getBlockDao().markSubmitted(startTimeStamp, endTimeStamp,
                    4);
            SportDbManager.getBlockDao().markSubmitted(startTimeStamp, endTimeStamp - 1,
                    0);
            SportDbManager.getBlockDao().markSubmitted(startTimeStamp, endTimeStamp - 1,
                    1);
            SportDbManager.getBlockDao().markSubmitted(startTimeStamp, endTimeStamp - 1,
                    3);
        }
    }

    /**
     * Parses the whole buffer and stores each kind of data as blocks. Step-frequency data is
     * inserted only when its list is non-empty; the other kinds only need to be non-null.
     */
    private void saveSportData(byte[] sportData) {
        SportDataCollection sportDataCollection = SportDataParser.parseSportData(sportData, 0, sportData.length);

        if (sportDataCollection.getGpsItemEntities() != null) {
            SportDbManager.getBlockDao().insertBlocks(GpsBlockConverter.toBlocks(sportDataCollection.getGpsItemEntities()));
        }
        if (sportDataCollection.getDynamicHeartRateEntities() != null) {
            SportDbManager.getBlockDao().insertBlocks(FrequencyBlockConverter.toBlocks(sportDataCollection.getDynamicHeartRateEntities()));
        }
        if (sportDataCollection.getStepFrequencyEntities() != null
                && sportDataCollection.getStepFrequencyEntities().size() > 0) {
            SportDbManager.getBlockDao().insertBlocks(RateBlockConverter.toBlocks(sportDataCollection.getStepFrequencyEntities()));
        }
        if (sportDataCollection.getBicycleFrequencyEntities() != null) {
            SportDbManager.getBlockDao().insertBlocks(RateBlockConverter.toBlocks(sportDataCollection.getBicycleFrequencyEntities()));
        }
    }

    /**
     * For each supported label, fetches the unsubmitted blocks in its time range and packs each
     * non-empty kind with a type tag. The order is heart rate, location, step rate, bicycle rate.
     * A label with no blocks is skipped. The result is null when there are no labels or nothing
     * was packed.
     */
    private byte[] buildUploadSportData() {
        // Collect the activities to upload.
        List<ActivityLabelDate> allActivityLabels = collectActivityLabels();

        // Replaced even when empty, so a later deleteUploadedSportData never marks labels from an
        // earlier run.
        activityLabels.clear();
        activityLabels.addAll(allActivityLabels);

        if (activityLabels.size() == 0) {
            return null;
        }

        // Pack the block data of each activity label.
        List<SportDataPacker.PackItem> packItems = new ArrayList<>();
        for (ActivityLabelDate labelDate : activityLabels) {
            long startTimeStamp = labelDate.getStartTimeStamp();
            long endTimeStamp = labelDate.getEndTimeStamp();

            Log.i(TAG, "getUploadSportData startTimeStamp:" + startTimeStamp);
            Log.i(TAG, "getUploadSportData endTimeStamp:" + endTimeStamp);

            // Heart-rate, step-rate and bicycle blocks are queried up to one less than the end
            // timestamp, and location blocks up to the end timestamp.
            List<BlockEntity> dynamicHeartRateEntities =
                    SportDbManager.getBlockDao().queryUnSubmitBlocks(startTimeStamp, endTimeStamp - 1,
                            0);
            List<FrequencyEntity> frequencyEntities =
                    FrequencyBlockConverter.toFrequencies(dynamicHeartRateEntities);

            List<BlockEntity> stepRateEntities =
                    SportDbManager.getBlockDao().queryUnSubmitBlocks(startTimeStamp, endTimeStamp - 1,
                            1);

            List<FrequencyEntity> sRateEntities =
                    RateBlockConverter.toFrequencies(stepRateEntities);


            List<BlockEntity> bicycleRateEntities =
                    SportDbManager.getBlockDao().queryUnSubmitBlocks(startTimeStamp, endTimeStamp - 1,
                            3);

            List<FrequencyEntity> bcRateEntities =
                    RateBlockConverter.toFrequencies(bicycleRateEntities);

            List<BlockEntity> locationEntities =
                    SportDbManager.getBlockDao().queryUnSubmitBlocks(startTimeStamp, endTimeStamp,
                            4);

            int dynamicHeartRateEntitiesLength = 0;
            int stepRateEntitiesLength = 0;
            int bicycleRateEntitiesLength = 0;
            int locationEntitiesLength = 0;
            byte[] dynamicHeartRate = null;
            byte[] step_rate_data = null;
            byte[] bicycle_data = null;
            byte[] locationBytes = null;
            // Only labels with at least one non-empty kind produce a pack item.
            if ((frequencyEntities.size() > 0)
                    || (locationEntities.size() > 0)
                    || (sRateEntities.size() > 0)
                    || (bcRateEntities.size() > 0)) {

                if (frequencyEntities.size() > 0) {
                    dynamicHeartRate = SportDataPacker.packPayload(107, FrequencyBlockConverter.toBytes(frequencyEntities));
                    dynamicHeartRateEntitiesLength = dynamicHeartRate.length;
                    Log.i(TAG, "dynamicHeartRateEntities.size()>0");
                }

                if (locationEntities.size() > 0) {
                    locationBytes = SportDataPacker.packPayload(200, SportDataPacker.packBlocks(locationEntities));
                    locationEntitiesLength = locationBytes.length;
                    Log.i(TAG, "locationEntities.size()>0");
                }

                Log.i(TAG, "getUploadSportData startTimeStamp:" + startTimeStamp);
                Log.i(TAG, "getUploadSportData endTimeStamp:" + endTimeStamp);
                Log.i(TAG, "getUploadSportData getStartTime:" + labelDate.getStartTime());
                Log.i(TAG, "getUploadSportData getEndTime:" + labelDate.getEndTime());

                if (sRateEntities.size() > 0) {
                    step_rate_data = SportDataPacker.packPayload(108, RateBlockConverter.concatRates(sRateEntities));
                    stepRateEntitiesLength = step_rate_data.length;
                    Log.i(TAG, "stepRateEntities.size()>0");
                }

                if (bcRateEntities.size() > 0) {
                    bicycle_data = SportDataPacker.packPayload(108, RateBlockConverter.concatRates(bcRateEntities));
                    bicycleRateEntitiesLength = bicycle_data.length;
                    Log.i(TAG, "bicycleRateEntities.size()>0");
                }


                // Sized to the exact sum of the parts, so array() returns just the packed bytes.
                // Example: 40 heart-rate bytes and 16 step-rate bytes give a 56-byte item.
                ByteBuffer byteBuffer = ByteBuffer.allocate(dynamicHeartRateEntitiesLength + locationEntitiesLength + stepRateEntitiesLength + bicycleRateEntitiesLength);
                // Byte order has no effect on put(byte[]). Each part is already encoded by
                // packPayload.
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                if (dynamicHeartRate != null) {
                    byteBuffer.put(dynamicHeartRate);
                }
                if (locationBytes != null) {
                    byteBuffer.put(locationBytes);
                }
                if (step_rate_data != null) {
                    byteBuffer.put(step_rate_data);
                }
                if (bicycle_data != null) {
                    byteBuffer.put(bicycle_data);
                }
                byte[] bytes = byteBuffer.array();
                packItems.add(new SportDataPacker.PackItem(new SportDataPacker.LabelInfo(labelDate.getLabelId(), labelDate.getMode()), bytes));
            }
        }
        return packItems.size() > 0 ? SportDataPacker.packLabels(packItems) : null;
    }

    /**
     * Reads dailyData, which the upload callbacks assign from the server response; a null list
     * gives no labels. Only labels whose mode is 2, 4, 8 or 9 are returned.
     */
    private List<ActivityLabelDate> collectActivityLabels() {
        List<ActivityLabelDate> labels = new ArrayList<>();
        // Records with no label list add nothing, so labels come only from records the server has
        // already returned in this run.
        for (BongDailyData data : dailyData == null ? new ArrayList<BongDailyData>() : dailyData) {
            if (data.getLabelDays() != null) {
                labels.addAll(data.getLabelDays());
            }
        }

        List<ActivityLabelDate> supportUploadList = new ArrayList<>();
        for (ActivityLabelDate labelDate : labels) {
            switch (labelDate.getMode()) {
                case 2:
                case 4:
                case 8:
                case 9:
                    supportUploadList.add(labelDate);
                    break;
            }
        }
        return supportUploadList;
    }

    /**
     * Handles the daily-data download. Success stores the records and ends the run. An invalid
     * access token ends the run and then posts InvalidAccessTokenEvent on the bus. Any other code
     * ends the run with that code's message.
     */
    private class DailyDataCallback implements Callback<BongDailyDataResult> {

        @Override
        public void onResult(BongDailyDataResult result) {
            if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                dailyData = result.getResult();
                finishSync(true, context.getString(R.string.sync_success));
            } else if (result.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                finishSync(false, context.getString(ResponseCode.ERROR0004.getMsg()));
                BusProvider.getBus().post(new InvalidAccessTokenEvent());
            } else {
                finishSync(false, ResponseCode.getMsg(context, result.getCode()));
            }
        }

        @Override
        public void onFailure(String error) {
            finishSync(false, error);
        }

    }

    /**
     * Base upload handler. It turns a response into onUploadResult, which subclasses override to
     * clean up and start the next step, while this version just ends the run. An invalid token
     * skips onUploadResult entirely, so no subclass step runs and local files are kept.
     */
    private class UploadCallback implements Callback<BongTodayDataResult> {

        @Override
        public void onResult(BongTodayDataResult result) {
            LogDispatcher.logIfEnabled("Sync Data:UploadCallback success code:" + result.getCode());
            if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                if (result.getResult() != null) {
                    // The server's label list becomes the next dailyData; a missing result gives a
                    // null list.
                    onUploadResult(true, context.getString(ResponseCode.SUCCESS.getMsg()), result.getResult().getLabels());
                } else {
                    onUploadResult(true, context.getString(ResponseCode.SUCCESS.getMsg()), null);
                }
            } else if (result.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                finishSync(false, context.getString(ResponseCode.ERROR0004.getMsg()));
                BusProvider.getBus().post(new InvalidAccessTokenEvent());
            } else {
                onUploadResult(false, ResponseCode.getMsg(context, result.getCode()), null);
            }
        }

        @Override
        public void onFailure(String error) {
            LogDispatcher.logIfEnabled("Sync Data:UploadCallback fail error:" + error);
            onUploadResult(false, error, null);
        }

        public void onUploadResult(boolean isSuccess, String message, List<BongDailyData> result) {
            if (isSuccess) {
                dailyData = result;
                finishSync(true, context.getString(R.string.sync_success));
            } else {
                finishSync(false, message);
            }
        }

    }

    /**
     * After a successful fitness upload: deletes the fitness file, so the next saveFitnessData
     * starts a new one with count 1, and keeps the returned records. It then sends pending
     * location segments. If there are none, heart-rate models go on to syncHeartRates, sport-data
     * models to syncSportData, and other models end the run.
     */
    private class UploadFitnessCallback extends UploadCallback {

        @Override
        public void onUploadResult(boolean isSuccess, String message, List<BongDailyData> result) {
            LogDispatcher.logIfEnabled("Sync Data:UploadFitnessCallback isSuccess:" + isSuccess + ",message:" + message);
            if (isSuccess) {
                String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + "_fitness";
                File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
                File file = new File(dir, itemName);
                if (file.exists()) {
                    file.delete();
                }
                dailyData = result;
                // Locations come first. UploadLocusCallback repeats the same model branch once the
                // last segment is sent.
                if (hasUnsubmittedLocations()) {
                    uploadNextLocus();
                }else if (isXh3OrG10()) {
                    // Stores the records and reconciles the pedometer before the next device read,
                    // while pedometerData is still set.
                    saveDataFromServer(true);
                    syncHeartRates();
                } else if (isXh3sOrWd03()) {
                    saveDataFromServer(true);
                    syncSportData();
                } else {
                    finishSync(true, context.getString(R.string.sync_success));
                }
            } else {
                finishSync(false, message);
            }
        }

    }

    /**
     * Carries one segment's first and last timestamps so that a success marks only that range as
     * submitted.
     */
    private class UploadLocusCallback extends UploadCallback {
        private long startTime;
        private long endTime;

        public UploadLocusCallback(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public void onUploadResult(boolean isSuccess, String message, List<BongDailyData> result) {
            LogDispatcher.logIfEnabled("Sync Data:UploadLocusCallback isSuccess:" + isSuccess + ",message:" + message);
            if (isSuccess) {
                dailyData = result;
                locationDb.markSubmitted(startTime, endTime);
                // Sends the next segment while any remain. The null check covers an iterator
                // cleared by saveDataFromServer.
                if ((locationIterator != null) && locationIterator.hasNext()) {
                    uploadNextLocus();
                } else {
                    if (isXh3OrG10()) {
                        saveDataFromServer(true);
                        syncHeartRates();
                    } else if (isXh3sOrWd03()) {
                        saveDataFromServer(true);
                        syncSportData();
                    } else {
                        finishSync(true, context.getString(R.string.sync_success));
                    }
                }
            } else {
                finishSync(false, message);
            }
        }

    }


    /**
     * On success it marks the packed blocks submitted and deletes the upload file, then the base
     * ends the run. On failure the blocks stay unsubmitted and are packed again on the next run.
     */
    private class UploadSportDataCallback extends UploadCallback {

        @Override
        public void onUploadResult(boolean isSuccess, String message, List<BongDailyData> result) {
            LogDispatcher.logIfEnabled("Sync Data:UploadSportDataCallback isSuccess:" + isSuccess + ",message:" + message);
            if (isSuccess) {
                deleteUploadedSportData();
                deleteSportDataFile();
            }
            super.onUploadResult(isSuccess, message, result);
        }

        private void deleteSportDataFile() {
            String filePath = getUserFilePath("_sport_data");
            File file = new File(filePath);
            FileUtils.delete(file);
        }
    }

    /**
     * Deletes the heart-rate file only on success. After a failure the next saveHeartRates appends
     * to the kept file, so that data is uploaded again.
     */
    private class UploadHeartRatesCallback extends UploadCallback {

        @Override
        public void onUploadResult(boolean isSuccess, String message, List<BongDailyData> result) {
            LogDispatcher.logIfEnabled("Sync Data:UploadHeartRatesCallback isSuccess:" + isSuccess + ",message:" + message);
            if (isSuccess) {
                String itemName = ((LenovoApplication) context.getApplicationContext()).getUserBean().getUserId() + "_heart_rates";
                File dir = context.getDir("Lenovo", Context.MODE_PRIVATE);
                File file = new File(dir, itemName);
                if (file.exists()) {
                    file.delete();
                }
            }
            super.onUploadResult(isSuccess, message, result);
        }

    }

    /**
     * Receives onStatus then onProgress on every state change, and onFinished with the outcome
     * when a run ends. onStatus and onProgress run while the listener list is locked.
     */
    public interface SyncListener {

        public void onProgress(int percentage);

        public void onStatus(String status);

        public void onFinished(boolean isSuccess, String message);

    }


}
