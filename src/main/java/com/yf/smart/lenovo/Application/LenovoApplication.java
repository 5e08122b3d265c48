/*
 * Sets up the application process at startup. Text scaling is adjusted so the system font size
 * does not enlarge sp text. In every process it then sets up the GATT library, BLE helper,
 * manifest credentials, user session, request queue, storage, location, crash handling and map
 * snapshots. Only in the main process does it add logging, fonts, GATT listeners, data stores and
 * app services, and then start GATT. The signed-in user is kept in memory and persisted through
 * the DataStore set up in initSdks, so getUserBean and setUserBean need onCreate to have run
 * first.
 */
package com.yf.smart.lenovo.Application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.FacebookSdk;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.AppUtils;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ble.FirmwareBleConfig;
import com.yf.smart.lenovo.sync.DeviceSyncInitializer;
import com.yf.smart.lenovo.bong.db.BongDataStore;
import com.yf.smart.lenovo.bong.db.DeviceManager;
import com.yf.smart.lenovo.bong.db.StandardRateStore;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.map.MapSnapshotManager;
import com.yf.smart.lenovo.netwrok.api.RequestQueueHolder;
import com.yf.smart.lenovo.util.AppServiceManager;
import com.yf.smart.lenovo.util.CrashHandler;
import com.yf.smart.lenovo.util.DataStore;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.ble.BleHelper;
import com.yf.smart.lenovo.util.ble.StatisticsEvent;
import com.yf.smart.lenovo.util.log.FileLogWriter;
import com.brinorix.location.LocationInitializer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LenovoApplication extends MultiDexApplication {

    private DataStore userStorage;

    private UserBean userBean;

    public static boolean isInitialized = false;//是否初始化

    public static Context appContext;

    public static String wechatAppId;
    public static String wechatAppSecret;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // scaledDensity is normally density times fontScale, so dividing undoes the user's font
        // scale: 4.5 / 1.5 gives 3.0, and sp text then matches dp size. This is redone on every
        // configuration change because a font-size change resets it.
        displayMetrics.scaledDensity = displayMetrics.scaledDensity / configuration.fontScale;
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Glide stores its request in this view tag id instead of the view's plain tag, so code
        // that calls setTag on image views does not clash with it.
        ViewTarget.setTagId(R.id.glide_tag);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Same font-scale removal as in onConfigurationChanged, applied once at startup.
        displayMetrics.scaledDensity = displayMetrics.scaledDensity / getResources().getConfiguration().fontScale;

        GattApp.getInstance().init(this);
        BleHelper.init();
        loadWechatConfig();

        // Set only once, so the static context always refers to the application context and not to
        // a later value.
        if (appContext  == null) appContext = getApplicationContext();

        // The session, the request queue and the store come first: the services and the firmware
        // check started below use them.
        initSdks();

        // Secondary processes run the same onCreate, so the work that must happen once per app is
        // limited to the main process. GATT is started only after its data source and sync
        // listener have been registered in initMainProcess.
        if (this.isMainProcess()) {
            initMainProcess();
            GattApp.getInstance().start();
        }


        // Always reset to false at startup, whatever the process; other code is left to set it
        // once it finishes its own setup.
        isInitialized = false;

        /**
         * 激活定位SDK
         */
        LocationInitializer.initialize(this);
        // The sport database is opened per user, so it is skipped when no user id is stored in the
        // session yet.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            SportDbManager.getInstance().init(this, UserSession.getInstance().getUserId());
        }

        CrashHandler.getInstance().init(getApplicationContext());

        MapSnapshotManager.getInstance().setContext(getApplicationContext());

    }

    /**
     * Reads the two credentials from the application's manifest meta-data into static fields. If
     * the manifest has no meta-data, bundle is null and the NullPointerException is caught and
     * logged, so both fields stay null instead of crashing startup.
     */
    private void loadWechatConfig() {

        try {

            Context context = this;

            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = applicationInfo.metaData;
            wechatAppId = bundle.getString("wechat_app_id");
            wechatAppSecret = bundle.getString("wechat_app_secret");

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logThrowable("app", e);
        } catch (NullPointerException e) {
            LogUtils.logThrowable("app", e);
        }

    }

    private void initMainProcess() {
        initLogging();
        // The custom default font is installed for every package name except this one.
        if(!getPackageName().equals("com.yf.smart.joroto")){
            initFonts();
        }
        registerGattListeners();
        initServices();
        AppServiceManager.getInstance().start();
    }

    /**
     * Finds this process's entry by pid. Processes declared with their own name in the manifest
     * get a name containing ":", so only a name without it counts as the main process. If no entry
     * matches the pid, it returns false.
     */
    private boolean isMainProcess() {

        int currentPid = Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {

            if (process.pid == currentPid) {
                String currentProcName = process.processName;
                LogUtils.logDebug("LenovoApplication", "currentProcName: " + currentProcName);
                return !currentProcName.contains(":");
            }

        }

        return false;

    }

    private void initLogging() {
        // Verbose logging only when the channel code is 1; any other channel logs errors only.
        LogUtils.setLevel(AppUtils.getChannelCode(this) == 1 ? Log.VERBOSE : Log.ERROR);
        LogDispatcher.setLogger(new FileLogWriter());
        LogDispatcher.info("Lenovo_info.txt");
        LogDispatcher.flush();
        LogDispatcher.logIfEnabled("LenovoApplication\nDevice info :" + getDeviceInfo());

    }

    /**
     * Builds a multi-line text of model, SDK level, release, density and screen size for the log
     * file header. The height excludes the virtual navigation bar.
     */
    private String getDeviceInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int sdkScreenHeight = dm.heightPixels;//此值不包含虚拟导航栏高度
        float xdpi = dm.density;
        int densityDpi = dm.densityDpi;
        return "\nPhone model :" + Build.MODEL + ",\nSDK Version :" + Build.VERSION.SDK + ",\nSystem Version :" + Build.VERSION.RELEASE + ",\nDensity :" + xdpi + "   ,DensityDPI :" + densityDpi + ",\nwidth  :" + screenWidth + "   ,height  :" + sdkScreenHeight;
    }

    private void registerGattListeners() {

        // The firmware config becomes GATT's data source, so firmware name, size and stream come
        // from the downloader.
        GattApp.getInstance().setDataSource(new FirmwareBleConfig(this));
        GattApp.getInstance().getSyncManager().register(new DeviceSyncInitializer(this));

    }

    private void initFonts() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/diy.otf").setFontAttrId(R.attr.fontPath).build());
    }

    private void initServices() {

        // The instances are not kept here; each is created only for what its constructor does.
        new StandardRateStore(this);
        new BongDataStore(this);
        new DeviceManager();

        BleHelper.getInstance().dispatchEvent(StatisticsEvent.on_app_create, 0, this);

    }

    private void initSdks() {

        // Runs in every process, before the main-process setup that relies on the session, request
        // queue and store.
        FacebookSdk.sdkInitialize(getApplicationContext());
        RequestQueueHolder.init(this);

        UserSession.init(this);
        // getUserBean and setUserBean use this store, so calling them before onCreate reaches this
        // line fails on a null field.
        userStorage = DataStore.getInstance(this);

        initPlaceholder();
    }


    /**
     * Loads the user from the store on first call and caches it; a null stored value is retried on
     * each call.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = (UserBean) userStorage.getObject("userBean");
        }
        return userBean;
    }

    /**
     * Passing null clears the whole store, not only the user entry, while a non-null user is
     * written under the "userBean" key.
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        if (userBean != null) {
            userStorage.put("userBean", userBean);
        } else {
            userStorage.clear();
        }
    }

    private void initPlaceholder() {
    }

}
