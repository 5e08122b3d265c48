/*
 * Runs a firmware upgrade screen for a Bluetooth device. It shows the device's current firmware
 * version and uses a VersionComparer to decide whether a newer one is offered. On request it gets
 * the firmware file, runs a data sync and, for some models, asks the device whether it can accept
 * the image. It then hands a stream of the file to a ShortConfigTransaction and shows progress on
 * the button. The int transferState is the shared state machine (1 idle or offering, 3 waiting for
 * the sync, 2 transferring, 4 finished, 5 failed) that taps, back presses, connection changes and
 * transaction callbacks all read and write, and listeners are released at most once, through
 * exitActivity or onDestroy.
 */
package com.yf.smart.lenovo.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.yf.gattlib.app.EventListener;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.connection.ConnectionChecker;
import com.yf.gattlib.connection.ReadyCallback;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction2.ReadStateTransaction;
import com.yf.gattlib.client.transaction2.ShortConfigTransaction;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.exception.DataParseException;
import android.os.AsyncTask;
import com.yf.gattlib.util.DateTimeUtils;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.util.VersionComparer;
import com.yf.gattlib.view.ViewEvent;
import com.yf.gattlib.view.ViewEventListener;
import com.yf.lib.bus.BusProvider;
import com.squareup.otto.Subscribe;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.event.DownloadFirmwareEvent;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.dialog.MessageDialogFragment;
import com.yf.smart.lenovo.ui.dialog.MessageDialogs;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Implements ViewEventListener for the event handled in onViewEvent and
 * DeviceSyncManager.SyncListener so that the result of the pre-upgrade data sync (onFinished) can
 * start the transfer.
 */
public class UpgradeActivityNew extends BaseActivity
    implements ViewEventListener, DeviceSyncManager.SyncListener {
  /**
   * Shared GATT application instance, set in initConnectionMonitor; used for connection checks and
   * as the source of the firmware download.
   */
  protected GattApp bleManager;

  /**
   * Holds the current and new firmware versions and release notes; chooseView, initViews and
   * updateView refresh it with update() before reading versions.
   */
  protected VersionComparer otaManager;

  /**
   * One of the TRANSFER_STATE_* values, starting at 1 in initConnectionMonitor; the button
   * handler, exitFromUpgrade, startOta and the connection listener all branch on it.
   */
  protected int transferState;

  /**
   * Gate for showErrorDialog; set in onCreate and cleared in exitActivity so no loading message
   * appears while the screen closes.
   */
  protected boolean canShowDialog;

  /**
   * Running firmware copy task, if any; exitActivity cancels it unless downloadCompleted is set.
   */
  private FirmwareDownloadTask downloadTask;

  private TextView titleView;
  private TextView messageView;
  private View bodyView;

  private TextView contentView;
  private Button backButton;
  private SubmitProcessButton upgradeButton;
  private DialogHelper.LoadingDialog progressDialogHelper;

  private OutstandingNumberTextView currentVersionView;
  private OutstandingNumberTextView firmwareVersionView;
  private OutstandingNumberTextView firmwareSizeView;
  /**
   * Private keys for updateView, one per toXxxView method; they only need to be distinct
   * compile-time constants so they can serve as switch labels.
   */
  private final int indexDisconnected = 3456;
  private final int indexLatestVersion = 3457;
  private final int indexUpgrading = 3458;
  private final int indexCanUpgrade = 3459;
  private final int indexChecking = 3460;
  private final int indexFinishedUpgrading = 3461;
  private final int indexError = 3462;
  /**
   * Transaction currently sending the firmware; cancelUpgradeTask cancels and clears it.
   */
  private Transaction upgradeTask;

  /**
   * Last progress line, used for log output only.
   */
  private String statusMessage = "";

  /**
   * Watches connection and adapter state; releaseListeners stops it and sets it to null.
   */
  private ConnectionMonitor connectionMonitor;

  /**
   * Set once the screen starts closing; makes exitActivity, and the release in onDestroy, do their
   * work at most once.
   */
  protected boolean exiting = false;

  protected boolean downloadCompleted = false;

  /**
   * Main-thread handler used to delay the forced exit in onViewEvent.
   */
  protected Handler handler = new Handler();

  private GattPreferences preferenceStore;

  /**
   * Name of the firmware copy in app-private storage; null until FirmwareDownloadTask succeeds,
   * and the upgrade button checks it to choose between downloading and upgrading.
   */
  private String firmwareFileName;

  /**
   * Order matters: initConnectionMonitor creates bleManager and otaManager, which initViews uses
   * right away, and the firmware event listener is registered last so that chooseView only runs
   * once the views exist.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps the display on for the length of a transfer.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_upgrade_new);
    progressDialogHelper = new DialogHelper.LoadingDialog(this);
    //设置加载对话框标志位
    enableDialogs();
    //初始化链接监听
    initConnectionMonitor();
    //初始化UI
    initViews();


    IntentBroadcaster.getInstance().register(firmwareEventKey, firmwareEventListener);
  }

  /**
   * Removes the firmware listener and, if exitActivity has not already done so, releases the bus,
   * sync and connection listeners; the loading dialog is dismissed so it does not outlive the
   * window.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    IntentBroadcaster.getInstance().unregister(firmwareEventKey, firmwareEventListener);
    if (!exiting) {
      exiting = true;
      releaseListeners();
    }
    if (progressDialogHelper != null) {
      progressDialogHelper.dismiss();
    }
  }


  /**
   * 初始化UI
   */
  private void initViews() {
    //获取当前固件版本的容器
    currentVersionView = (OutstandingNumberTextView) findViewById(R.id.ota_tv_current_version);

    //消息提示
    messageView = (TextView) findViewById(R.id.ota_tv_Message);
    // Hidden gesture: five taps on the message, each within 1000 ms of the one before, reveal the
    // new-version body even when no upgrade was offered. Example: taps at 0, 400, 800, 1200 and
    // 1600 ms move clickCount through 1, 2, 3, 4 and 5, trigger showNewVersionView and reset the
    // count. A gap of 1000 ms or more sets the count to 0, so that tap does not count and the
    // sequence restarts on the next one.
    messageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        long onClickInterval =
            System.currentTimeMillis() - lastClickTime;//点击的时间间隔
        LogUtils.info("UpgradeActivityNew onClickInterval = " + onClickInterval);
        //如果点击次数为0，则开始记录点击的时间
        if (clickCount == 0) {
          lastClickTime = System.currentTimeMillis();
          clickCount++;
        } else if (onClickInterval < 1000 && clickCount < 5) {
          lastClickTime = System.currentTimeMillis();
          clickCount++;
          if (clickCount >= 5) {
            showNewVersionView();
            clickCount = 0;
          }
        } else {
          clickCount = 0;
          lastClickTime = System.currentTimeMillis();
        }
      }
    });

    //检查中或已是最新版本时，bodyView为隐藏状态。
    bodyView = findViewById(R.id.ota_rl_body);
    //取得固件版本的版本
    firmwareVersionView = (OutstandingNumberTextView) findViewById(R.id.ota_tv_firmware_version);
    //取得固件包的大小
    firmwareSizeView = (OutstandingNumberTextView) findViewById(R.id.ota_tv_firmware_size);
    //取得固件更新日志
    contentView = (TextView) findViewById(R.id.ota_tv_content);
    contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    //取得升级按钮
    upgradeButton = (SubmitProcessButton) findViewById(R.id.ota_btn_upgrade);
    // With useExternalFirmware set, a tap goes straight to tryOta. Otherwise a tap acts only in
    // state 1 (download first if there is no local copy, else start the upgrade) and in state 4
    // (leave); in states 2, 3 and 5 it does nothing.
    upgradeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //升级完成后，该值为4，此时点击则退出。
        if (useExternalFirmware) {
          tryOta();
        } else {
          if (transferState == 1) {//未开始升级时，该值为1
            if (TextUtils.isEmpty(firmwareFileName)) {//固件文件为空时，先获取固件
              downloadTask = new FirmwareDownloadTask();
              downloadTask.execute();
            } else {//点击开始进行固件升级
              LogUtils.debug("UpgradeActivityNew 按钮点击执行tryOta()");
              tryOta();
            }
          } else if (transferState == 4) {
            exitActivity();
          }
        }
      }
    });

    titleView = (TextView) findViewById(R.id.at_tv_title);
    titleView.setText(getStringSafe(R.string.upgrade_title));
    backButton = (Button) findViewById(R.id.at_btn_left);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        exitFromUpgrade();
      }
    });

    // Shows the checking message and keeps the body hidden until a version decision is made.
    toCheckingView();
    DeviceInfoGetter infoGetter = GattApp.getInstance().getClientManager().getDeviceInfoGetter();
    // Listener for the device info request below; on action 5 it refreshes the version data, shows
    // it and detaches itself, so it runs once.
    infoGetter.addListener(new DeviceInfoGetter.CharacteristicListener() {
      @Override
      public void onCharacteristicUpdated(DeviceInfoGetter handler, int action) {
        if (action == 5) {
          otaManager.update(bleManager, "01.01");
          showCurrentVersion();
          LogUtils.logDebug("UpgradeActivityNew" , " DeviceInfoGetter   checkVersion()");
          checkVersion();
          handler.removeListener(this);
        }
      }
    });
    // Shows whatever version is already known before the device info request completes.
    otaManager.update(bleManager, "01.01");
    showCurrentVersion();
    infoGetter.requestDeviceInfo();

    // Registers for OnDownloadFirmwareEvent; releaseListeners unregisters it.
    BusProvider.getBus().register(this);
  }

  private void checkVersion() {
    LogUtils.logDebug("UpgradeActivityNew"," 1.  checkVersion ........");
    new ConnectionChecker().check(new ReadyCallback() {
      @Override
      public void onReady() {
      }
    });
  }

  /**
   * 获取设备端的固件版本，然后显示
   */
  private void showCurrentVersion() {
    // Posted to the UI thread because it is also called from the device-info callback, which is
    // not assumed to run on the main thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        currentVersionView.setText(getString(R.string.ota_current_version,
            otaManager.getLatestVersion().toUpperCase()));
      }
    });
  }

  /**
   * 根据固件版本选择显示的界面
   */
  private void chooseView() {
    // Decision order: an empty new version wins over everything, so even a disconnected device
    // shows the latest-version message; only when a new version is known do connection state and
    // canUpgrade matter.
    otaManager.update(bleManager, "01.01");
    if (TextUtils.isEmpty(otaManager.getNewVersion())) {
      //如果没有获取到新版本的固件，则显示已是最新版本的界面；
      toBeNewVersionView();
    } else if (!bleManager.getClientManager().isConnected()) {
      toDisconnectedView();
    } else if (otaManager.canUpgrade()) {
      //如果固件版本有更新，显示可以升级页面
      toCanUpgradeView();
    } else {
      toBeNewVersionView();
    }
  }



  /**
   * Result of the firmware transfer. On success, XH3S and WD03 devices get a second
   * ReadStateTransaction (first argument 1) built from the same file, and only its SUCCESS counts
   * as finished; other models finish at once. Any failure goes to onUpgradeError.
   */
  private DataSetSendTransaction.SendListener upgradeCallback =
      new DataSetSendTransaction.SendListener() {
        @Override
        public void onResult(boolean success) {
          if (success) {
            // XH3S and WD03 need a further check before finishing
            if (isXH3SOrWD03()) {
              startTransfer(new ReadStateTransaction.ResultListener() {
                @Override public void onResult(ReadStateTransaction.ResultCode result) {
                  if (result == ReadStateTransaction.ResultCode.SUCCESS) {
                    onUpgradeFinished();
                  } else {
                    onUpgradeError();
                  }
                }
              });
            } else {
              onUpgradeFinished();
            }
          } else {
            onUpgradeError();
          }
        }

        // A timeout returns to state 1 and re-enables the button, so the next button tap starts
        // over.
        @Override public void onTimeout() {
          transferState = 1;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              upgradeButton.setEnabled(true);
            }
          });
        }

        @Override
        public void onProgress(int percent) {
          LogUtils.logDeveloper("UpgradeActivityNew currentProgress = " + percent);
          // updateProgress posts the value to the UI thread, where the button may be changed.
          updateProgress(percent);
        }
      };

  /**
   * Opened by the transaction when it needs the data. It returns the external "app_rel.bin" when
   * useExternalFirmware is set and otherwise the private copy named by firmwareFileName; it
   * returns null if the file cannot be opened.
   */
  private StreamedDataCommand.StreamSource firmwareStreamProvider =
      new StreamedDataCommand.StreamSource() {
        @Override
        public InputStream openStream() {
          FileInputStream is = null;
          try {
            if (useExternalFirmware) {
              is = openExternalFirmwareStream();
            } else {
              is = openFileInput(firmwareFileName);
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          return is;
        }
      };

  public UpgradeActivityNew() {
    super();
  }

  /**
   * Called through the Otto bus; if no new version is known when a firmware download event
   * arrives, the latest-version message is shown.
   */
  @Subscribe
  public void OnDownloadFirmwareEvent(DownloadFirmwareEvent event){
    LogUtils.logDebug("UpgradeActivityNew","OnDownloadFirmwareEvent");
    if(TextUtils.isEmpty(otaManager.getNewVersion())){
      toBeNewVersionView();
    }
  }
  /**
   * Each toXxxView method only logs and passes its key to updateView, which does the work on the
   * UI thread.
   */
  private void toCheckingView() {
    LogUtils.info("UpgradeActivityNew toCheckingView()");
    updateView(indexChecking);
  }
  private void toCanUpgradeView() {
    LogUtils.info("UpgradeActivityNew toCanUpgradeView()");
    updateView(indexCanUpgrade);
  }

  private void toDisconnectedView() {
    LogUtils.info("UpgradeActivityNew toDisconnectedView()");
    updateView(indexDisconnected);
  }

  private void toBeNewVersionView() {
    LogUtils.info("UpgradeActivityNew toBeNewVersionView()");
    updateView(indexLatestVersion);
  }

  private void toFinishedUpgradingView() {
    LogUtils.info("UpgradeActivityNew toFinishedUpgradingView()");
    updateView(indexFinishedUpgrading);
  }

  private void toUpgradingView() {
    LogUtils.info("UpgradeActivityNew toUpgradingView()");
    updateView(indexUpgrading);
  }




  /**
   * The back button and back key both end here. States 4, 1 and 5 leave at once; during a transfer
   * (2) a dialog is shown instead; while waiting for the sync (3) the state goes back to 1 before
   * leaving.
   */
  private void exitFromUpgrade() {
    LogUtils.logError("UpgradeActivityNew","exitFromUpgrade state="+transferState);
    if (transferState == TRANSFER_STATE_COMPLETED ||
        transferState == TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST  ||
        transferState == TRANSFER_STATE_DEVICE_NO_UPGRADE) {
      exitActivity();
    } else if (transferState == TRANSFER_STATE_ONGOING) {
      showExitDialog();
    } else if (transferState == TRANSFER_STATE_WAITING) {
      transferState = TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST;
      exitActivity();
    }
  }

  /**
   * Single exit path: it cancels an unfinished download, releases listeners, cancels the transfer,
   * clears the "is upgrading" flag and finishes. The exiting check makes repeat calls from
   * disconnects, errors and the delayed exit do nothing.
   */
  private void exitActivity() {
    if (exiting) {
      return;
    }
    exiting = true;
    canShowDialog = false;
    // cancel(true) also interrupts the copy thread; the reference is then dropped.
    if (downloadTask != null && !downloadCompleted) {
      if (!downloadTask.isCancelled()) {
        downloadTask.cancel(true);
        downloadTask = null;
      }
    }

    releaseListeners();
    cancelUpgradeTask();

    // Cleared here as well as in onUpgradeFinished, so the flag that startUpgrading sets does not
    // stay true after leaving.
    preferenceStore.putBoolean("is upgrading", false);
    finish();
  }

  /** Leaves the bus and the sync listeners and stops the connection monitor. */
  private void releaseListeners() {
    BusProvider.getBus().unregister(this);
    DeviceSyncManager.getInstance(this).removeListener(this);
    // connectionMonitor is set to null after stopping, so this method must run at most once; both
    // callers check exiting first.
    connectionMonitor.stop();
    connectionMonitor = null;
  }

  private void showExitDialog() {
    DialogFragment dialog = MessageDialogs.create(R.string.ota_exit_message);
    showDialog(dialog, TAG);
  }

  /**
   * commitAllowingStateLoss lets the dialog be added even after the activity state has been saved,
   * where commit() would throw.
   */
  private void showDialog(DialogFragment fragment, String tag) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(fragment, tag);
    fragmentTransaction.commitAllowingStateLoss();
  }

  private void enableDialogs() {
    canShowDialog = true;
  }

  /**
   * Besides the monitor, this creates bleManager, preferenceStore and otaManager and sets the
   * initial state to 1, so it must run before anything that uses them.
   */
  private void initConnectionMonitor() {
    bleManager = GattApp.getInstance();
    preferenceStore = bleManager.getPreferences();
    otaManager = new VersionComparer(bleManager, "01.01");
    transferState = TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST;

    connectionMonitor = new ConnectionMonitor(this, new ConnectionMonitor.ConnectionListener() {
      @Override
      public void onDeviceReady() {
      }

      @Override
      public void onConnectionStateChanged(String deviceAddress, final boolean isConnected) {
        LogUtils.logInfo("UpgradeActivityNew", "ota onConnectStateChanged isConnected = " +
            isConnected + ",transferState = " + transferState);
        // Bluetooth being switched off is checked first, whatever isConnected says. Both branches
        // exit on the UI thread and show the failure toast only if the upgrade had started,
        // meaning state 2, 3 or 5.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LogUtils.logInfo("UpgradeActivityNew", "disEnabled exit ota");

              if(transferState==TRANSFER_STATE_ONGOING||transferState==TRANSFER_STATE_WAITING||transferState==TRANSFER_STATE_DEVICE_NO_UPGRADE){
                Toast.makeText(UpgradeActivityNew.this, R.string.upgrade_fail, Toast.LENGTH_SHORT).show();
              }
              exitActivity();
            }
          });
        }else if (!isConnected) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LogUtils.logInfo("UpgradeActivityNew", "disConnected exit ota");
              if(transferState==TRANSFER_STATE_ONGOING||transferState==TRANSFER_STATE_WAITING||transferState==TRANSFER_STATE_DEVICE_NO_UPGRADE){
                LogUtils.logInfo("UpgradeActivityNew", "disConnected exit no complete ota");
                Toast.makeText(UpgradeActivityNew.this, R.string.upgrade_fail, Toast.LENGTH_SHORT).show();
              }
              exitActivity();
            }
          });
        }
      }
    });
  }

  /**
   * For event type 36866 the transfer is cancelled, a message dialog is shown, and 15000 ms later
   * the dialog is dismissed and the screen exits. Every event reports true.
   */
  @Override
  public boolean onViewEvent(String sender, ViewEvent event) {
    switch (event.getType()) {
      case 36866: {
        final DialogFragment dialog;
        cancelUpgradeTask();
        dialog = MessageDialogFragment.showMessageCancelable(getSupportFragmentManager(),
            getString(R.string.exit_upgrading), false);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            UIHelper.dismissDialogFragment(dialog);
            exitActivity();
          }
        }, 15000);
      }
      break;
    }

    return true;
  }

  /**
   * Does nothing when no transfer is held, so it can be called more than once.
   */
  private void cancelUpgradeTask() {
    if (upgradeTask != null) {
      upgradeTask.cancel();
      upgradeTask = null;
    }
  }

  /**
   * Sync progress is ignored; only transfer progress drives the button.
   */
  @Override
  public void onProgress(final int progress) {
  }

  /**
   * Sync status text goes to the loading dialog through showErrorDialog.
   */
  @Override public void onStatus(final String message) {
    // Only show status dialog
    showErrorDialog(message);
  }

  /**
   * End of the pre-upgrade data sync. Success, or a failure carrying the no-data message,
   * continues to the upgrade: through the device check for XH3S and WD03, and straight to startOta
   * for other models. Any other failure ends the attempt with onUpgradeError and a toast of the
   * message. On the continuing paths the listener is removed so that later syncs do not restart
   * the upgrade.
   */
  @Override
  public void onFinished(boolean success, final String message) {
    if (success) {
      DeviceSyncManager.getInstance(this).removeListener(this);

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Dismiss loading dialog
          onDone();
          // Perform OTA after data sync finished
          if (isXH3SOrWD03()) {
            checkDeviceBeforeUpgrade();
          } else {
            startOta();
          }
        }
      });
    } else {
      // A failure whose message equals the sync_status_none_data string is treated like success.
      if (message.equals(getString(R.string.sync_status_none_data))) {
        DeviceSyncManager.getInstance(this).removeListener(this);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (isXH3SOrWD03()) {
              checkDeviceBeforeUpgrade();
            } else {
              startOta();
            }
          }
        });
      } else {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onDone();
            onUpgradeError();
          }
        });

        showToastMessage(message);
      }
    }
  }

  /**
   * Asks XH3S and WD03 devices, through a ReadStateTransaction with first argument 0 and the whole
   * firmware image, whether an upgrade may begin. Only SUCCESS calls startOta. Low power, busy,
   * failure and any other result show a toast and leave transferState at 3, where the button does
   * nothing unless useExternalFirmware is set and back returns to state 1.
   */
  private void checkDeviceBeforeUpgrade() {
    FileInputStream is = null;
    try {
      if (useExternalFirmware) {
        is = openExternalFirmwareStream();
      } else {
        is = openFileInput(firmwareFileName);
      }
      // The file is read into a buffer sized by available() with one read call and closed before
      // the transaction is queued.
      byte[] data = new byte[is.available()];
      is.read(data);
      is.close();
      // startTransaction
      new ReadStateTransaction(0, data,
          new ReadStateTransaction.ResultListener() {
            @Override public void
            onResult(ReadStateTransaction.ResultCode result) {
              switch (result) {
                case SUCCESS:
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      startOta();
                    }
                  });
                  break;

                case POWER_TOO_LOW:
                  showToastMessage(getString(R.string.device_low_power));
                  break;

                case BUSY:
                  showToastMessage(getString(R.string.device_busy));
                  break;

                case FAIL:
                  showToastMessage(getString(R.string.upgrade_fail));
                  break;
                default:
                  showToastMessage(getString(R.string.upgrade_fail));
                  break;
              }
            }
          }).enqueue();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same file read as checkDeviceBeforeUpgrade, but with first argument 1 and a listener from the
   * caller; upgradeCallback uses it after a successful transfer on XH3S and WD03.
   */
  private void startTransfer(ReadStateTransaction.ResultListener callback) {
    FileInputStream is = null;
    try {
      if (useExternalFirmware) {
        is = openExternalFirmwareStream();
      } else {
        is = openFileInput(firmwareFileName);
      }
      byte[] data = new byte[is.available()];
      is.read(data);
      is.close();
      // startTransaction
      new ReadStateTransaction(1, data, callback).enqueue();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Guards: state 2 means a transfer is already running and state 1 means the attempt was
   * abandoned or timed out, so neither starts one. Other states, normally 3, go on to state 2: the
   * ShortConfigTransaction is queued with upgradeCallback and the stream source, and the button is
   * disabled.
   */
  private void startOta() {
    statusMessage = "UpgradeActivityNew 8. Running startOTA method ";
    LogUtils.info(statusMessage);
    LogDispatcher.logIfEnabled(statusMessage);

    if (transferState == TRANSFER_STATE_ONGOING) {
      LogUtils.logInfo("UpgradeActivityNew", "being busy");
      return;
    } else if (transferState == TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST) {
      LogUtils.logError("UpgradeActivityNew", "has stopped");
      return;
    }

    // Dismisses any loading message left from the sync before the transfer begins.
    onDone();
    transferState = TRANSFER_STATE_ONGOING;
    upgradeTask = new ShortConfigTransaction(upgradeCallback, firmwareStreamProvider);
    upgradeTask.enqueue();

    toUpgradingView();
  }

  /**
   * Dismisses the loading dialog unless the activity is finishing or destroyed.
   */
  protected void onDone() {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    progressDialogHelper.dismiss();
  }

  /**
   * Shows the message in the loading dialog on the UI thread; it is skipped when canShowDialog is
   * cleared or the activity is going away.
   */
  protected void showErrorDialog(final String message) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (!canShowDialog) {
          LogUtils.info("UpgradeActivityNew !mCanShowDialog");
        } else if (isFinishing() || isDestroyed()) {
          return;
        } else {
          progressDialogHelper.showMessage(message);
        }
      }
    });
  }

  /**
   * Applies one view key on the UI thread. Checking and latest-version share the collapsed layout
   * and differ only in the message. Can-upgrade reveals the body with the version and release
   * notes. Upgrading disables the button. Finished fills the progress bar, enables the button
   * again for the exit tap and refreshes the shown version.
   */
  private void updateView(final int indexType) {
    runOnUiThread(new Runnable() { public void run() {
      LogUtils.logError("dev_user","updateView  indexType  :"+indexType);
      switch (indexType) {
        case indexCanUpgrade:
          LogUtils.logDebug("updateView  " , "------>INDEX_CAN_UPGRADE_VIEW");
          messageView.setText(getStringSafe(R.string.found_new_version));
          // Refreshes the comparer before showNewVersionView reads the new version.
          otaManager.update(GattApp.getInstance(), otaManager.getCurrentVersion());
          showNewVersionView();
          //升级日志
          showReleaseNotes();
          break;
        case indexUpgrading:
          upgradeButton.setEnabled(false);
          break;
        case indexFinishedUpgrading:
          LogUtils.logDebug("updateView  " , "INDEX_FINISHED_UPGRADING------>checkVersion() ");
          upgradeButton.setProgress(100);
          upgradeButton.setEnabled(true);
          // Refreshes the comparer with the new version before showCurrentVersion reads it.
          otaManager.update(GattApp.getInstance(), otaManager.getNewVersion());
          showCurrentVersion();
          break;
        case indexChecking:
          messageView.setText(getStringSafe(R.string.checking_version));
          showCheckingView();
          break;
        case indexLatestVersion:
          messageView.setText(getStringSafe(R.string.is_latest_version));
          showCheckingView();
          break;
        case indexError:
          messageView.setText(R.string.error_3009);
          break;
      }
    } });
  }

  /**
   * Returns an empty string instead of throwing when the lookup fails, so callers can set text
   * without a try block.
   */
  protected final String getStringSafe(int resId) {
    String str = "";
    try {
      str = getString(resId);
    } catch (Throwable e) {
    }
    return str;
  }

  /**
   * Makes the upgrade offer visible, resets the button to enabled at 0 progress and puts the state
   * back to 1, so the next tap starts a download or an upgrade. It touches views directly and so
   * must run on the UI thread, as both of its callers do.
   */
  private void showNewVersionView() {
    bodyView.setVisibility(View.VISIBLE);
    messageView.setVisibility(View.GONE);
    messageView.setText(getStringSafe(R.string.found_new_version));
    firmwareVersionView.setContent(getStringSafe(R.string.found_new_version) + ": " +
            otaManager.getNewVersion().toUpperCase());
    upgradeButton.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
    upgradeButton.setEnabled(true);
    upgradeButton.setProgress(0);
    transferState = TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST;
  }

  /**
   * Posts its own UI-thread runnable, although its callers in updateView already run on that
   * thread.
   */
  private void showCheckingView() {
    runOnUiThread(new Runnable() {
      public void run() {
        bodyView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
      }
    });
  }

  private void showReleaseNotes() {
    String notes = otaManager.getReleaseNotes();
    contentView.setText(notes);
  }

  /**
   * Common start for button taps and for a finished download.
   */
  private void tryOta() {
    LogUtils.debug("UpgradeActivityNew 执行tryOta");
    onDone();
    startUpgrading();
  }

  /**
   * State 3 marks the wait for the sync; the transfer itself starts in onFinished once
   * DeviceSyncManager reports back.
   */
  private void startUpgrading() {
    transferState = TRANSFER_STATE_WAITING;
    preferenceStore.putBoolean("is upgrading", true);
    DeviceSyncManager syncManager = DeviceSyncManager.getInstance(this);
    syncManager.addListener(this);
    syncManager.syncData(new Date(), false);
  }

  /**
   * Marks success: it syncs the time zone, sets state 4 and the finished view, and clears the "is
   * upgrading" flag. It then sets discovery pending on the GATT proxy and stores the current date.
   * Last it records flags for after reconnecting: a reset when needResetAfterUpgrade says so, and
   * the calories flag in every case.
   */
  private void onUpgradeFinished() {
    LogUtils.logDeveloper("UpgradeActivityNew OTA 升级完成 ------>");
    SettingsUtils.syncTimeZone((LenovoApplication) getApplication());
    transferState = TRANSFER_STATE_COMPLETED;
    toFinishedUpgradingView();

    preferenceStore.putBoolean("is upgrading", false);

    GattClientProxy.getInstance().setDiscoveryPending(true);

    // Write last firmer update date into preferences
    preferenceStore.putString("FIRMER_UPDATE_DATE", DateTimeUtils.getCurrentDate());

    // Check whether the device must be reset after upgrading
    boolean isResetSucceed = needResetAfterUpgrade();
    logMessage("UpgradeActivityNew OTA finish and Reset ? = " + isResetSucceed);
    if (isResetSucceed) {
      // need reset device after connected
      preferenceStore.putBoolean("KEY_RESET_DEVICE_WHEN_CONNECTED", true);
    }

    // need set total data after connected
    preferenceStore.putBoolean("need set calories", true);
    // Read back only for the log line.
    boolean burFlag = preferenceStore.getBoolean("need set calories", false);
    logMessage("UpgradeActivityNew OTA finish and setup total data ? = " + burFlag);

  }


  /**
   * State 5 makes a later call return while an earlier one has left the state at 5. If the link
   * and the adapter are both still up, the state goes back to 1 and the upgrade offer is shown
   * again for a retry; otherwise the device is disconnected and the screen exits.
   */
  private void onUpgradeError() {
    LogUtils.logError("UpgradeActivityNew", "---------->onError");
    // If current in progress dialog, not show again
    if (transferState == TRANSFER_STATE_DEVICE_NO_UPGRADE) {
      return;
    }
    transferState = TRANSFER_STATE_DEVICE_NO_UPGRADE;
    if (bleManager.getClientManager().isConnected()
        && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      resetTransferState();
      toCanUpgradeView();
    } else {
      GattClientProxy.getInstance().disconnect();
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          exitActivity();
        }
      });
    }
  }

  private void resetTransferState() {
    transferState = TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST;
  }

  /**
   * The button is changed only on the UI thread, so progress from the transfer callbacks is posted
   * there.
   */
  private void updateProgress(final int progress) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        upgradeButton.setProgress(progress);
      }
    });
  }

  /**
   * Decides whether the device should be reset after the upgrade by comparing the firmware version
   * from device info with the minimum stored under KEY_OTA_FINISH_RUN_RESET_MINIMUM_VERSION. It
   * returns false when no minimum is stored or the current version is empty.
   */
  private boolean needResetAfterUpgrade() {
    boolean result = false;
    // Read from sharedPreferences
    String resetMinimumVersion =
        preferenceStore.getString("KEY_OTA_FINISH_RUN_RESET_MINIMUM_VERSION", "");
    LogUtils.info("UpgradeActivityNew resetMinimumVersion = " + resetMinimumVersion);

    if (!TextUtils.isEmpty(resetMinimumVersion)) {
      // Format firmware version, remove "v" which from net and device
      resetMinimumVersion =
          resetMinimumVersion.toUpperCase().replace("<", "").replace("V", "").trim();

      // Get current device firmware version
      String currentVersion =
          GattApp.getInstance().getClientManager().getDeviceInfoGetter().getFirmwareVersion();
      currentVersion = currentVersion.toUpperCase().replace("V", "").trim();

      // Both strings are upper-cased with "V" removed, and the minimum also loses "<".
      // String.compareTo compares character by character: "<V1.10" becomes "1.10" and "v1.09"
      // becomes "1.09", which sorts below it, so the result is true; "1.9" against "1.10" sorts
      // above because '9' follows '1', so the result is false.
      if (!TextUtils.isEmpty(currentVersion)) {
        // Compare current device version with resetMinimumVersion
        int versionCompare = currentVersion.compareTo(resetMinimumVersion);

        LogUtils.info(
                "UpgradeActivityNew 网络返回结果 = " + resetMinimumVersion +
                        ", 当前固件版本 = " + currentVersion +
                        ", 对比结果 = " + versionCompare);

        // If smaller than 0, need run reset command
        if (versionCompare < 0) {
          result = true;
        }
      }
    }

    return result;
  }

  @Override
  public void onBackPressed() {
    exitFromUpgrade();
  }

  private void logMessage(String msg) {
    LogDispatcher.logIfEnabled(msg);
    LogUtils.info(msg);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Maps the device name to a model key and then to a DeviceModel; only XH3S and WD03 get the
   * extra device-state checks.
   */
  private boolean isXH3SOrWD03() {
    String deviceName = DeviceService.getInstance().getDeviceName();
    String deviceModelKey = DeviceModelUtil.toModelKeyByName(deviceName);
    // Get device model
    DeviceModel deviceModel = DeviceModel.fromBleName(deviceModelKey);
    return deviceModel == DeviceModel.XH3S || deviceModel == DeviceModel.WD03;
  }

  /**
   * Firmware file "app_rel.bin" at the root of external storage, used when useExternalFirmware is
   * set; returns null if the file cannot be opened.
   */
  private FileInputStream openExternalFirmwareStream() {
    FileInputStream is = null;
    try {
      is = new FileInputStream(Environment.getExternalStorageDirectory()+ "/" + "app_rel.bin");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return is;
  }

  /**
   * Copies the firmware from bleManager's firmware source into app-private storage on a background
   * thread, then starts the upgrade on the main thread. The result is whether firmwareFileName was
   * set, which happens only after the whole copy loop has finished.
   */
  private class FirmwareDownloadTask extends AsyncTask<Void, Void, Boolean> {
    protected Boolean doInBackground(Void... params) {
      statusMessage = "UpgradeActivityNew 2. doInBackground mFimwareFile = " + (firmwareFileName ==
          null);
      LogDispatcher.logIfEnabled(statusMessage);
      LogUtils.info(statusMessage);
      copyFirmwareFile();

      return firmwareFileName != null;
    }

    /**
     * Success goes to tryOta, as a button tap would once the file exists; failure shows a toast
     * and dismisses the downloading message.
     */
    protected void onPostExecute(Boolean isSuccess) {
      statusMessage = "UpgradeActivityNew 7. onPostExecute isSuccess = " + isSuccess;
      LogDispatcher.logIfEnabled(statusMessage);
      LogUtils.info(statusMessage);

      if (isSuccess) {
        tryOta();
      } else {
        showToast(R.string.download_firmware_fail);
        onDone();
      }
    }

    protected void onPreExecute() {
      statusMessage = "UpgradeActivityNew 1. onPreExecute";
      LogDispatcher.logIfEnabled(statusMessage);
      LogUtils.info(statusMessage);
      // Cleared first so that a failed copy reports false instead of reusing an earlier name.
      firmwareFileName = null;
      showErrorDialog(getString(R.string.downloading_firmware));
    }

    private void copyFirmwareFile() {
      statusMessage = "UpgradeActivityNew 3. copyFirmwareFile";
      LogDispatcher.logIfEnabled(statusMessage);
      LogUtils.info(statusMessage);

      InputStream in = null;
      OutputStream out = null;
      try {
        in = bleManager.getFirmwareSource().openStream();
        // MODE_PRIVATE replaces any earlier "myFirm.bin".
        out = openFileOutput("myFirm.bin", MODE_PRIVATE);

        byte buf[] = new byte[4096];
        int len;

        // read returns -1 at the end of the stream; a zero return also ends the loop.
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }

        firmwareFileName = "myFirm.bin";
      } catch (DataParseException | IOException ex) {
        // A parse or I/O error leaves firmwareFileName null, so doInBackground reports failure.
        LogUtils.logThrowable(ex);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ex) {
            LogUtils.logThrowable(ex);
          }
        }

        if (out != null) {
          try {
            out.close();
          } catch (IOException ex) {
            LogUtils.logThrowable(ex);
          }
        }
      }
    }
  }

  /**
   * State of the hidden five-tap gesture set up in initViews.
   */
  private int clickCount = 0;
  private long lastClickTime = 0;
  /**
   * When true, the upgrade reads "app_rel.bin" from external storage, and the button skips the
   * download and the state check.
   */
  private boolean useExternalFirmware = false;

  /**
   * Transfer states. 1 serves both as idle and as upgrade offered; the button acts only in states
   * 1 and 4.
   */
  private static final int TRANSFER_STATE_WAITING = 3;
  private static final int TRANSFER_STATE_ONGOING = 2;
  private static final int TRANSFER_STATE_COMPLETED = 4;
  private static final int TRANSFER_STATE_DEVICE_NO_UPGRADE = 5;
  private static final int TRANSFER_STATE_SOMETHING_NEW_VERSION_EXIST = 1;
  private static final String TAG = "UpgradeActivityNew";

  /**
   * Key for IntentBroadcaster; the listener is registered in onCreate and removed in onDestroy.
   */
  private String firmwareEventKey = "new_firmware";
  /**
   * On the firmware event the upgrade decision in chooseView runs again on the UI thread.
   */
  private EventListener firmwareEventListener = new EventListener() {
    @Override
    public void onEvent(String event, Object... args) {
      if (firmwareEventKey.equals(event)) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            chooseView();
            LogUtils.logError("UpgradeActivityNew","开始比较版本固件");
          }
        });
      }
    }
  };
}
