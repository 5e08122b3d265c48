/*
 * Hosts the app's four bottom tabs and runs the start-up and background work around a connected
 * wearable. onCreate builds the tabs, registers a device connection listener, a time-change
 * receiver, an event-bus subscriber and a firmware event listener, then starts services and
 * several server requests. Each of these is undone in onPause or onDestroy. When the device
 * becomes ready, the device info is uploaded at most once per day and address, and an update
 * dialog is armed. A later "new_firmware" event compares versions and may show one of three update
 * dialogs, whose answers come back through onConfirm by tag. The fields handler, deviceKind,
 * otaCheckPending and isInitialStart are shared by these callbacks, so onCreate must set handler
 * and helper before listeners can fire.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.yf.gattlib.app.EventListener;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.connection.ConnectionChecker;
import com.yf.gattlib.connection.ReadyCallback;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.AppUtils;
import com.yf.gattlib.util.DateTimeUtils;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.util.VersionComparer;
import com.yf.lib.bus.BusProvider;
import com.squareup.otto.Subscribe;
import android.support.v4.app.FragmentTabHost;
import com.yf.lib.ui.views.BottomTabLayout;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.data.ThirdParty;
import com.yf.smart.lenovo.data.ThirdPartyManager;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.data.models.FriendResultModes;
import com.yf.smart.lenovo.data.models.ThirdPartyData;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.callback.SimpleCallback;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.GenderType;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.entity.ShowRankResponse;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.event.NewDayEvent;
import com.yf.smart.lenovo.location.LocationTypeManager;
import com.yf.smart.lenovo.map.MapSnapshotManager;
import com.yf.smart.lenovo.netwrok.api.BaseResponseCallback;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.GraphCallback;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.service.LocationService;
import com.yf.smart.lenovo.service.SyncDataService;
import com.yf.smart.lenovo.ui.NotificationAccessHelper;
import com.yf.smart.lenovo.ui.dialog.ConfirmDialogFragment;
import com.yf.smart.lenovo.ui.dialog.DeviceSettingsFragment;
import com.yf.smart.lenovo.ui.dialog.GoalFragment;
import com.yf.smart.lenovo.ui.dialog.PersonalFragment;
import com.yf.smart.lenovo.ui.dialog.RankingFragment;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.CrashHandler;
import com.yf.smart.lenovo.util.ProfileProvider;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.image.PermissionHelper;
import com.yf.smart.lenovo.util.ble.BleHelper;
import com.yf.smart.lenovo.util.ble.StatisticsEvent;
import com.brinorix.map.MapDelegate;
import com.brinorix.map.MapView;
import com.brinorix.map.adapter.LatLng;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Acts as the ProfileProvider by handing out its VersionComparer, and as the ConfirmListener that
 * receives the answers to every dialog it opens, told apart by tag string.
 */
public class MainActivity extends BaseActivity implements SimpleCallback, ConfirmDialogFragment.ConfirmListener, ProfileProvider {

    /**
     * Index-aligned with the fragment, title and icon arrays below, so all four arrays must keep
     * the same order and length. Each tag also forms the "FIRST_" + tag preference key and serves
     * as the fragment tag, which is how onKeyDown finds "tab3".
     */
    public static final String[] tabTags = new String[]{"tab0", "tab1", "tab2", "tab3"};

    /**
     * Static, so each MainActivity created overwrites it in onCreate. Tab switches elsewhere in
     * this class go through its getTabHost().
     */
    public static BottomTabLayout tabLayout;
    /**
     * Index 3 must stay DeviceSettingsFragment, because onKeyDown casts the fragment on tab 3 to
     * that class.
     */
    private final Class[] tabFragmentClasses = new Class[]{
            GoalFragment.class, RankingFragment.class, PersonalFragment.class, DeviceSettingsFragment.class
    };
    private final int[] tabTitleResIds = new int[]{
            R.string.goal, R.string.ranking_btn, R.string.me, R.string.device_settings
    };
    /**
     * Starting icons only: refreshTabIconsTask later replaces the device tab icon (index 3), and
     * refreshFriendMessages or onDone replace the me tab icon (index 2).
     */
    private final int[] tabIconResIds = new int[]{
            R.drawable.icon_chat, R.drawable.icon_contacts, R.drawable.icon_discover, R.drawable.icon_me
    };
    private final int firstTabIndex = 0;
    private final int secondTabIndex = 1;
    private final int thirdTabIndex = 2;
    /**
     * Written only by updateDeviceKind. 1 selects the watch icon pair and sets the "IsWatch"
     * extra, 2 selects the "now" icon pair, and 0 falls back to icon_me.
     */
    private int deviceKind = 0;
    private int unreadMessageCount = 0;
    /**
     * Stays true until the last line of onCreate. While it is true, the first-visit handling in
     * the connection and tab listeners is skipped, so callbacks fired during creation neither
     * write the visit flag nor schedule a sync.
     */
    private boolean isInitialStart = true;
    /**
     * Set by onDeviceReady and cleared by the cancelable and "not tip" dialogs. Each device-ready
     * event can therefore lead to at most one of those two dialogs; the force dialog ignores this
     * flag.
     */
    private boolean otaCheckPending = false;
    private MapView mapView;
    private AppHelper helper;
    private TextView meTabText;
    private TextView deviceTabText;
    private Handler handler;
    private Context appContext;
    private GoogleApiClient apiClient;
    private String crashFileName;
    private final String logTag = "MainActivity";
    /**
     * Added in onCreate and again in each onResume, and removed in onPause, so device callbacks
     * arrive while the activity is in the foreground.
     */
    private ConnectionMonitor.ConnectionListener connectionListener = new ConnectionMonitor.ConnectionListener() {
        @Override
        public void onConnectionStateChanged(String deviceAddress, boolean success) {
            // Only a failed connection triggers a refresh, and it goes through the 100 ms debounce
            // so that several failures in a row redraw the icon once.
            if (!success)
                scheduleRefreshTabIcons();
        }

        @Override
        public void onDeviceReady() {
            // Arms one optional update dialog for the next version check.
            otaCheckPending = true;
            uploadDeviceInfoIfNeeded();
            // Only the first time the goal tab is handled while connected: after onCreate it waits
            // 5 s, syncs today's data, clears the flag and jumps to the goal tab. Once the flag is
            // false this block does not run again.
            if (isFirstVisit(tabTags[firstTabIndex]) && DeviceService.getInstance().isConnected()) {
                if (!isInitialStart) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.logDefault(logTag + " today = " + TimeUtils.formatNow("yyyy-MM-dd"));
                            DeviceSyncManager.getInstance(MainActivity.this).syncData(new Date(), true);
                        }
                    }, 5000L);
                    GattApp.getInstance().getPreferences().putBoolean("FIRST_" + tabTags[firstTabIndex], false);
                    tabLayout.getTabHost().setCurrentTab(firstTabIndex);
                }
            }
            // Stores the model seen at device-ready time under "connect_device_type".
            DeviceModel deviceType = DeviceModelUtil.getCurrentModel();
            GattApp.getInstance().getPreferences().putObject("connect_device_type", deviceType);
        }
    };
    /**
     * Used only on the email-login path through connectLocationClient. Every outcome here ends in
     * reportAppOpen, either with a fix or with null.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Reports at once without a location when neither coarse nor fine location is granted;
            // holding either one is enough to request updates.
            if ((checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                    && (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)) {
                reportAppOpen(null);
            } else {
                // Asks for high-accuracy fixes every 2 s, or as fast as 1 s. A 3 s timeout guards
                // the wait, so a fix that takes longer is dropped and the report is sent without
                // coordinates.
                LocationRequest request = new LocationRequest();
                request.setInterval(2000L);
                request.setFastestInterval(1000L);
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The timeout is cancelled before reporting so the same connection does
                        // not also send a report without a location.
                        handler.removeCallbacks(locationTimeoutTask);
                        reportAppOpen(location);
                    }
                });
                handler.postDelayed(locationTimeoutTask, 3000L);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            reportAppOpen(null);
        }
    };
    // Stops waiting for a location fix and reports without one
    private Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(locationTimeoutTask);
            reportAppOpen(null);
        }
    };
    /**
     * A failed connection still sends the app-open report, only without coordinates.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            reportAppOpen(null);
        }
    };
    /**
     * Guarded by its own monitor. resetPendingTasks leaves exactly one task in it, and each
     * runPendingTask call pops one task and posts it to the UI thread.
     */
    private final Stack<Runnable> pendingTasks = new Stack<>();
    private Runnable notificationAccessTask = new Runnable() {
        @Override
        public void run() {
            NotificationAccessHelper.getInstance().start(MainActivity.this);
        }
    };
    protected GattApp gattApp;
    protected VersionComparer firmwareChecker;
    /**
     * Runs on handler because it sets a view's drawable. It recomputes deviceKind, refreshes the
     * comparer with its latest version and picks the device tab icon. For example, kind 2 while
     * connected with newer firmware gives icon_now_new_version, with no newer firmware it gives
     * icon_now_normal, and when disconnected it gives icon_me whatever the kind.
     */
    private Runnable refreshTabIconsTask = new Runnable() {
        public void run() {
            updateDeviceKind();
            firmwareChecker.update(GattApp.getInstance(), firmwareChecker.getLatestVersion());
            boolean otaAvailable = DeviceService.getInstance().isConnected()
                    && firmwareChecker.hasNewVersion();
            boolean connected = DeviceService.getInstance().isConnected();
            int deviceIconResId;
            switch (deviceKind) {
                case 1:
                    deviceIconResId = otaAvailable
                            ? R.drawable.icon_watch_new_version : R.drawable.icon_watch_normal;
                    break;
                case 2:
                    deviceIconResId = otaAvailable
                            ? R.drawable.icon_now_new_version : R.drawable.icon_now_normal;
                    break;
                default:
                    deviceIconResId = R.drawable.icon_me;
                    break;
            }
            deviceIconResId = connected ? deviceIconResId : R.drawable.icon_me;
            LogUtils.logInfo("MainActivity", "setCompoundDrawablesWithIntrinsicBounds");
            deviceTabText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(deviceIconResId), null,
                    null);
        }
    };
    /**
     * A time-zone change pushes the new zone through SettingsUtils, and a manual clock change
     * posts NewDayEvent on the bus so day-based views can reload. It is registered on appContext
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                SettingsUtils.syncTimeZone((LenovoApplication) getApplication());

            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                BusProvider.getBus().post(new NewDayEvent());
            }
        }
    };
    /**
     * Wraps the fragment class array so it can be passed as the payload of the tab-fragment
     * statistics event in setupTabs.
     */
    public static class TabFragmentConfig {
        public Class[] fragmentClasses;
    }
    private String newFirmwareEvent = "new_firmware";
    /**
     * Created during construction, so its Runnables run on the thread that built the activity.
     */
    private Handler firmwareHandler = new Handler();
    private EventListener firmwareEventListener = new EventListener() {
        @Override
        public void onEvent(String name, Object... args) {
            // Waits 1.5 s after a "new_firmware" event, then compares versions on the UI thread,
            // because checkFirmwareUpdateIfReady may open dialogs.
            if (newFirmwareEvent.equals(name)) {
                firmwareHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkFirmwareUpdateIfReady();
                                LogUtils.logError("MainActivity","开始比较版本固件");
                            }
                        });
                    }
                }, 1500);
            }
        }
    };

    /**
     * Sets gattApp and the comparer in the constructor, before any field listener or onCreate can
     * read them.
     */
    public MainActivity() {
        gattApp = GattApp.getInstance();
        firmwareChecker = new VersionComparer(gattApp, "01.01.01");
    }

    /**
     * Also refreshes the selected icon on the UI thread, which starts a software revision read on
     * non-DFU devices. The upload is limited to once per day per device.
     */
    private void uploadDeviceInfoIfNeeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSelectedIcon();
            }
        });
        GattPreferences persistent = GattApp.getInstance().getPreferences();
        // The last successful upload's date and address; empty defaults make the first call
        // upload.
        final String uploadDeviceInfoDate = persistent.getString("upload_device_info_date", "");
        final String uploadDeviceInfoAddress = persistent.getString("upload_device_info_address", "");
        // Uses the default locale and time zone, so "today" follows the phone clock.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        final String address = DeviceService.getInstance().getDeviceAddress();
        // Uploads when there is an address and either the day or the address changed. For example,
        // the same day with a different address uploads, while the same day and address skips. A
        // null address skips the upload.
        if (address != null && (!today.equals(uploadDeviceInfoDate) || !address.equals(uploadDeviceInfoAddress))) {
            String accessToken = UserSession.getInstance().getAccessToken();
            // Without a network nothing is sent or stored, so the next device-ready or onCreate
            // call tries again.
            if (helper.isNetworkAvailable(this)) {
                ServerApi.getInstance().uploadConnectedDeviceInfo(this, accessToken, address,
                        gattApp.getDeviceManager().getDeviceInfo().getFirmwareVersion(),
                        new Date().getTime(), new Callback<BaseResponse>() {
                            @Override
                            public void onResult(BaseResponse response) {
                                // ERROR0004 ends the session through the bus. Only SUCCESS stores
                                // the date and address, so any other code or a failure leaves them
                                // unchanged for a retry.
                                if (ResponseCode.ERROR0004.getCode().equals(response.getCode())) {
                                    BusProvider.getBus().post(new InvalidAccessTokenEvent());
                                } else if (ResponseCode.SUCCESS.getCode().equals(response.getCode())) {
                                    persistent.putString("upload_device_info_date", today);
                                    persistent.putString("upload_device_info_address", address);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                            }
                        }, BaseResponse.class);
            }
        }
    }

    /**
     * The order of steps matters. The window feature goes before setContentView, appContext is set
     * before registerTimeReceiver uses it, and handler is created before connectionListener, whose
     * callbacks post to it, is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, or the platform
        // rejects the request.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(logTag,"Main onCreate");
        setContentView(R.layout.activity_main);
        helper = new AppHelper();
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_bottom);
        tabLayout.setup(getSupportFragmentManager());
        setupTabs(tabLayout.getTabHost());
        appContext = this;
        // Each tab change reloads the friend message badge. It also clears that tab's first-visit
        // flag when a device is connected and creation has finished.
        tabLayout.getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                LogUtils.logDefault(logTag + " BottomTabLayout onTabChanged() tabId = " + tabId);
                refreshFriendMessages();
                if (isFirstVisit(tabId) && DeviceService.getInstance().isConnected()) {
                    if (!isInitialStart) {
                        GattApp.getInstance().getPreferences().putBoolean("FIRST_" + tabId, false);
                    }
                }
            }
        });

        registerTimeReceiver();
        if ("lenovoGoNewDist".equals("jorotoDist")) {
            GattApp.getInstance().getPreferences().putInt("running_notify", 0);
        }
        AppManager.getInstance().init();
        handler = new Handler();
        sendBroadcast(new Intent("android.start.app.run.reminder"));
        startLocationService();
        // Only a bound device can have an address worth uploading here.
        if (DeviceService.getInstance().hasBoundDevice()) {
            uploadDeviceInfoIfNeeded();
        }
        DeviceService.getInstance().addListener(connectionListener);
        // Reset and run together post the notification access helper to the UI thread once per
        // creation.
        resetPendingTasks();
        runPendingTask();
        // Enables onInvalidAccessToken; it is unregistered in onDestroy.
        BusProvider.getBus().register(this);
        startSyncService();
        // Switches to tab 3 when no device is bound or connected, which decides whether the
        // SMS/phone request below runs.
        selectDeviceTabIfNeeded();
        // Android takes one request at a time: the device tab asks for location first, and for the phone set
        // when that request ends.
        if (tabLayout.getTabHost().getCurrentTab() != 3) {
            PermissionHelper.requestSmsPhone(this);
        }
        // The Facebook refresh and the app-open report both need the network, so they are skipped
        // entirely when offline.
        if (helper.isNetworkAvailable(this)) {
            checkThirdPartyLogin();
        }
        fetchShowRankSetting();
        checkCrashReport();
        // The map exists only in this package, so mapView stays null otherwise and every lifecycle
        // forward checks for null.
        if (getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")) {
            initMap(savedInstanceState);
        }
        // The matching unregister is in onDestroy.
        IntentBroadcaster.getInstance().register(newFirmwareEvent, firmwareEventListener);
        // Cleared last, so every listener call made during onCreate saw it as true.
        isInitialStart = false;
    }

    /**
     * Takes one of three paths. A third-party login intent fetches the Facebook profile right
     * away. An existing Facebook token refetches when there is no local record or the last sync is
     * at least 1440 minutes old. Otherwise an email login starts the location client for the
     * app-open report.
     */
    private void checkThirdPartyLogin() {
        boolean isThirdPartyLogin = getIntent().getBooleanExtra("upload_third_party_login", false);
        if (isThirdPartyLogin) {
            fetchFacebookProfile();
        } else {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                ThirdPartyData localThirdParty = ThirdPartyManager.getThirdPartyByIdAndType(this, accessToken.getUserId(), ThirdParty.FACEBOOK.getOpenType());
                // The sync time is stored in whole minutes since the epoch, as written in
                // fetchFacebookProfile. For example, a record from minute 1000 is refetched from
                // minute 2440 on, but not at minute 2439.
                if (localThirdParty == null || (System.currentTimeMillis() / (1000 * 60) - localThirdParty.getSyncTime()) >=
                        1440L) {
                    fetchFacebookProfile();
                }
            } else {
                boolean fromEmailActivity = getIntent().getBooleanExtra("upload_email_login", false);
                if (fromEmailActivity) {
                    connectLocationClient();
                }
            }
        }
    }

    /**
     * Any exception while building or connecting still sends the report without a location. A
     * successful connect continues in connectionCallbacks.
     */
    private void connectLocationClient() {
        try {
            apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener).build();
            if (apiClient != null) {
                apiClient.connect();
            } else {
                reportAppOpen(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportAppOpen(null);
        }
    }

    /**
     * Tears down the location client first and swallows any error doing so, so the report is still
     * sent. The upload result is ignored.
     */
    private void reportAppOpen(Location location) {
        try {
            if (apiClient != null) {
                apiClient.disconnect();
                apiClient.unregisterConnectionCallbacks(connectionCallbacks);
                apiClient.unregisterConnectionFailedListener(connectionFailedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String accessToken = UserSession.getInstance().getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId());
        // The constant strings for phoneType and action are sent as they are.
        params.put("phoneType", "1");
        params.put("phoneModel", Build.MODEL);
        params.put("osVer", Build.VERSION.SDK);
        params.put("appVer", AppUtils.getVersionName(this));
        params.put("actionTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        params.put("action", "1");
        if (location != null) {
            // Longitude comes first, then latitude: a fix at latitude 39.9 and longitude 116.3 is
            // sent as "116.3,39.9".
            params.put("logLat", location.getLongitude() + "," + location.getLatitude());
        }
        ServerApi.getInstance().uploadLoginInfo(this, accessToken, params, new BaseResponseCallback() {
            @Override
            protected void onFinished(boolean isSuccess) {
            }
        }, BaseResponse.class);
    }

    /**
     * Requests the listed profile fields for the current token, then posts the callback's
     * parameters to the server.
     */
    private void fetchFacebookProfile() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // An error or empty result stops here, so nothing is uploaded and the sync time is
                // not touched, which makes the next start try again.
                if (object == null || response.getError() != null)
                    return;
                // super.onCompleted runs before getParams() is read for the upload; this order is
                // kept.
                super.onCompleted(object, response);
                ServerApi.getInstance().uploadThirdPartyInfo(getApplicationContext(), UserSession.getInstance().getAccessToken(), getParams(), new BaseResponseCallback() {
                    @Override
                    protected void onFinished(boolean isSuccess) {
                        if (isSuccess) {
                            // The sync time is saved only after a successful upload, in minutes,
                            // which is the unit the 1440-minute check in checkThirdPartyLogin
                            // expects.
                            ThirdPartyManager.saveThirdParty(
                                    getApplicationContext(),
                                    new ThirdPartyData(token.getUserId(), ThirdParty.FACEBOOK.getOpenType(), (int) (System.currentTimeMillis() / (1000 * 60))));
                        }
                    }
                }, BaseResponse.class);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,picture,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds the four tabs in array order, inflating a text indicator with its icon for each one.
     */
    protected void setupTabs(FragmentTabHost tabHost) {
        LayoutInflater inflater = LayoutInflater.from(this);
        TabFragmentConfig config = new TabFragmentConfig();
        config.fragmentClasses = tabFragmentClasses;
        // The config holds the same array object as tabFragmentClasses, so any element the event
        // handling changes is used by addTab below. Assigning a new array to the field would not
        // be.
        BleHelper.getInstance().dispatchEvent(StatisticsEvent.activity_main_tab_fragment, 0, config);
        for (int i = 0; i < tabTags.length; i++) {
            final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]);
            View tabIndicator = inflater.inflate(R.layout.tab_item, null);
            TextView textView = (TextView) tabIndicator.findViewById(R.id.tab_text);
            textView.setText(tabTitleResIds[i]);
            Drawable iconImage = getResources().getDrawable(tabIconResIds[i]);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, iconImage, null, null);
            tabSpec.setIndicator(tabIndicator);

            final Bundle args = new Bundle();
            // Each fragment receives its tag under "1" and its title resource under "2".
            args.putString("1", tabTags[i]);
            args.putInt("2", tabTitleResIds[i]);
            // Keeps the me and device tab labels so their icons can be swapped later without
            // looking them up.
            if (i == 2) {
                meTabText = textView;
            } else if (i == 3) {
                deviceTabText = textView;
            }
            tabHost.addTab(tabSpec, tabFragmentClasses[i], args);
        }
    }

    /**
     * Posted by the network callbacks when the server rejects the token. It clears the stored
     * token, sends the user to LenovoRegisterStart and finishes this activity.
     */
    @Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
        UserSession.getInstance().setAccessToken("");
        showToast(R.string.invalid_token);
        startActivity(new Intent(this, LenovoRegisterStart.class));
        finish();
    }

    /**
     * Clears first, so calling it again does not stack a second copy of the notification task.
     */
    private void resetPendingTasks() {
        synchronized (pendingTasks) {
            pendingTasks.clear();
            pendingTasks.push(notificationAccessTask);
        }
    }

    /**
     * Posts only one task per call; an empty stack does nothing.
     */
    private void runPendingTask() {
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                runOnUiThread(pendingTasks.pop());
            }
        }
    }

    /**
     * Re-adds the connection listener removed in onPause, and re-runs the time-zone, icon and
     * profile checks each time the activity returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkTimezone();
        postRefreshTabIcons();
        refreshSelectedIcon();
        DeviceService.getInstance().addListener(connectionListener);
        checkUserInfoComplete();
        gattApp = GattApp.getInstance();
        // Cleared here and set to true in onDestroy.
        if(GattApp.getInstance().getPreferences().getBoolean("KEY_APP_ON_BACKGROUND", false)) {
            GattApp.getInstance().getPreferences().putBoolean("KEY_APP_ON_BACKGROUND", false);
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }

    private void startLocationService() {
        LogUtils.logDefault(logTag + " 开启定位服务");
        startService(new Intent(this, LocationService.class));
    }

    /**
     * Unbound or disconnected both send the user to the device settings tab.
     */
    public void selectDeviceTabIfNeeded() {
        if (!GattApp.getInstance().getDeviceManager().isBound() || !GattApp.getInstance().getDeviceManager().isConnected()) {
            tabLayout.getTabHost().setCurrentTab(3);
        }
    }

    /**
     * Posts immediately without removing earlier posts, unlike scheduleRefreshTabIcons.
     */
    public void postRefreshTabIcons() {
        handler.post(refreshTabIconsTask);
    }

    /**
     * Debounces: a new call within 100 ms replaces the pending run, so a burst of failures redraws
     * the icon once.
     */
    private void scheduleRefreshTabIcons() {
        handler.removeCallbacks(refreshTabIconsTask);
        handler.postDelayed(refreshTabIconsTask, 100);
    }

    /**
     * Returns the same VersionComparer that the activity itself updates, so callers see the same
     * version state.
     */
    @Override
    public VersionComparer getUserProfile() {
        return firmwareChecker;
    }

    private void refreshSelectedIcon() {
        // Does nothing when disconnected. A DFU device goes straight to the connection check,
        // while others first read the software revision through a one-shot listener.
        if (gattApp.getDeviceManager().isConnected()) {
            if (GattApp.getInstance().getDeviceManager().isDfuDevice()) {
                checkConnection();
            } else {
                DeviceInfoGetter infoGetter = GattApp.getInstance().getDeviceManager().getDeviceInfoGetter();
                infoGetter.addListener(new DeviceInfoGetter.CharacteristicListener() {
                    @Override
                    public void onCharacteristicUpdated(DeviceInfoGetter dip, int type) {
                        // Only the type 5 update ends the wait. The listener removes its own
                        // listener, then updates the firmware version and checks the connection.
                        if (type == 5) {
                            dip.removeCharacteristicListener(this);
                            // Refreshes the comparer once the revision read has finished, before
                            // the connection check.
                            firmwareChecker.update(gattApp, "01.01");
                            checkConnection();
                        }
                    }
                });
                // Starts the read that the listener above waits for. Each call adds one more
                // listener, which stays until a type 5 update arrives.
                infoGetter.readSoftwareRevision();
            }
        }
    }

    private void checkConnection() {
        // Runs the check; nothing is done when it reports ready.
        new ConnectionChecker().check(new ReadyCallback() {
            @Override
            public void onReady() {
            }
        });
    }

    /**
     * Maps the current model to the icon family. For example, G10 gives 1, so watch icons and
     * IsWatch true, NOW2 gives 2, and any model not listed, including NULL, gives 0.
     */
    private void updateDeviceKind() {
        DeviceModel deviceModel = DeviceModelUtil.getCurrentModel();
        switch (deviceModel) {
            case NOW:
            case G02:
            case G03:
            case NOW2:
            case SO2:
            case JOROTO_NOW2:
                deviceKind = 2;
                break;
            case B08:
            case XH3:
            case XH3S:
            case G10:
            case WD03:
                deviceKind = 1;
                break;
            default:
                deviceKind = 0;
                break;
        }
    }

    /**
     * Posts to the UI thread so network callbacks can call it. The toast is centered, and any
     * failure to show it is logged instead of thrown.
     */
    @Override
    protected void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(MainActivity.this, getString(resId), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Throwable t) {
                    LogDispatcher.logIfEnabled(Log.getStackTraceString(t));
                }
            }
        });
    }

    /**
     * Only on tab 3 does the device settings fragment get the key first. If it does not handle the
     * key, the default handling runs, such as going back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (tabLayout.getTabHost().getCurrentTab() == 3) {
            Fragment liveTabFragment = getSupportFragmentManager().findFragmentByTag("tab3");
            if (liveTabFragment instanceof DeviceSettingsFragment) {
                result = ((DeviceSettingsFragment) liveTabFragment).handleKeyDown(keyCode);
            }
        }
        return result || super.onKeyDown(keyCode, event);
    }

    // 好友消息
    private void refreshFriendMessages() {
        // Skips the request when there is no token. ERROR0003 or ERROR0004 ends the session.
        // SUCCESS recounts unread messages, any other code shows a toast, and a failure changes
        // nothing.
        String accessToken = UserSession.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            ServerApi.getInstance().getMessageNotifications(appContext, accessToken, new Callback<FriendResultModes>() {
                @Override
                public void onResult(FriendResultModes response) {
                    if (response.getCode().equals(ResponseCode.ERROR0003.getCode()) || response.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                        BusProvider.getBus().post(new InvalidAccessTokenEvent());
                        return;
                    }
                    if (response.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                        ArrayList<FriendInfomode> list = (ArrayList<FriendInfomode>) response.getResult();
						final ArrayList<FriendInfomode> friends = list;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The count is reset and rebuilt on the UI thread before the badge
                                // is drawn. For example, three friends whose isRead values are
                                // "false", "true" and "false" give 2, which shows icon_my_msg; a
                                // count of 0 shows icon_discover.
                                unreadMessageCount = 0;
                                for (FriendInfomode friend : friends) {
                                    // isRead is compared as the string "false", not parsed as a
                                    // boolean.
                                    if (friend.getIsRead().equals("false")) {
                                        unreadMessageCount++;
                                    }
                                }
                                LogUtils.logDebug(logTag,"numOfMsg   :" + unreadMessageCount);
                                if (unreadMessageCount > 0) {
                                    meTabText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_my_msg), null, null);
                                } else {
                                    meTabText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_discover), null, null);
                                }
                            }
                        });
                    } else {
                        showToast(R.string.no_msg_noti);
                    }
                }

                @Override
                public void onFailure(String msg) {
                }
            }, FriendResultModes.class);
        }
    }

    /**
     * SimpleCallback completion: clears the badge without asking the server again.
     */
    @Override
    public void onDone() {
        unreadMessageCount = 0;
        meTabText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_discover), null, null);
    }

    /**
     * Undoes the registrations made in onCreate. The receiver is unregistered on the same
     * appContext it was registered on.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logDefault(logTag + "Main onDestroy");
        GattApp.getInstance().getPreferences().putBoolean("KEY_APP_ON_BACKGROUND", true);
        BusProvider.getBus().unregister(this);
        appContext.unregisterReceiver(timeChangeReceiver);
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        IntentBroadcaster.getInstance().unregister(newFirmwareEvent, firmwareEventListener);
    }

    /**
     * A missing key counts as a first visit, so each tab starts as first until its "FIRST_" flag
     * is written false.
     */
    private boolean isFirstVisit(String tab) {
        String key = "FIRST_" + tab;
        boolean isFirst = GattApp.getInstance().getPreferences().getBoolean(key, true);
        return isFirst;
    }

    /**
     * Stops connection callbacks while paused; onResume adds the listener again.
     */
    @Override
    protected void onPause() {
        LogUtils.logDefault(logTag + "Main onPause");
        DeviceService.getInstance().removeListener(connectionListener);
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

    }

    /**
     * Runs on every resume, so returning from either setup screen checks again. A missing nickname
     * or sex, or an OTHER gender, opens InfoPerfectActivity. Otherwise a zero height or weight, or
     * an empty birthday, opens InfoPerfectActivity with set_target. Failing that, a target under
     * 1000 steps opens TargetSetting; for example, 800 steps with a full profile opens
     * TargetSetting.
     */
    public void checkUserInfoComplete() {
        UserBean user = ((LenovoApplication) getApplication()).getUserBean();
        double height = user.getStatureDouble();
        double weight = user.getWeightDouble();
        String birthday = user.getBirthday();
        int targetSteps = user.getTargetSteps();
        user.getHeadPicFullUrl();
        String nickName = user.getNickname();
        String sex = user.getSex();
        if (!TextUtils.isEmpty(nickName)
                && sex != null
                && GenderType.getType(sex) != GenderType.OTHER) {
            if (height == 0.0
                    || weight == 0.0
                    || TextUtils.isEmpty(birthday)) {
                showToast(R.string.user_info_is_not_complete);
                Intent intent = new Intent();
                intent.putExtra("set_target", true);
                if (getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")) {
                    intent.setClass(this, InfoPerfectActivity.class);
                } else {
                    intent.setClass(this, InfoPerfectActivity.class);
                }
                startActivity(intent);
            } else if (targetSteps < 1000) {
                showToast(R.string.user_info_is_not_complete);
                Intent intent = new Intent(this, TargetSetting.class);
                intent.putExtra("to_main", true);
                startActivity(intent);
            }
        } else {
            showToast(R.string.user_info_is_not_complete);
            Intent intent = new Intent(this, InfoPerfectActivity.class);
            intent.putExtra("set_target", true);
            startActivity(intent);
        }
    }

    private void startSyncService() {
        startService(new Intent(this, SyncDataService.class));
    }

    /**
     * Returns an empty string instead of throwing when the resource lookup fails.
     */
    protected final String getStringOrEmpty(int iResId) {
        String str = "";
        try {
            str = getString(iResId);
        } catch (Throwable t) {
        }
        return str;
    }

    /**
     * Listens for both manual clock changes and time-zone changes on the same receiver.
     */
    private void registerTimeReceiver() {
        IntentFilter timeChangeFilter = new IntentFilter();
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        appContext.registerReceiver(timeChangeReceiver, timeChangeFilter);
    }

    /**
     * Only while connected. The value comes from DateTimeUtils, as an index for new-protocol
     * devices and an offset otherwise, and is compared as text with the user's stored zone.
     */
    private void checkTimezone() {
        if (!DeviceService.getInstance().isConnected()) {
            LogUtils.logDefault(logTag + " Main no connected no timezoneChange");
            return;
        }
        int timezone = 0;
        if (GattApp.getInstance().getDeviceManager().getDeviceInfoGetter().isNewProtocol()) {
            timezone = DateTimeUtils.getTimeZoneIndex();
        } else {
            timezone = DateTimeUtils.getTimeZoneOffset();
        }
        if (((LenovoApplication) getApplication()).getUserBean() != null
                && !TextUtils.equals(((LenovoApplication) getApplication()).getUserBean().getTimeZone(), "" + timezone)) {
            LogUtils.logDefault(logTag + " Main timezoneChange = " + timezone);
            String token = ((LenovoApplication) getApplication()).getUserBean().getAccessToken();
            final int finalTimeZone = timezone;
            ServerApi.getInstance().setTimezone(this, token, "" + timezone, new Callback<Object>() {
                @Override
                public void onResult(Object response) {
                    ((LenovoApplication) getApplication()).getUserBean().setTimeZone("" + finalTimeZone);
                    LogUtils.logDefault(logTag + " Main timezoneChange success =" + finalTimeZone);
                }

                @Override
                public void onFailure(String msg) {
                    LogUtils.logDefault(logTag + " Main timezoneChange fail");
                }
            }, Object.class);
        } else {
            LogUtils.logDefault(logTag + " Main timezoneChange UserBean is null or timezoneChange no change");
        }
    }

    /**
     * Asks the server for the rank status and stores the negated result in
     * PersonalFragment.instar_poin; a result of true becomes false. Other response codes and
     * failures leave it unchanged.
     */
    private void fetchShowRankSetting() {
        String accessToken = ((LenovoApplication) getApplication()).getUserBean().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            ServerApi.getInstance().getCloseRankStatus(this, accessToken, new Callback<ShowRankResponse>() {
                @Override
                public void onResult(ShowRankResponse response) {
                    LogUtils.logDefault(logTag + " Code = " + response.getCode());
                    if (response.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                        PersonalFragment.instar_poin = !response.getResult();
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            }, ShowRankResponse.class);

        }
    }

    /**
     * Proceeds only when CrashHandler holds a non-empty crash file name. It creates the directory
     * if needed and shows the send prompt when a file of exactly that name is listed.
     */
    private void checkCrashReport() {
        crashFileName = CrashHandler.getInstance().getCrashFileName(appContext.getApplicationContext());
        if (!crashFileName.equals("")) {
            File dir = new File(CrashHandler.CRASH_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable directory, and then no prompt
            // is shown.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.getName().equals(crashFileName)) {
                    showCrashDialog();
                    return;
                }
            }
        }
    }

    /**
     * The tag "crach" must match the one checked in onConfirm.
     */
    private void showCrashDialog() {
        ConfirmDialogFragment.showWithButtons(getSupportFragmentManager(), "crach", getStringOrEmpty(R.string.send_crash_tip),
                getStringOrEmpty(R.string.send_crash_no_send), getStringOrEmpty(R.string.send_crash_send), R.layout.confirm_gray_dialog1);
    }

    /**
     * Routes by tag. Declining the crash prompt clears the stored name so it is not asked again.
     * Confirming either update dialog opens the upgrade screen. Declining the "not tip" dialog
     * remembers the version so that dialog is skipped for it.
     */
    @Override
    public void onConfirm(String tag, boolean confirm) {
        if ("crach".equals(tag)) {
            if (confirm) {
                uploadCrashReport(CrashHandler.CRASH_DIR + crashFileName);
            } else {
                clearCrashFileName();
            }
        }
        if ("resourcesCanCancel".equals(tag)) {
            if (confirm) {
                openUpgradeIfNeeded();
            }
        }
        if ("resourcesForce".equals(tag)) {
            if (confirm) {
                openUpgradeIfNeeded();
            }
        }
        if ("resourcesNotTip".equals(tag)) {
            if (confirm) {
                openUpgradeIfNeeded();
            } else {
                rememberOtaVersion();
            }
        }
    }

    /**
     * Offline, an error is shown and the name is kept, so the prompt returns on the next start. A
     * missing file clears the name. The path is built by plain concatenation, so CRASH_DIR must
     * end with a separator to match the file checkCrashReport found.
     */
    private void uploadCrashReport(String fileName) {
        if (!NetErrorMessages.isNetworkAvailable(appContext)) {
            showErrorDialog(getString(R.string.net_unuse));
            return;
        }
        final File file = new File(fileName);
        if (!file.exists()) {
            clearCrashFileName();
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        ServerApi.getInstance().uploadErrorLog(appContext, userId, file, new Callback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                // Only SUCCESS clears the name, but the message for the code is shown for every
                // response.
                if (response.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    clearCrashFileName();
                }
                showErrorDialog(ResponseCode.getMsg(MainActivity.this, response.getCode()));
            }

            @Override
            public void onFailure(String msg) {
                showErrorDialog(msg);
            }
        }, BaseResponse.class);
    }

    /**
     * Runs on the UI thread, and a finishing activity shows no dialog, because it can no longer
     * host a window.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(message)
                            .setPositiveButton(R.string.ok, null).show();
                }
            }
        });
    }

    /**
     * Storing an empty name means checkCrashReport finds nothing to prompt for.
     */
    private void clearCrashFileName() {
        CrashHandler.getInstance().setCrashFileName(appContext.getApplicationContext(), "");
    }

    /**
     * The map is disabled for input. Its delegate goes to MapSnapshotManager once ready, and the
     * view is centered on the last known location, or on the fallback location when there is none.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setEnabled(false);
        mapView.setMapReadyListener(new MapView.MapReadyListener() {
            @Override
            public void onMapReady(MapDelegate mapDelegate) {
                MapSnapshotManager.getInstance().setMapView(mapDelegate);
            }
        });
        Location location = LocationTypeManager.getInstance().getLocation();
        if (location == null) {
            location = LocationTypeManager.getInstance().getFallbackLocation();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());//纬度，经度
        mapView.onCreateWithCenter(savedInstanceState, latLng);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    // OTA相关
    private void checkFirmwareUpdateIfReady() {
        // Refreshes the comparer, then needs a known current version, a bound device and a newer
        // version before any dialog is considered.
        firmwareChecker.update(gattApp, "01.01");
        if (!TextUtils.isEmpty(firmwareChecker.getCurrentVersion())) {
            if (gattApp.getDeviceManager().isBound()
                    && firmwareChecker.hasNewVersion()) {
                checkOtaTip();
            }
        }
    }

    /**
     * Nothing is shown unless "ota_dialog_show" is true. The stored type picks the dialog: 1
     * force, 2 cancelable (also the default), 3 "not tip". Any other value shows nothing.
     */
    private void checkOtaTip() {
        boolean isShow = GattApp.getInstance().getPreferences().getBoolean("ota_dialog_show", false);
        if (isShow) {
            int type = GattApp.getInstance().getPreferences().getInt("ota_dialog_type", 2);
            switch (type) {
                case 1:
                    showForceOtaDialog();
                    break;
                case 2:
                    showCancelableOtaDialog();
                    break;
                case 3:
                    showNotTipOtaDialog();
                    break;
            }
        }
    }

    /**
     * Not gated by otaCheckPending, so it can appear on every firmware event while a newer version
     * exists.
     */
    private void showForceOtaDialog() {
        String version = GattApp.getInstance().getPreferences().getString("firmwareVersion", "01.00.01");
        ConfirmDialogFragment.showWithOptions(getSupportFragmentManager(),
                "resourcesForce", getString(R.string.find_ota_tip_force, version),
                R.layout.confirm_gray_dialog1, getStringOrEmpty(R.string.ota_tips_title),
                getStringOrEmpty(R.string.goto_ota), true, false, true, true);
    }

    /**
     * Shown at most once per device-ready event, because the flag is cleared before the dialog
     * opens.
     */
    private void showCancelableOtaDialog() {
        if (otaCheckPending) {
            otaCheckPending = false;
            String version = GattApp.getInstance().getPreferences().getString("firmwareVersion", "01.00.01");
            ConfirmDialogFragment.showWithOptions(getSupportFragmentManager(),
                    "resourcesCanCancel", getString(R.string.find_ota_tip, version),
                    R.layout.confirm_gray_dialog1, getStringOrEmpty(R.string.goto_ota),
                    getStringOrEmpty(R.string.cancel), true, true, false, true);
        }
    }

    /**
     * Also skipped when the user chose not to be prompted again for this same firmware version.
     */
    private void showNotTipOtaDialog() {
        if (otaCheckPending) {
            otaCheckPending = false;
            if (!isOtaTipIgnored()) {
                String version = GattApp.getInstance().getPreferences().getString("firmwareVersion", "01.00.01");
                ConfirmDialogFragment.showWithOptions(getSupportFragmentManager(),
                        "resourcesNotTip", getString(R.string.find_ota_tip, version),
                        R.layout.confirm_gray_dialog1, getStringOrEmpty(R.string.goto_ota),
                        getStringOrEmpty(R.string.no_longer_prompt), true, true, false, false);
            }
        }
    }

    // 跳转至OTA
    private void openUpgradeIfNeeded() {
        // DFU devices open the upgrade screen without extras, and only while connected. Other
        // devices need one of the listed models. Any other model, NULL included, only logs and
        // opens nothing.
        if (GattApp.getInstance().getDeviceManager().isDfuDevice()) {
            openDfuIfNeeded();
        } else {
            DeviceModel deviceType = DeviceModelUtil.getCurrentModel();
            if(deviceType == DeviceModel.NULL){
                LogUtils.logDebug(logTag,"deviceType   null");
            }
            if (DeviceModel.NOW == deviceType
                    || DeviceModel.G02 == deviceType
                    || DeviceModel.G03 == deviceType
                    || DeviceModel.NOW2 == deviceType
                    || DeviceModel.SO2 == deviceType
                    || DeviceModel.B08 == deviceType
                    || DeviceModel.XH3 == deviceType
                    || DeviceModel.JOROTO_NOW2 == deviceType
                    || DeviceModel.XH3S == deviceType
                    || DeviceModel.G10 == deviceType
                    || DeviceModel.WD03 == deviceType) {
                Intent intent = new Intent(this, UpgradeActivityNew.class);
                // IsWatch uses the deviceKind from the last updateDeviceKind run, not the model
                // read just above.
                intent.putExtra("IsWatch", deviceKind == 1);
                intent.putExtra("deviceType", deviceType);
                Log.e(" intent.putExtra", "--->" + deviceType.getBleName());
                startActivity(intent);
            }
        }
    }

    /**
     * Checks both the connection and the DFU mode before opening the upgrade screen.
     */
    private void openDfuIfNeeded() {
        if (DeviceService.getInstance().isConnected()) {
            if (GattApp.getInstance().getDeviceManager().isDfuDevice()) {
                Intent intent = new Intent(this, UpgradeActivityNew.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Remembers the currently offered firmware version so isOtaTipIgnored matches it later.
     */
    private void rememberOtaVersion() {
        String version = GattApp.getInstance().getPreferences().getString("firmwareVersion", "01.00.01");
        GattApp.getInstance().getPreferences().putString("ota_not_tip_version", version);
    }

    /**
     * The two defaults differ, so with neither key stored the result is false and the "not tip"
     * dialog can be shown.
     */
    private boolean isOtaTipIgnored() {
        String version = GattApp.getInstance().getPreferences().getString("firmwareVersion", "01.00.01");
        String ignored = GattApp.getInstance().getPreferences().getString("ota_not_tip_version", "01.00.00");
        return version.equals(ignored);
    }
}
