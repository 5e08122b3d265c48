/*
 * Shows one day of goal data. It takes the day's daily record, activity labels and heart-rate
 * points from the per-date cache map in HealthDataStore, fills that map from the database when
 * needed, and passes the values to overridable apply hooks on the UI thread. A pull-to-refresh, or
 * a start at least 30 minutes after the stored record time, opens a DailySyncFragment for the
 * shown date. DeviceSyncManager callbacks then drive the progress bar and, on success, force a
 * database reload. While the shown date is today, device packets arriving through GattClientProxy
 * update step, distance and calorie in place. The date is a static field, so every instance of
 * this class and its subclasses shares one date.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.client.GattServiceCallback;
import com.yf.gattlib.client.transaction.data.Reading;
import com.yf.gattlib.client.transaction2.Packet;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.DateTimeUtils;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.data.StatisticalInfoDBUtil;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.DailyCacheNewData;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.DateUtils2;

import java.util.List;

public class GoalBaseFragment extends BaseFragment implements DeviceSyncManager.SyncListener, DailySyncFragment.SyncResultListener {
    /**
     * Record last passed to applyDailyData. Live packets write into this same object and re-apply
     * it, so they have no effect until a cache load has set it.
     */
    private BongDailyData dailyData;
    private List<HeartRateData> heartRateList;
    private int simplyActivityMode;
    /**
     * Label of the previous update, shown under the refreshing text. It is read from preferences
     * on attach and replaced by the older updateTime at each refresh.
     */
    protected String goalTimeLabel = "";
    /**
     * Label built at the latest refresh. It becomes goalTimeLabel at the next refresh and is shown
     * as the last-updated label when a sync result arrives.
     */
    protected String updateTime = "";
    private String todayDate;
    private DeviceService connectionManager;
    public String userId;
    protected Context context;
    /**
     * Date shown, as yyyy-MM-dd. Because it is static, setting it through any page changes the
     * date every page loads next.
     */
    private static String happenDate;
    private boolean gattCallbackAdded;
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected ProgressBar progressBar;
    /**
     * Latest dialog opened by syncData; connectionListener dismisses it when the device
     * disconnects.
     */
    private DialogFragment syncDialog;
    protected GattPreferences settingsStore;
    private AppHelper dataHelper;
    protected View rootView;

    /**
     * Must run before onCreateView, which reads context and goalTimeLabel. The connection listener
     * added here is removed in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        userId = ((LenovoApplication)context.getApplicationContext()).getUserBean().getUserId();
        dataHelper = new AppHelper();
        settingsStore = GattApp.getInstance().getPreferences();
        connectionManager = DeviceService.getInstance();
        connectionManager.addListener(connectionListener);
        goalTimeLabel = settingsStore.getString("KEY_GOAL_TIME_LABEL","");
    }

    @Override
    public void onDetach() {
        connectionManager.removeListener(connectionListener);
        super.onDetach();
    }

    /**
     * Only the shared static date changes here; nothing reloads until the next reloadFromCache,
     * which runs from onResume or after a successful sync.
     */
    public void setHappenDate(String happenDate) {
        Bundle args = new Bundle();
        args.putString("happen_date",happenDate);
        GoalBaseFragment.happenDate = happenDate;
    }
    public String getHappenDate(){
        return happenDate;
    }
    /**
     * Arguments are applied first and saved state second, so a saved date wins. Empty strings are
     * skipped, so the date already held survives them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && !TextUtils.isEmpty(getArguments().getString("happen_date")))
         happenDate = getArguments().getString("happen_date");
        if(savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("happen_date")))
         happenDate = savedInstanceState.getString("happen_date");
        todayDate= TimeUtils.formatNow("yyyy-MM-dd");
        simplyActivityMode = GattApp.getInstance().getPreferences().
                getInt("simply_activity", 0);
    }
    /**
     * rootView is built once and reused across view recreation. The bus and sync listeners are
     * added on every call and removed again in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDebug("GoalBaseFragment"," OneDailyFragment onCreateView happenDate "+happenDate);
        BusProvider.getBus().register(this);
        DeviceSyncManager.getInstance(context).addListener(GoalBaseFragment.this);
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            refreshListView = ((PullToRefreshListView) rootView.findViewById(R.id.dv_lv));
            refreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getStringSafe(R.string.pull_to_refresh_pull_label));
            refreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getStringSafe(R.string.pull_to_refresh_release_label));
            refreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getStringSafe(R.string.pull_to_refresh_refreshing_label) + "\n" + goalTimeLabel);
            refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(goalTimeLabel);
            listView = refreshListView.getRefreshableView();
            listView.setItemsCanFocus(false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.daily_pb);
            addHeaderView(inflater);
            refreshListView.setOnRefreshListener(refreshListener);
        }
        // Live step packets are only wanted while the page shows today. onDestroyView removes
        // the callback when it was added here.
        if(DateUtils2.isToday(happenDate)){
            GattClientProxy.getInstance().addBleServiceCallback(gattCallback);
            gattCallbackAdded = true;
        }
        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    /**
     * The header is inflated without a parent; the subclass supplies its layout and finishes it in
     * onHeaderInflated.
     */
    private void addHeaderView(LayoutInflater inflater) {
        View view = inflater.inflate(getHeaderLayoutId(), null);
        listView.addHeaderView(view);
        onHeaderInflated(view);

    }
    /**
     * Without a network, the refresh is ended through post, so the indicator is reset after this
     * callback returns rather than inside it. With a network, the sync is counted, the labels are
     * shifted and the sync dialog is opened.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
            // 判断是否打开了网络
            if (!NetErrorMessages.isNetworkAvailable(getActivity())) {
                Toast toast = Toast.makeText(getActivity(), R.string.net_unuse,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                refreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                });

            }else {
                updateSyncCount();
                LogUtils.logDebug("GoalBaseFragment", "onRefreshListener  " +
                        "onRefresh  updateTime :"+updateTime );
                // The labels shift: on the second pull, goalTimeLabel takes the time of the first
                // pull and shows it under the refreshing text.
                if (!TextUtils.isEmpty(updateTime)) {
                    goalTimeLabel = updateTime;
                }
                // buildUpdateLabel also stores the label and the current minute, which restarts
                // the 30-minute window in checkSyncElapsed.
                updateTime = buildUpdateLabel();
                if (!TextUtils.isEmpty(updateTime)) {
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel
                            (getStringSafe(R.string.pull_to_refresh_refreshing_label)
                                    + "\n" + goalTimeLabel);
                    // The last-updated text is cleared while syncing; onSyncResult puts updateTime
                    // back.
                    refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                }
                syncData();
            }
        }
    };
    //开启 同步
    private void syncData() {
        LogUtils.logError("SyncData", "响应同步原始数据操作........."+happenDate);
        syncDialog = DailySyncFragment.showForDate(getChildFragmentManager(), happenDate);
    }
    // 获取当前时间
    private String buildUpdateLabel() {
        // 更新数据缓存，修改更新状态文字
        String updateLabel = "";
        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            updateLabel = settingsStore.getString("KEY_GOAL_TIME_LABEL","");
        } else {
            updateLabel = getString(R.string.last_time_update) +
                    DateUtils.formatDateTime(
                            fragmentActivity, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
            settingsStore.putString("KEY_GOAL_TIME_LABEL",updateLabel);
            settingsStore.putString("KEY_RECORD_FROM_BACK", TimeUtils.formatNow("yyyy-MM-dd HH:mm"));
        }
        return updateLabel;
    }
    /**
     * Only while added, since getActivity is needed for the database helper. The count goes to the
     * current date, not the shown date.
     */
    private void updateSyncCount() {
        if(isAdded()){
            StatisticalInfoDBUtil dbUtil=new StatisticalInfoDBUtil(getActivity());
            dbUtil.updateSyncDataNum(DateTimeUtils.getCurrentDate());
        }
    }
    /**
     * Undoes the registrations made in onCreateView; rootView is kept for reuse.
     */
    @Override
    public void onDestroyView() {
        LogUtils.logError("GoalBaseFragment"," onDestroyView()");
        super.onDestroyView();
        BusProvider.getBus().unregister(this);
        DeviceSyncManager.getInstance(context).removeListener(GoalBaseFragment.this);
        if(gattCallbackAdded){
            GattClientProxy.getInstance().removeBleServiceCallback(gattCallback);
            gattCallbackAdded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload is not forced, so a cached entry with labels is reused as is.
        refreshData();
    }
    private void refreshData(){
        reloadFromCache(false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logError("GoalBaseFragment"," onActivityCreated()");
    }
    @Override
    public void onStart() {
        super.onStart();
        checkSyncElapsed();
        LogUtils.logDebug("GoalBaseFragment"," onStart() happenDate "+happenDate);

    }

    //计算当前时间减去上次退出时间 如果超过半个小时就同步数据
    private void checkSyncElapsed(){
        String lastRecordTime =  GattApp.getInstance().getPreferences().
                getString("KEY_RECORD_FROM_BACK", TimeUtils.formatNow("yyyy-MM-dd HH:mm"));
        LogUtils.logError("GoalBaseFragment", "onResume = " + lastRecordTime);

        String currentRecordTime = TimeUtils.formatNow("yyyy-MM-dd HH:mm");
        int elapsedTime = TimeUtils.minutesBetween(lastRecordTime, currentRecordTime);

        LogUtils.logError("GoalBaseFragment", "onResume = " + currentRecordTime + " elapsedTime = " + elapsedTime);

        if(elapsedTime >= 30){
            syncData();
            GattApp.getInstance().getPreferences().
                    putString("KEY_RECORD_FROM_BACK", TimeUtils.formatNow("yyyy-MM-dd HH:mm"));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError("GoalBaseFragment"," onActivityResult() ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logError("GoalBaseFragment"," onConfigurationChanged() ");

    }

    @Override
    public void onDestroy() {
        LogUtils.logError("GoalBaseFragment"," onDestroy() ");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logError("GoalBaseFragment"," onPause() ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.logError("GoalBaseFragment"," onSaveInstanceState() happenDate = "+happenDate);
        // Only a non-empty date is saved, matching the empty check in onCreate.
        if (!TextUtils.isEmpty(happenDate)){
            LogUtils.logError("GoalBaseFragment"," onSaveInstanceState isSave");
            outState.putString("happen_date", happenDate);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logError("GoalBaseFragment"," onStop() ");

    }



    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.logError("GoalBaseFragment"," onViewStateRestored() ");
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.logError("GoalBaseFragment"," onViewCreated() ");
    }
    /**
     * Subclasses must return a layout containing dv_lv and daily_pb, because onCreateView casts
     * and uses both; the base value 0 is not inflatable.
     */
    protected int getLayoutId() {
        return 0;
    }
    protected int getHeaderLayoutId() {
        return 0;
    }
    /**
     * Called once per created root, after the header is added to the list.
     */
    protected void onHeaderInflated(View header) {
    }
    /**
     * Runs whether or not the sync succeeded. It hides and resets the bar, ends the pull and
     * restores the label that was cleared when the refresh started.
     */
    @Override
    public void onSyncResult(boolean succeeded) {
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        stopRefreshing();
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
    }
    /**
     * May be called off the UI thread, so the view work is posted. A value of 40 shows the bar at
     * 40; 100 or more hides it and resets it to 0.
     */
    @Override
    public void onProgress(final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
    }
    @Override
    public void onStatus(String status) {
        // Do nothing.
    }
    @Override
    public void onFinished(boolean success, String restingHr) {
        // A successful sync forces a database reload that replaces the cached day; the bar goes
        // also after a sync this page did not start (no dialog result then).
        onProgress(100);
        if (success) {
            reloadFromCache(true);
        }
    }
    //停止刷新 pulltofresh
    private void stopRefreshing() {
        //停止刷新操作
        if (refreshListView != null) {
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            });
        }
    }
    /**
     * 获取本地数据源
      */
    private void reloadFromCache(boolean isReset) {
        LogUtils.logDebug("GoalBaseFragment", "resetDataFromCache  happenDate  :" + happenDate);
        DailyCacheNewData dailyCacheNewData = HealthDataStore.dailyCacheNewMap.get(happenDate);
        if (dailyCacheNewData != null) {
            //判断当前缓存的是否是同一人
            LogUtils.logDebug("GoalBaseFragment", "userId  :" + userId + "\n" + "getUserId :" + dailyCacheNewData.getBongDailyData().getUserId());
            // An entry from another user clears every date in the map, not just this one, and
            // forces a reload below.
            if (!userId.equals(dailyCacheNewData.getBongDailyData().getUserId())) {
                HealthDataStore.dailyCacheNewMap.clear();
                dailyCacheNewData = null;
            }
        }
        if (isReset || dailyCacheNewData==null || HealthDataStore.dailyCacheNewMap.get(happenDate)== null || HealthDataStore.dailyCacheNewMap.get(happenDate).getLabelDays().size() == 0) {
            LogUtils.logDebug("GoalBaseFragment", "数据库 " + "获取  " + happenDate + "  的数据");

            HealthDataStore.dailyCacheNewMap.put(happenDate, new DailyCacheNewData(HealthDataStore.getInstance().getDailyBongData(userId, happenDate),
                    HealthDataStore.getInstance().getActivityLabelDates(happenDate,userId),
                    HealthDataStore.getInstance().getHeartRateData(happenDate)));
        }
        // Read back from the map, so the applied data is whatever was cached or just loaded for
        // the date.
        DailyCacheNewData tempDailyCacheNewData = HealthDataStore.dailyCacheNewMap.get(happenDate);
        applyDailyData(tempDailyCacheNewData.getBongDailyData(), tempDailyCacheNewData.getLabelDays(), tempDailyCacheNewData.getListHeartRatePoints());

    }
    /**
     * Stores the record for later live updates and calls the hooks on the UI thread in a fixed
     * order: daily data, extras, heart rate, then labels.
     */
    private void applyDailyData(final BongDailyData data, final List<ActivityLabelDate> labels, final List<HeartRateData> heartRateData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDefault("GoalBaseFragment reset Data");

                dailyData = data;
                heartRateList = heartRateData;
                applyBongData(data);
                applyBongExtras(data);
                applyHeartRateData(data, heartRateData);
                applyLabelDays(labels);
            }
        });

    }
    /**
     * Empty hooks; subclasses override the ones their page displays.
     */
    protected void applyLabelDays(List<ActivityLabelDate> allLabelDays) {
    }
    protected void applyBongData(BongDailyData bongDailyData) {
    }
    protected void applyBongExtras(BongDailyData bongDailyData) {
    }
    protected void applyHeartRateData(BongDailyData daily, List<HeartRateData> heartRates) {
    }
    /**
     * Gives the today or yesterday string for those dates, and the raw yyyy-MM-dd text otherwise.
     */
    protected String getDateLabel() {
        return DateUtils2.isToday(happenDate) ? GoalBaseFragment.this.getString(R.string.today) :
                DateUtils2.isYesterday(happenDate) ?
                        GoalBaseFragment.this.getString(R.string.yesterday) : happenDate;
    }
    /**
     * Only a disconnect while a sync dialog has been opened does anything: it dismisses the dialog
     * and ends the pull.
     */
    private final ConnectionMonitor.ConnectionListener connectionListener = new ConnectionMonitor.ConnectionListener() {
        @Override
        public void onDeviceReady() {
        }
        @Override
        public void onConnectionStateChanged(String nameOrAddress, boolean connected) {
            if (!connected && syncDialog != null) {
                UIHelper.dismissDialogFragment(syncDialog);
                //停止刷新 pulltofresh
                stopRefreshing();
            }
        }
    };

    /**
     * Accepts every service. Only packets that are both valid and successful are turned into a
     * reading, and the UI update is posted because this callback arrives off the UI thread.
     */
    private GattServiceCallback gattCallback = new GattServiceCallback() {
        @Override
        public boolean supportsService(BluetoothGattService service) {
            return true;
        }
        @Override
        public void reset() {
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] vals = characteristic.getValue();
            Packet bongPacket = new Packet(135, vals);
            if (bongPacket.isValid()) {
                if (bongPacket.isSuccess()) {
                    final Reading reading = bongPacket.toReading();
                    //同步的过程中实时更新日期的步数
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(dailyData != null){
                                dailyData.setStep(reading.step);
                                dailyData.setDistance(reading.distance / 100);
                                dailyData.setCalorie(reading.calorie);
                                // The date is set to the current shared date before the record is
                                // re-applied.
                                dailyData.setDate(happenDate);
                                applyBongData(dailyData);
                            }
                        }
                    });
                }
            }
        }
    };

}
