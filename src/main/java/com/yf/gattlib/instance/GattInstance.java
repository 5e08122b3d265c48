package com.yf.gattlib.instance;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.client.DeviceInfoCallback;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.client.dfu.DfuManager;
import com.yf.gattlib.client.transaction.SyncTimeTransaction;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction2.SetDateTimeCommand;
import com.yf.gattlib.client.transaction.command.SyncTimeCommand;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.exception.StateException;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.server.GattServerManager;
import com.yf.gattlib.server.handler.impl.GattServiceHandler;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

/**
 * 描述    Gatt 实例
 * 备注    Gatt的句柄,用于连接,初始化等操作
 */
public final class GattInstance {

    private boolean ready = false;                                  //是否准备好
    private GattApp gattApp;
    private GattClientProxy clientManager;                          //GATT客户端远程代理管理类
    private GattServerManager server;                               //GATT服务端管理类
    /**
     * The no-argument Handler binds to the creating thread's Looper, so this object must be built
     * on a thread that has one; every init step runs on that thread.
     */
    private Handler handler = new Handler();                        //用于投递初始化步骤
    private String macAddress;                                      //当前的MAC地址
    private DeviceInfoGetter deviceInfoGetter;                      //设备信息获取类

    private String deviceModel = "";

    /**
     * 同步时间的重试次数
     */
    private int retryCount;

    /**
     * 初始化步骤间隔,默认为1秒
     */
    private long initInterval;

    /**
     * 是否初始化完成
     */
    private boolean initCompleted;
    /**
     * Steps run last-pushed first, so startInit pushes the completion step first to make it run
     * last. Each step must post the next one itself, or the chain stops.
     */
    private Stack<Runnable> initStack = new Stack<>();              //命令栈

    /**
     * 自定义初始化
     */
    private CustomInit customInit;

    /**
     * 是否处于DFU升级模式,升级模式下重新连接时不重新执行初始化步骤
     */
    private boolean dfuMode;

    /**
     * Device-info step. The chain continues from the completion listener set in the constructor,
     * not from here.
     */
    private Runnable getInfoTask = new Runnable() {

        @Override
        public void run() {
            LogDispatcher.logIfEnabled("GattInstance Runnable GetInfo");
            deviceInfoGetter.readAll();
        }
    };

    private Runnable syncTimeTask = new Runnable() {
        @Override
        public void run() {
            //1、重试次数减1
            //2、如果存在超过60秒的偏移，则同步时间
            //3、如果同步时间失败，则重试
            LogUtils.logError("GattInstance", "reTryNum = " + retryCount);
            LogDispatcher.logIfEnabled("GattInstance test, Runnable SyncTime " + retryCount);
            // The count drops before each attempt, so starting from 3 gives at most three
            // attempts: 3→2 fail, 2→1 fail, 1→0 fail, then the chain moves on.
            retryCount--;
            // No sync is needed, so the next step is posted at once.
            if (!isTimeOutOfSync()) {
                LogUtils.logDefault("GattInstance 时间已同步，不用再同步时间");
                LogDispatcher.logIfEnabled(" test, SyncTime, same time");
                postNextInit(0);
                return;
            }

            // Each model family uses its own time-sync command, and all of them report back
            // through onInitStepDone.
            if (isBn01L02Model() || isBn01Sh02Model() || isWn08b08Model()) {
                startSyncTime();
            } else if (isWn02b01Model() || isWn02b01G10Model()) {
                startSyncTimeCommand();
            } else if (isXh3sModel() || isWd03Model()) {
                startSetDateTimeCommand();
            } else {
                // A model with no time-sync command moves straight on.
                postNextInit(0);
            }

        }

        private void startSyncTime() {
            new SyncTimeTransaction(new SyncTimeTransaction.SyncTimeListener() {
                @Override
                public void onResult(boolean success) {
                    onInitStepDone(success);
                }
            }).schedule();
        }

        private void startSyncTimeCommand() {
            new SyncTimeCommand(new SyncTimeCommand.SyncTimeListener() {
                @Override
                public void onResult(boolean success) {
                    onInitStepDone(success);
                }
            }).schedule();
        }

        private void startSetDateTimeCommand() {
            SetDateTimeCommand dateTimeCommand = new SetDateTimeCommand(new SetDateTimeCommand.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    onInitStepDone(success);
                }
            });
            dateTimeCommand.schedule();
        }
    };

    private Runnable initCompletedTask = new Runnable() {
        @Override
        public void run() {
            LogDispatcher.logIfEnabled("GattInitCompleted ");
            LogUtils.logDefault("GattInstance GattInitCompleted");
            // initCompleted is set and the broadcast sent only while still connected; after a
            // disconnect the flag stays false.
            if (gattApp.getGattInstance().isConnected()) {
                initCompleted = true;
                Intent intent = new Intent("com.yf.gattlib.intent.action.ACTION_GATT_INIT_COMPLETED");
                IntentBroadcaster.getInstance().send(intent);
            } else {
                LogUtils.logDefault("GattInstance GattInitCompleted disconnected");
                LogDispatcher.logIfEnabled("GattInitCompleted disconnected");
            }
        }
    };

    public GattInstance(GattApp gattApp) {
        this.gattApp = gattApp;
        this.handler = new Handler();
        this.clientManager = GattClientProxy.getInstance();

        deviceInfoGetter = DeviceInfoGetter.getInstance();
        deviceInfoGetter.setListener(new DeviceInfoGetter.CompletionListener() {
            @Override
            public void onComplete(DeviceInfoGetter client) {
                // The raw type is trimmed before mapping, and the next step posts without delay
                // once the model is known.
                String deviceType = normalizeDeviceType(client.getDeviceName());
                deviceModel = mapDeviceModel(deviceType);
                postNextInit(0);
            }
        });
    }

    /**
     * 初始化，主要进行服务以及客户端的初始化
     */
    public boolean initBluetooth() {
        // Cleared first so a failed setup never leaves an earlier completion visible.
        initCompleted = false;
        Context context = gattApp.getContext();
        final BluetoothManager manager = (BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Returns false with nothing opened if the manager or adapter is missing or the adapter is
        // off.
        if (manager == null) {
            LogUtils.logError("GattInstance", "Unable to initialize BluetoothManager.");
            return false;
        }

        BluetoothAdapter btAdapter = manager.getAdapter();
        if (btAdapter == null) {
            LogUtils.logError("GattInstance", "Unable to obtain a BluetoothAdapter.");
            return false;
        } else if (!btAdapter.isEnabled()) {
            LogUtils.logError("GattInstance", "BluetoothAdapter is enabled.");
            return false;
        }

        //初始化GATT Server
        server = new GattServerManager(context, manager);
        try {
            server.open(context, manager);
            server.addService(new GattServiceHandler(context, server.getGattServer()));
        } catch (StateException e) {
            LogUtils.logThrowable(e);
            return false;
        }

        //初始化GATT客户端
        clientManager.initialize(context);
        DfuManager.getInstance().initialize();
        TransactionContext.getInstance().initialize();
        DeviceInfoCallback.getInstance().register();
        return true;
    }

    public void disconnect() {
        TransactionContext.getInstance().terminate();
        clientManager.close();                         //关闭GATT客户端
        // server stays null until initBluetooth gets past the adapter checks.
        if (server != null)
            server.cancelAllConnections();       //取消所有连接
    }

    public GattServerManager getServer() {
        return server;
    }

    public boolean hasServer() {
        return server != null;
    }


    public String getAddress() {
        return clientManager.getDeviceAddress();
    }

    public DeviceInfoGetter getDeviceClient() {
        return deviceInfoGetter;
    }

    public DeviceInfoGetter getDeviceInfo() {
        return deviceInfoGetter;
    }

    //发布异步下一个命令(用于init一系列步骤)
    private void postNextInit(long delay) {
        // Pops only one step per call. An empty stack just logs, so extra calls do nothing more.
        if (!initStack.isEmpty())
            handler.postDelayed(initStack.pop(), delay);
        else
            LogDispatcher.logIfEnabled("init stack is empty");
    }

    //按配置的间隔发布下一个初始化步骤
    private void scheduleNext() {
        // Only retryInit uses the configured interval; steps inside the chain post with no delay.
        postNextInit(initInterval);
    }

    //同步时间步骤结束，失败且仍有重试次数时重新入栈
    private void onInitStepDone(boolean success) {
        // A failed sync is pushed back on top, so it runs again before the remaining steps. Once
        // retryCount reaches 0 the failure is passed over.
        if (!success && retryCount > 0) {
            //再次重试
            initStack.push(syncTimeTask);
        }
        postNextInit(0);
    }

    /**
     * 是否是DFU升级模式
     */
    public boolean isDfuMode() {
        return dfuMode;
    }

    /**
     * 进入DFU升级模式，只执行初始化完成步骤
     */
    public void startDfuInit() {
        //先取消以前发的命令
        cancelInit();
        // Must follow cancelInit, which resets dfuMode to false.
        dfuMode = true;//标识升级模式
        initStack.push(initCompletedTask);
        postNextInit(1000);
    }

    /**
     * 初始化，依次执行自定义初始化、获取设备信息、同步时间以及初始化完成步骤
     */
    public void startInit() {
        LogUtils.logDefault("GattInstance isConnected = " + isConnected() + " isDfuMode = " + isDfuMode());
        LogDispatcher.logIfEnabled("GattInstance isConnected = " + isConnected() + " isDfuMode = " + isDfuMode());
        // While connected in DFU mode the stack is not rebuilt; whatever startDfuInit left on it
        // is posted again.
        if (isConnected() && isDfuMode()) {
            LogUtils.logDefault("GattInstance is DFU Model , pop up all Runnable");
            //是否DFU升级模式
            postNextInit(1000);
            return;
        }
        // This also clears dfuMode, so the full sequence is rebuilt from here.
        cancelInit();

        Stack<Runnable> steps = initStack;
        // Pushed in reverse, so the run order is custom init, device info, time sync, then
        // completion.
        steps.push(initCompletedTask);

        // Reset on every run; syncTimeTask spends one per attempt.
        retryCount = 3;//设置重试次数
        GattPreferences preferences = gattApp.getPreferences();
        // Read here but applied only by retryInit. The defaults are 1000 ms, time sync on and
        // device info on.
        initInterval = preferences.getLong("interval between initial transactions", 1000);

        boolean shouldSyncTime = preferences.getBoolean("sync time", true);
        if (shouldSyncTime) {
            steps.push(syncTimeTask);
            LogUtils.logDefault("GattInstance stack push mSyncTime");
            LogDispatcher.logIfEnabled("GattInstance test, stack push mSyncTime");
        }

        boolean shouldGetInfo = preferences.getBoolean("get device infos", true);
        if (shouldGetInfo) {
            steps.push(getInfoTask);
            LogUtils.logDefault("GattInstance stack push mGetInfo");
            LogDispatcher.logIfEnabled("GattInstance test, stack push mGetInfo");
        }

        if (customInit != null) {
            steps.push(customInit);
            LogUtils.logDefault("GattInstance stack push mCustomInit");
            LogDispatcher.logIfEnabled("GattInstance test, stack push mCustomInit");
        }

        // The first step starts 1 s after the stack is built.
        postNextInit(1000);
    }

    /**
     * 取消初始化
     */
    public void cancelInit() {
        dfuMode = false;
        //1.所有的命令取消
        //2.清除队列命令
        if (customInit != null) {
            // On cancel the custom init gets cancel(), while run() is what the stack calls as a
            // step.
            customInit.cancel();
        }

        // Clearing the stack and removing every pending callback together stop the chain; a step
        // already posted would still run if only the stack were cleared.
        initStack.clear();
        resetInitCompleted();
        //移除定时任务
        handler.removeCallbacksAndMessages(null);
        deviceInfoGetter.reset();
        TransactionContext.getInstance().abort(null, 4);

        // The exception is created only to log the caller's stack trace; it is never thrown.
        LogDispatcher.logIfEnabled(Log.getStackTraceString(new Exception("cancel sync data")));

    }

    /**
     * 设置自定义的初始化逻辑，同时将升级状态置为false
     *
     * @param customInit 自定义的初始化逻辑
     */
    public void register(CustomInit customInit) {
        // The new custom init takes effect at the next startInit; a step already on the stack
        // keeps the previous object.
        gattApp.getPreferences().putBoolean("is upgrading", false);
        LogDispatcher.logIfEnabled("GattInstance setCustomInit() put GattSettingKeys.KEY_IS_UPGRADING = false ");
        this.customInit = customInit;
    }

    /**
     * 重试初始化
     */
    public void retryInit() {
        scheduleNext();
    }

    /**
     * 初始化是否结束
     */
    public boolean isInitCompleted() {
        return initCompleted;
    }

    /**
     * 重置初始化完成状态
     */
    public void resetInitCompleted() {
        this.initCompleted = false;
    }

    public boolean isConnected() {
        // hasServer is checked first so server.isReady is never called on null.
        return hasServer() && clientManager.isConnected() && server.isReady();
    }

    public boolean isConnectedTo(String address) {
        // address must be non-null.
        return hasServer() && clientManager.isConnected() && server.isReady() && address.equals(clientManager.getDeviceAddress());
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean matchesAddress(String address) {
        LogUtils.logInfo("GattInstance", this + " address , current = " + address + ", " + macAddress);
        // Accepts the address in either byte order, e.g. "AA:BB:CC:DD:EE:FF" matches a stored
        // "FF:EE:DD:CC:BB:AA". address must be non-null, and on a mismatch it needs at least six
        // colon-separated parts or the indexing throws.
        if (address.equals(macAddress)) {
            return true;
        } else {
            String[] split = address.split(":");
            String reversed = split[5] + ":" + split[4] + ":" + split[3] + ":" + split[2] + ":" + split[1] + ":" + split[0];
            return reversed.equals(macAddress);
        }
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    private boolean isTimeOutOfSync() {
        // Out of sync means more than 60 000 ms apart either way: 90 s apart gives 90 000 and
        // syncs, exactly 60 s does not. The getCurrentTime() value is read as epoch milliseconds.
        Calendar nowCal = GregorianCalendar.getInstance();
        Calendar targeted = new GregorianCalendar();
        long deviceTimeMillis = deviceInfoGetter.getCurrentTime();
        targeted.setTimeInMillis(deviceTimeMillis);
        long timeDif = Math.abs(nowCal.getTimeInMillis() - targeted.getTimeInMillis());
        return timeDif > 60 * 1000;
    }

    public String normalizeDeviceType(String giattType) {
        String deviceType = giattType;
        // Null or empty input returns unchanged. Otherwise everything from the last space on is
        // dropped, e.g. "JOROTO M3S 01" → "JOROTO M3S". A single space at index 0 is kept.
        if (!TextUtils.isEmpty(deviceType)) {
            int index = deviceType.lastIndexOf(" ");
            if (index > 0) {
                deviceType = deviceType.substring(0, index);
            }
            LogUtils.logDefault("GattInstance DeviceType = " + deviceType);
        }
        return deviceType;
    }

    private String mapDeviceModel(String deviceType) {
        // Matching is case-insensitive. Unknown types give "", which no model check accepts, so no
        // time-sync path is chosen.
        String model = "";

        if ("Now".equalsIgnoreCase(deviceType)) {
            model = "BN01L02" + "_Now";
        } else if ("G02".equalsIgnoreCase(deviceType)) {
            model = "BN01L02" + "_G02";
        } else if ("Now2".equalsIgnoreCase(deviceType)) {
            model = "BN01SH02" + "_Now2";
        } else if ("Lenovo G03".equalsIgnoreCase(deviceType) || "G03".equalsIgnoreCase(deviceType)) {
            model = "BN01SH02" + "_G03";
        } else if ("SO2".equalsIgnoreCase(deviceType)) {
            model = "BN01SH02" + "_SO2";
        } else if ("B08".equalsIgnoreCase(deviceType)) {
            model = "WN08B08";
        } else if ("XH3".equalsIgnoreCase(deviceType) || "Kivalo".equalsIgnoreCase(deviceType)) {
            model = "WN02B01";
        } else if ("JOROTO M3S".equalsIgnoreCase(deviceType) || "M3S".equalsIgnoreCase(deviceType)) {
            model = "BN01SH02" + "_Joroto_Now2";
        } else if ("Lenovo W5".equalsIgnoreCase(deviceType)) {
            model = "WN02B01" + "_XH3S";
        } else if ("Lenovo G10".equalsIgnoreCase(deviceType)) {
            model = "WN02B01" + "_G10";
        } else if ("WD03".equalsIgnoreCase(deviceType)) {
            model = "WN02B01" + "_WD03";
        }

        return model;
    }

    /**
     * These checks are exact and case-sensitive against the strings produced by mapDeviceModel.
     */
    public boolean isWn08b08Model() {
        return "WN08B08".equals(deviceModel);
    }

    public boolean isWn02b01Model() {
        return "WN02B01".equals(deviceModel);
    }

    public boolean isWn02b01G10Model() {
        return "WN02B01_G10".equals(deviceModel);
    }

    public boolean isBn01L02Model() {
        return "BN01L02_Now".equals(deviceModel) || "BN01L02_G02".equals(deviceModel);
    }

    public boolean isBn01Sh02Model() {
        return "BN01SH02_G03".equals(deviceModel) || "BN01SH02_Now2".equals(deviceModel) || "BN01SH02_SO2".equals(deviceModel)
                || "BN01SH02_Joroto_Now2".equals(deviceModel);
    }

    public boolean isXh3sModel() {
        return "WN02B01_XH3S".equals(deviceModel);
    }

    public boolean isWd03Model() {
        return "WN02B01_WD03".equals(deviceModel);
    }

    /**
     * The extended watches (XH3S, and WD03 as its second generation) show data in real time, can
     * switch syncing and speak the extended protocol.
     */
    public boolean supportsRealTime() {
        return isXh3sModel();
    }

    public boolean supportsSyncSwitch() {
        return isWd03Model();
    }

    public boolean isExtendedProtocol() {
        return isXh3sModel();
    }

    public boolean isExtendedProtocolV2() {
        return isWd03Model();
    }

    /**
     * The BN01 bands, which have no backlight and no wearing-hand setting.
     */
    public boolean isSimpleDevice() {
        return isBn01L02Model() || isBn01Sh02Model();
    }

    /**
     * Bypasses mapDeviceModel, so only the mapped strings make the model checks true.
     */
    public void setDeviceModel(String model) {
        this.deviceModel = model;
    }
}
