/*
 * Keeps one device's EPO data current through repeated rounds: start() checks the parameters, arms
 * a per-device alarm and runs a first round at once. Each round plans the needed fragments on an
 * AsyncTask, fetches them through EpoManager and sends them with EpoTransporter. The outcome comes
 * back through UpdateListener and is handled on the handler's thread, where scheduleNext arms
 * AlarmManager; the alarm broadcast reaches SyncReceiver, which begins the next round. The cycle
 * runs until stop() sets CANCEL and tears down the alarm, receiver and sender, or until a result
 * schedules no further alarm. param, status and retryCount are the shared state between these
 * steps.
 */
package com.yf.smart.lenovo.gps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.data.IsGson;
import com.yf.smart.lenovo.gps.epo.EpoFragmentPlanner;
import com.yf.smart.lenovo.gps.epo.EpoManager;
import com.yf.smart.lenovo.gps.epo.EpoTransporter;
import com.yf.smart.lenovo.gps.epo.bean.EpoDownloadInfo;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.gps.epo.bean.EpoUpdatePlan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class DeviceEpoDataUpdater {

    /**
     * Delays in milliseconds added to the wall clock: 6 hours is 21,600,000; the others are 20, 3
     * and 10 minutes (1,200,000, 180,000 and 600,000).
     */
    private static final long HOURS_6 = 6 * 60 * 60 * 1000L;
    private static final long SYNC_RETRY_DURATION = 20 * 60 * 1000L;
    private static final long SYNC_DURATION_THREE_MINUTES = 3 * 60 * 1000L;
    private static final long SYNC_DURATION_LONG = 10 * 60 * 1000L;
    private static final long SYNC_DURATION_DEFAULT = HOURS_6;

    private static final String ACTION_SYNC_EPO_DATA = "ACTION_SYNC_EPO_DATA";
    private static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    private static final String TAG = "DeviceEpoDataUpdater";
    /**
     * Consecutive RETRY reschedules left; start() and every RESET refill it to RETRY_COUNT, and
     * shouldRetry decrements it.
     */
    private int retryCount = 0;
    /**
     * Bound to the looper of the thread that constructs the updater; runOnMainThread posts results
     * through it.
     */
    private Handler handler;
    private EpoUpdateParam param;
    private Context context;
    private PendingIntent alarmIntent;
    /**
     * volatile because the AsyncTask worker and the send callback read it off the main thread to
     * notice a CANCEL from stop().
     */
    private volatile int status = Status.IDLE;
    private EpoTransporter epoSender;

    public DeviceEpoDataUpdater(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.retryCount = SyncState.RETRY_COUNT;
        epoSender = new EpoTransporter(context);
    }

    /**
     * Must run after param is set, since the broadcast carries param.deviceAddress;
     * FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code, so a
     * restart for the same address drops the old one.
     */
    private void prepareAlarm(int requestCode) {
        Intent targetIntent = new Intent(ACTION_SYNC_EPO_DATA);
        targetIntent.putExtra(EXTRA_DEVICE_ADDRESS, param.deviceAddress);
        alarmIntent = PendingIntent.getBroadcast(context, requestCode, targetIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The receiver is registered once per updater and stays registered until cancelAlarm
        // unregisters it.
        if (receiver == null) {
            receiver = new SyncReceiver();
            IntentFilter syncFilter = new IntentFilter();
            syncFilter.addAction(ACTION_SYNC_EPO_DATA);
            context.registerReceiver(receiver, syncFilter);
        }

    }

    /**
     * Returns false without arming anything when the address is empty or updateDataDesc is null,
     * though param is still replaced; otherwise it refills the retry budget, keys the alarm by the
     * address hash and starts a round immediately.
     */
    public boolean start(String deviceAddress, EpoFragmentDataEntity updateDataDesc,
                         boolean needCheckCrc) {
        Log.d(TAG, "start. deviceAddress:" + deviceAddress
                + ",EpoFragmentDataEntity:" + updateDataDesc);
        param = new EpoUpdateParam(deviceAddress, updateDataDesc, needCheckCrc);
        if (!param.isValid()) {
            return false;
        }
        retryCount = SyncState.RETRY_COUNT;
        prepareAlarm(deviceAddress.hashCode());
        beginSync();
        return true;
    }


    /**
     * param exists only once start() has been called; before that, this getter and getEpoDesc
     * throw NullPointerException.
     */
    public String getDeviceAddress() {
        return param.deviceAddress;
    }

    public EpoFragmentDataEntity getEpoDesc() {
        return param.updateEpoDesc;
    }

    private void beginSync() {
        // Setting RUNNING first also clears an earlier CANCEL; status drops back to IDLE when
        // param is missing or invalid.
        status = Status.RUNNING;
        if (param == null || !param.isValid()) {
            status = Status.IDLE;
            return;
        }
        // The worker gets a clone whose updateEpoDesc is replaced by that object's clone(), so
        // results added to param on this thread go to a separate reference from the worker's.
        fetchEpoData((EpoUpdateParam) param.clone(), new UpdateListener() {
            @Override
            public void onResult(final int reason, Object result) {
                final FetchResult fetchResult = (FetchResult) result;
                // Results arrive on the AsyncTask thread or the sender's callback thread; all
                // changes to param, status and the alarm happen on the handler's thread.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stop() that lands after the result was produced wins, and nothing is
                        // recorded or scheduled.
                        if (status == Status.CANCEL) {
                            return;
                        }
                        // DEVICE_MISMATCH and CANCEL have no case, so they arm no alarm and the
                        // cycle ends for this updater.
                        switch (reason) {
                            case UpdateListener.SUCCESS: {
                                status = Status.SUCCEED;
                                param.updateEpoDesc.add(fetchResult.entity);
                                param.needCheckCrc = false;
                                // A zero delay falls back to 6 hours; a result carrying 5,400,000
                                // ms schedules the next round 90 minutes out. Later rounds pass
                                // false to computePlan.
                                long nextDelay = fetchResult.delayMillis != 0 ? fetchResult.delayMillis : SYNC_DURATION_DEFAULT;
                                scheduleNext(nextDelay, SyncState.RESET);
                                break;
                            }
                            case UpdateListener.FAIL_FETCH: {
                                // fetchEpoData has already replaced a zero planner delay with 6
                                // hours, and RESET refills the retry budget.
                                long delay = fetchResult.delayMillis != 0 ? fetchResult.delayMillis : SYNC_DURATION_DEFAULT;
                                scheduleNext(delay, SyncState.RESET);
                                break;
                            }
                            case UpdateListener.EXCEPTION: {
                                // Any unrecognised send error retries in 10 minutes and spends one
                                // retry.
                                scheduleNext(SYNC_DURATION_LONG, SyncState.RETRY);
                                break;
                            }
                            case UpdateListener.TIME_OUT: {
                                // The sender's result entity is added to param even on timeout,
                                // before a 3-minute retry.
                                param.updateEpoDesc.add(fetchResult.entity);
                                scheduleNext(SYNC_DURATION_THREE_MINUTES, SyncState.RETRY);
                                break;
                            }
                            case UpdateListener.FAIL_SEND: {
                                scheduleNext(SYNC_RETRY_DURATION, SyncState.RETRY);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Each return path either calls the listener itself or hands it to sendEpoData, whose callback
     * reports later; execute() passes the param and listener again as objects[0] and objects[1].
     */
    private void fetchEpoData(final EpoUpdateParam updateParam, final UpdateListener listener) {
        Log.d(TAG, "Fetching. updateParam:" + updateParam);
        Log.i("EpoTest", "--- fetch ----");
         new AsyncTask<Object,Integer,Void>(){
              @Override
              protected Void doInBackground(Object... objects) {
                  Log.i("EpoTest", "fetch doInBackground status:" + status);
                  EpoUpdateParam updateParam = (EpoUpdateParam) objects[0];
                  UpdateListener listener = (UpdateListener) objects[1];
                  long startedTime = System.currentTimeMillis();

                  try {
                      // Checked before planning and again after the fetch, so a stop() during
                      // either step ends the round early.
                      if (status == DeviceEpoDataUpdater.Status.CANCEL) {
                          listener.onResult(UpdateListener.CANCEL, null);
                          return null;
                      }
                      EpoFragmentPlanner epoFragmentPlanner = new EpoFragmentPlanner();
                      EpoManager mEpoManager = EpoManager.getInstance();
                      // The plan is offset by the leap seconds, the seconds GPS time is ahead of UTC.
                      epoFragmentPlanner.setTimeOffset(mEpoManager.getLeapSeconds());

                      // needCheckCrc stays as given to start() until a round succeeds.
                      epoFragmentPlanner.computePlan(updateParam.needCheckCrc, updateParam.updateEpoDesc);
                      EpoFragmentDataEntity needUpdateEpoDataDesc = epoFragmentPlanner.getPlan();

                      // A null or invalid plan skips the fetch and falls through to FAIL_FETCH
                      // with the planner's delay.
                      if (needUpdateEpoDataDesc != null && needUpdateEpoDataDesc.isValid()) {
                          Log.i("EpoTest", "fetch doInBackground needUpdateEpoDataDesc!=null && needUpdateEpoDataDesc.isValid");
                          EpoUpdatePlan result = mEpoManager.getEpo(needUpdateEpoDataDesc);
                          Log.d(TAG, "Fetch is success. result:" + result);

                          if (result != null) {
                              Log.i("EpoTest", "fetch doInBackground EpoDataUpdateEntity result != null");
                              if (status == DeviceEpoDataUpdater.Status.CANCEL) {
                                  listener.onResult(UpdateListener.CANCEL, null);
                                  return null;
                              }
                              // Only a result with no leftover fragments and non-null data is
                              // sent; the planner's delay travels with it and becomes the next
                              // delay on success.
                              if (result.notUpdateFragments.isEmpty() && result.fragmentData != null) {
                                  Log.i("EpoTest", "result.notUpdateFragments.isEmpty() && result.epoBuffer!=null");
                                  EpoDownloadInfo info = new EpoDownloadInfo(result.fragmentData,
                                          epoFragmentPlanner.getDelayMs(), result.epoDesc);
                                  sendEpoData(updateParam, info, listener);
                                  return null;
                              } else {
                                  Log.i("EpoTest", "fetch doInBackground   listener.onFinish(IUpdateListener.FAIL_FETCH, null)");
                                  // Any other result reports FAIL_SEND, which retries in 20
                                  // minutes.
                                  listener.onResult(UpdateListener.FAIL_SEND, null);
                                  return null;
                              }
                          }
                      }

                      // Reached when the plan was unusable or getEpo returned null; a planner
                      // delay of 0 becomes 21,600,000 ms.
                      long nextUpdateDelay = epoFragmentPlanner.getDelayMs();
                      if (nextUpdateDelay == 0) {
                          nextUpdateDelay = SYNC_DURATION_DEFAULT;
                      }
                      listener.onResult(UpdateListener.FAIL_FETCH, new FetchResult(null, nextUpdateDelay));
                      return null;
                  } finally {
                      // Runs on every exit, including the early CANCEL returns.
                      Log.d(TAG, "Fetching waste:" + (System.currentTimeMillis() - startedTime) + "ms");
                  }
              }
          }.execute(updateParam, listener);
    }

    /**
     * Sends the fetched data to the device named in updateParam and turns the sender's error code
     * into an UpdateListener reason.
     */
    private void sendEpoData(EpoUpdateParam updateParam, final EpoDownloadInfo info, final UpdateListener listener) {
        // The connected device's address is used only in the log lines.
        String currentDeviceAddress=GattApp.getInstance().getCurrentDevice().getDeviceAddress();
        Log.d(TAG, "Sending. updateParam:" + updateParam+",currentDeviceAddress="+currentDeviceAddress);
        Log.i("EpoTest", "Sending. updateParam:" + updateParam+",currentDeviceAddress="+currentDeviceAddress);
        epoSender.send(updateParam.deviceAddress, info.getEpoInfo(), info.getData(),
                new EpoTransporter.SendCallback() {
                    @Override
                    public void onResult(int bleError, Object result) {
                        Log.d(TAG, "Send is finish. errorCode:" + bleError + ",Object:" + result);
                        // After stop() it reports CANCEL, which beginSync's handler ignores.
                        if (status == Status.CANCEL) {
                            listener.onResult(UpdateListener.CANCEL, null);
                            return;
                        }
                        // Code 0 maps to SUCCESS with the sender's entity and the planner delay, 1
                        // to TIME_OUT with a zero delay, 3 and 5 both to DEVICE_MISMATCH, and any
                        // other code to EXCEPTION.
                        switch (bleError) {
                            case 0: {
                                listener.onResult(UpdateListener.SUCCESS, new FetchResult((EpoFragmentDataEntity) result, info.getNextUpdateDelayInMs()));
                                break;
                            }
                            case 5: {
                                Log.d(TAG, "Send is cancel.");
                                listener.onResult(UpdateListener.DEVICE_MISMATCH, null);
                                break;
                            }
                            case 3: {
                                Log.d(TAG, "Device is mismatch when sync epo data.");
                                listener.onResult(UpdateListener.DEVICE_MISMATCH, null);
                                break;
                            }
                            case 1: {
                                listener.onResult(UpdateListener.TIME_OUT, new FetchResult((EpoFragmentDataEntity) result, 0L));
                                break;
                            }
                            default: {
                                listener.onResult(UpdateListener.EXCEPTION, null);
                            }
                        }
                    }
                });
    }

    public void stop() {
        Log.d(TAG, "stop");
        // CANCEL is set before releasing, so a worker or callback that checks status afterwards
        // takes no further action.
        status = Status.CANCEL;
        release();
    }

    private void release() {
        cancelAlarm();
        epoSender.cancel();
    }

    /**
     * Arms nothing once the retry budget is spent; after cancelAlarm alarmIntent is null, so a
     * late result cannot re-arm a stopped updater.
     */
    private void scheduleNext(long interval, @SyncState int syncState) {
        Log.d(TAG, "syncNext. operation:" + alarmIntent + ",param:" + param + ",delay:" + interval + ",reason:" + syncState + ",retryCount:" + retryCount);
        if (!shouldRetry(syncState)) {
            Log.d(TAG, "Cancel syncNext because retry times is over.");
            return;
        }
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock now plus interval and can wake the device; set()
            // replaces a pending alarm for the same PendingIntent.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, alarmIntent);
        }
    }

    /**
     * Cancels both the pending alarm and the PendingIntent, then unregisters the receiver; the
     * null checks leave a second call with nothing to do.
     */
    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent.cancel();
            alarmIntent = null;
        }

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Tells scheduleNext whether a result refills the retry budget (RESET) or spends one retry
     * (RETRY).
     */
    @Target(ElementType.PARAMETER)
    @IntDef({SyncState.RESET, SyncState.RETRY})
    @Retention(RetentionPolicy.SOURCE)
    private @interface SyncState {
        int RESET = 0;
        int RETRY = 1;
        int RETRY_COUNT = 10;
    }

    /**
     * SUCCEED follows a successful send, CANCEL follows stop(), IDLE follows invalid params;
     * failed rounds leave RUNNING in place.
     */
    @Target(ElementType.FIELD)
    @IntDef({Status.IDLE, Status.RUNNING, Status.SUCCEED, Status.CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Status {
        int IDLE = 0;
        int RUNNING = 1;
        int SUCCEED = 2;
        int CANCEL = 3;
    }

    /**
     * RESET refills and always allows; RETRY decrements first, so from 10 the ninth consecutive
     * RETRY leaves 1 and is allowed, while the tenth reaches 0 and stops the cycle.
     */
    private boolean shouldRetry(@SyncState int state) {
        if (state == SyncState.RESET) { // RESET
            retryCount = SyncState.RETRY_COUNT;
        } else { // RETRY

            retryCount--;
            if (retryCount <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs inline on the main thread, otherwise posts to handler.
     */
    private void runOnMainThread(Runnable runnable) {
        Thread curThread = Thread.currentThread();
        if (curThread == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Non-null exactly while registered: prepareAlarm creates it and cancelAlarm clears it.
     */
    private SyncReceiver receiver;

    /**
     * Each alarm broadcast for this updater's device starts a new sync round.
     */
    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every updater listens for the same action, so each receiver compares the address
            // extra and ignores alarms for other devices.
            if (param == null
                    || !TextUtils.equals(param.deviceAddress, intent.getStringExtra(EXTRA_DEVICE_ADDRESS))) {
                return;
            }
            beginSync();
        }
    }

    /**
     * result is a FetchResult for SUCCESS, FAIL_FETCH and TIME_OUT, and null for the other
     * reasons.
     */
    public interface UpdateListener {
        int SUCCESS = 0;        // 成功
        int FAIL_FETCH = 1;     // 获取失败
        int FAIL_SEND = 2;      // 发送失败
        int EXCEPTION = 3;      // 异常
        int TIME_OUT = 4;       // 发送超时
        int DEVICE_MISMATCH = 5;  // 设备不匹配
        int CANCEL = 6;  // 手动取消


        void onResult(int reason, Object result);
    }

    public static class EpoUpdateParam extends IsGson implements Cloneable {

        public String deviceAddress;
        public EpoFragmentDataEntity updateEpoDesc;
        public boolean needCheckCrc;

        public EpoUpdateParam(String deviceAddress,
                              EpoFragmentDataEntity updateEpoDesc, boolean needCheckCrc) {
            this.deviceAddress = deviceAddress;
            this.updateEpoDesc = updateEpoDesc;
            this.needCheckCrc = needCheckCrc;
        }

        /**
         * Requires a non-empty address and a non-null description; needCheckCrc is not checked.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(deviceAddress) && updateEpoDesc != null;
        }

        /**
         * super.clone() makes the copy, then updateEpoDesc is replaced by its own clone(); on
         * CloneNotSupportedException the trace is printed and the returned value may be null.
         */
        @Override
        public Object clone() {
            EpoUpdateParam epoUpdateParam = null;
            try {
                epoUpdateParam = (EpoUpdateParam) super.clone();
                epoUpdateParam.updateEpoDesc = (EpoFragmentDataEntity) updateEpoDesc.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return epoUpdateParam;
        }
    }

    /**
     * A delayMillis of 0 means the 6-hour default is used.
     */
    public static class FetchResult {
        public EpoFragmentDataEntity entity;
        public long delayMillis;

        public FetchResult(EpoFragmentDataEntity entity, long delayMillis) {
            this.entity = entity;
            this.delayMillis = delayMillis;
        }
    }
}
