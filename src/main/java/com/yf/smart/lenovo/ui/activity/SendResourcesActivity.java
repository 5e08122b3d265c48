/*
 * Lets the user push resource and font files from the server to the connected Bluetooth device,
 * one send type at a time. A button click or the "auto" extra calls startSend, which may first ask
 * the device for its state. It then fetches the file's metadata from the server, downloads the
 * file into the cache directory, checks its MD5 and hands it to one of four GATT send transactions
 * chosen by sendType. The shared sendType field routes progress, success and failure callbacks to
 * the matching button, while the sending and downloading flags block a second send and decide
 * whether leaving needs confirmation. On start, resumeByState decides which buttons to show from a
 * stored preference, device reads or server version checks, and a connection monitor finishes the
 * activity when Bluetooth is switched off or the link drops.
 */
package com.yf.smart.lenovo.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.client.transaction2.ByteValueTransaction;
import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction.command.GbkSendTransaction;
import com.yf.gattlib.client.transaction2.HalfHourQueryTransaction;
import com.yf.gattlib.client.transaction.command.ResourceSendTransaction;
import com.yf.gattlib.client.transaction2.SingleByteReadTransaction;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;
import com.yf.gattlib.client.transaction.command.UnicodeSendTransaction;
import com.yf.gattlib.client.transaction.command.ZkSendTransaction;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.exception.GattlibException;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.util.ProductLookup;
import com.yf.gattlib.view.ViewEvent;
import com.yf.gattlib.view.ViewEventListener;
import com.yf.lib.bus.BusProvider;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.DownloadResourceResult;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.dialog.MessageDialogFragment;
import com.yf.smart.lenovo.ui.dialog.MessageDialogs;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.Md5Util;
import com.yf.smart.lenovo.util.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 发送资源
 */
public class SendResourcesActivity extends BaseActivity implements View.OnClickListener, ViewEventListener {

    /**
     * Caps the attempts made through retryQuery: retryCount goes 1, 2 and then 3, and at 3 it
     * stops, so one queryFontState call plus two retries gives at most three device reads.
     */
    private static int maxRetryCount = 3;

    /**
     * Each button stands for send types and shows that send's percentage: btnRes takes types 3, 4,
     * 5, 8 and 9, btnFont type 1, btnGbk type 2, btnZk type 6 and btnUnicode type 7, as the
     * switches in onSendSuccess and updateSendProgress map them.
     */
    private SubmitProcessButton btnRes;
    private SubmitProcessButton btnGbk;
    private SubmitProcessButton btnFont;
    private SubmitProcessButton btnZk;
    private SubmitProcessButton btnUnicode;

    /**
     * Shared GATT preferences; the "resouce_ok" entry is read in initData and set to 0 after a
     * successful resource send.
     */
    private GattPreferences preferences;
    private ConnectionMonitor connectionManager;

    /**
     * Each running transaction is kept here only so that resetState can abort it and drop the
     * reference. Only one of the four is created per send.
     */
    private Transaction resourceSender = null;
    private Transaction gbkSender = null;
    private Transaction zkSender = null;
    private Transaction unicodeSender = null;

    /**
     * The downloaded, MD5-checked file. openResourceStream opens it again each time a transaction
     * asks for a stream, and it returns null once resetState has cleared this field.
     */
    private File resourceFile = null;

    /**
     * Handle of the running HTTP download, kept so that cancelDownload can stop it.
     */
    private HttpHandler<File> downloadHandler = null;

    /**
     * Send type in progress, with 0 meaning none. startSend sets it, and it is read asynchronously
     * by the download callbacks, startSending, the result and progress handlers and
     * saveResourceState, so clearing it too early misroutes those callbacks.
     */
    private int sendType = 0;
    /**
     * The download callbacks check this flag so that a download cancelled through cancelDownload
     * does not start a send when its result arrives late.
     */
    private boolean downloading = false;
    /**
     * Blocks re-entry into startSending, and makes back and the title-bar back button ask for
     * confirmation instead of finishing at once.
     */
    private boolean sending = false;

    /**
     * Per-button "finished" flags: once a flag is set, the next click on that button finishes the
     * activity instead of sending again. onSendFailed and resetState clear all of them.
     */
    private boolean resourceSent = false;
    private boolean fontSent = false;
    private boolean gbkSent = false;
    private boolean zkSent = false;
    private boolean unicodeSent = false;

    /**
     * MD5 reported by the server for the current send type; verifyResourceFile compares the
     * downloaded file against it.
     */
    private String expectedMd5 = "";
    /**
     * Server version of the file being sent. saveResourceState stores it per type and user, and
     * queryResourceVersion later compares new server versions against that stored number.
     */
    private int fontVersion = -1;
    /**
     * Dismissing progressDialog, including by the user, cancels the download. checkingDialog
     * covers the startup checks.
     */
    private DialogHelper.LoadingDialog progressDialog;
    private DialogHelper.LoadingDialog checkingDialog;

    /**
     * Starts from the "resouce_ok" preference and is overwritten by queryFontState. A value of 1
     * is what makes resumeByState reveal the resource button for several models.
     */
    private int resouceState;
    /**
     * Model resolved from the device's firmware version string. It drives every per-model switch
     * below.
     */
    private ProductLookup.ProductModel deviceType;
    private int retryCount = 0;
    private DeviceService userInfo;
    /**
     * Requested together with request code 1 when checkPermissions finds the write permission
     * missing.
     */
    static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

    /**
     * Order matters here: onDone must bind the buttons before initData and before startAutoSend
     * makes btnRes visible. The launching intent must carry extras, and getBoolean returns false
     * when the "auto" key is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //让屏幕保持常亮的状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ActionBar去掉
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, which is why the no-title request
        // comes just above this call.
        setContentView(R.layout.activity_send_resources);
        onDone();
        initData();
        checkPermissions();
        //自动发送
        if (getIntent().getExtras().getBoolean("auto")) {
            startAutoSend();
        } else {
            resumeByState();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the five send buttons and starts them hidden, enabled and at progress 0. Only
     * resumeByState, startAutoSend and showFontButtons make them visible later.
     */
    private void onDone() {
        btnRes = (SubmitProcessButton) findViewById(R.id.res_btn_res);
        btnGbk = (SubmitProcessButton) findViewById(R.id.res_btn_gbk);
        btnFont = (SubmitProcessButton) findViewById(R.id.res_btn_font);
        btnZk = (SubmitProcessButton) findViewById(R.id.res_btn_zk);
        btnUnicode = (SubmitProcessButton) findViewById(R.id.res_btn_unicode);
        btnRes.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
        btnRes.setEnabled(true);
        btnRes.setProgress(0);
        btnRes.setVisibility(View.GONE);
        btnRes.setOnClickListener(this);

        btnGbk.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
        btnGbk.setEnabled(true);
        btnGbk.setProgress(0);
        btnGbk.setVisibility(View.GONE);
        btnGbk.setOnClickListener(this);

        btnFont.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
        btnFont.setEnabled(true);
        btnFont.setProgress(0);
        btnFont.setVisibility(View.GONE);
        btnFont.setOnClickListener(this);

        btnZk.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
        btnZk.setEnabled(true);
        btnZk.setProgress(0);
        btnZk.setVisibility(View.GONE);
        btnZk.setOnClickListener(this);

        btnUnicode.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
        btnUnicode.setEnabled(true);
        btnUnicode.setProgress(0);
        btnUnicode.setVisibility(View.GONE);
        btnUnicode.setOnClickListener(this);

        ((Button) findViewById(R.id.at_btn_left)).setOnClickListener(this);

        // Dismissing this dialog, whether by the user or by dismissProgress, goes through
        // cancelDownload. A user who closes the "downloading" message therefore stops the HTTP
        // transfer.
        progressDialog = new DialogHelper.LoadingDialog(this);
        progressDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelDownload();
                    }
                });
        // Not cancelable, so only dismissCheckingDialog can close it. Each startup check path ends
        // in that call.
        checkingDialog = new DialogHelper.LoadingDialog(this);
        checkingDialog.setCancelable(false);

    }

    /**
     * Loads the model and stored state, resets every flag and sendType to idle, and installs a
     * connection monitor that ends the activity when the link is lost.
     */
    private void initData() {
        deviceType = ProductLookup.fromCode(getConnectedDeviceId());
        preferences = GattApp.getInstance().getPreferences();
        // onSendSuccess writes 0 here after a resource send, so on the next launch resumeByState
        // no longer shows the resource button for models that depend on this value.
        resouceState = preferences.getInt("resouce_ok", 0);
        LogUtils.logInfo("SendResourcesActivity", "resouce state = " + resouceState);
        userInfo = DeviceService.getInstance();

        resourceSent = false;
        fontSent = false;
        gbkSent = false;
        zkSent = false;
        unicodeSent = false;
        downloading = false;
        sending = false;
        sendType = 0;
        // The listener's UI work is posted through runOnUiThread. Either a disabled adapter or a
        // lost connection cleans up and finishes, with a failure toast only if a send was running.
        connectionManager = new ConnectionMonitor(this,
                new ConnectionMonitor.ConnectionListener() {
                    @Override
                    public void onConnectionStateChanged(String deviceMac, boolean isConnected) {
                        LogUtils.logInfo("SendResourcesActivity", "resources onConnectStateChanged isConnected = " + isConnected);
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // The adapter check comes first, so switching Bluetooth off exits whatever
                        // isConnected reports.
                        if (!bluetoothAdapter.isEnabled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logInfo("SendResourcesActivity","disEnabled exit resources");
                                    if(sending==true){
                                        showToastForDuration(getString(R.string.res_send_failed),2000);
                                    }
                                    cleanupAndFinish();
                                }
                            });
                        } else if (!isConnected) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logInfo("SendResourcesActivity","disConnected exit resources");
                                    if(sending==true){
                                        showToastForDuration(getString(R.string.res_send_failed),2000);
                                    }
                                    cleanupAndFinish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onDeviceReady() {
                    }
                });
        TextView view = (TextView) findViewById(R.id.at_tv_title);
        view.setText(getResources().getString(R.string.send_text_resources));
    }

    /**
     * Only event type 36866 is handled, and only while a send is running. It aborts every
     * transaction through resetState, shows a message dialog, then dismisses it and finishes the
     * activity 15 s later. Every event is reported as consumed by returning true.
     */
    @Override
    public boolean onViewEvent(String tag, ViewEvent event) {
        switch (event.getType()) {
            case 36866:
                if (sending) {
                    resetState();
                    final DialogFragment fragment = MessageDialogFragment.showMessageCancelable(getSupportFragmentManager(), getString(R.string.res_exit_send), false);

                    // The 15000 ms delay keeps the message on screen before cleanupAndFinish runs.
                    // sending is already false at that point because resetState ran first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.dismissDialogFragment(fragment);
                            cleanupAndFinish();
                        }
                    }, 15000L);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * While a send is running, back shows a confirmation dialog instead of leaving. Otherwise it
     * does full cleanup and finishes.
     */
    @Override
    public void onBackPressed() {
        if (sending == true) {
            showExitConfirm();
        } else {
            cleanupAndFinish();
        }
    }

    /**
     * A button whose sent flag is set finishes the activity instead of resending. The resource
     * button picks its send type from the model, mirroring startAutoSend: for example, the model
     * matched in the first case sends type 4, and any unlisted model sends type 3.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.res_btn_res:
                if (resourceSent) {
                    cleanupAndFinish();
                } else {
                    switch (deviceType) {
                        case Kivalo_XH3:
                            startSend(4);
                            break;
                        case Lenovo_XH3S:
                            startSend(5);
                            break;
                        case Lenovo_G10:
                            startSend(8);
                            break;
                        case Lenovo_WD03:
                            startSend(9);
                            break;
                        default:
                            startSend(3);
                            break;
                    }


                }
                break;
            case R.id.res_btn_gbk:
                if (gbkSent) {
                    cleanupAndFinish();
                } else {
                    startSend(2);
                }
                break;
            case R.id.res_btn_font:
                if (fontSent) {
                    cleanupAndFinish();
                } else {
                    startSend(1);
                }
                break;
            case R.id.res_btn_zk:
                if (zkSent) {
                    cleanupAndFinish();
                } else {
                    startSend(6);
                }
                break;
            case R.id.res_btn_unicode:
                if (unicodeSent) {
                    cleanupAndFinish();
                } else {
                    startSend(7);
                }
                break;
            case R.id.at_btn_left:
                if (sending) {
                    showExitConfirm();
                } else {
                    cleanupAndFinish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * sendType is stored before anything else because every asynchronous step after this reads it.
     * Only models for which needsUpdateSpecial returns true get the device state check before the
     * download.
     */
    private void startSend(int type) {
        sendType = type;
        if (needsUpdateSpecial()) {
            runStateCheck();
        } else {
            downloadResource();
        }
    }

    // Asks the device for its current state before downloading
    private void runStateCheck() {
        // An error from the query is treated as state 0, so a failed query does not block the
        // download.
        new HalfHourQueryTransaction(new HalfHourQueryTransaction.HalfHourListener() {
            @Override
            public void onSuccess(int current, int state) {
                handleCheckResult(state);
            }

            @Override
            public void onError() {
                handleCheckResult(0);
            }
        }).enqueue();
    }

    /**
     * Runs on the UI thread. State 0 goes on to download. States 3 to 7 show the toast from the
     * matching string resource and clear sendType, so no send is left pending. Any other value,
     * for example 1, does nothing: no download starts and sendType keeps its value.
     */
    private void handleCheckResult(final int state) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        downloadResource();
                        break;
                    case 3:
                        showToastMessage(getString(R.string.update_resource_failed_with_running));
                        sendType = 0;
                        break;
                    case 4:
                        showToastMessage(getString(R.string.update_resource_failed_with_riding));
                        sendType = 0;
                        break;
                    case 5:
                        showToastMessage(getString(R.string.update_resource_failed_with_swimming));
                        sendType = 0;
                        break;
                    case 6:
                        showToastMessage(getString(R.string.update_resource_failed_with_running));
                        sendType = 0;
                        break;
                    case 7:
                        showToastMessage(getString(R.string.device_low_power));
                        sendType = 0;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Without a network it only shows a toast. Otherwise it asks the server for the file of the
     * current sendType using the session token. The two token error codes post
     * InvalidAccessTokenEvent on the bus, success starts the download, and any other code shows an
     * error toast. A transport failure only logs and clears sendType.
     */
    private void downloadResource() {
        if (!NetErrorMessages.isNetworkAvailable(this)) {
            showToastMessage(getString(R.string.net_unuse));
            return;
        }
        String token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().downloadResource(this, token, sendType, new Callback<DownloadResourceResult>() {
            @Override
            public void onResult(DownloadResourceResult downloadSoftResult) {
                LogUtils.logInfo("SendResourcesActivity", "result  :" + downloadSoftResult.getMessage() + "  getCode :" + downloadSoftResult.getCode() + "\ngetResult :" + downloadSoftResult.getResult());
                if (downloadSoftResult.getCode().equals(ResponseCode.ERROR0003.getCode()) || downloadSoftResult.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                    sendType = 0;
                    BusProvider.getBus().post(new InvalidAccessTokenEvent());
                } else if (downloadSoftResult.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    // Both values must be set before startDownload, because verifyResourceFile
                    // reads expectedMd5 and saveResourceState reads fontVersion once the transfer
                    // ends.
                    expectedMd5 = downloadSoftResult.getResult().getMd5();
                    fontVersion = downloadSoftResult.getResult().getFontVersion();
                    startDownload(downloadSoftResult.getResult().getFullUrl());
                } else {
                    sendType = 0;
                    showErrorMessage(getString(R.string.download_resource_fail));
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("SendResourcesActivity", "error = " + error);
                sendType = 0;
            }
        }, DownloadResourceResult.class);
    }

    /**
     * Downloads to one fixed file name in the cache directory, so each download replaces the last
     * one. downloading is set before the request so that cancelDownload can stop it, and the
     * progress dialog is dismissed on success, failure and cancel.
     */
    private void startDownload(String resUrl) {
        LogUtils.logInfo("SendResourcesActivity", "download = " + resUrl);
        downloading = true;
        showProgressText(getString(R.string.downloading_resource));

        final HttpUtils httpUtils = new HttpUtils();
        downloadHandler = httpUtils.download(resUrl, new File(getCacheDir(),
                "xx.bin").getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.logInfo("SendResourcesActivity", "Resource download onSuccess");
                // If cancelDownload has already cleared the flag, the result is dropped and no
                // send starts.
                if (downloading) {
                    resourceFile = responseInfo.result;
                    if (verifyResourceFile(resourceFile)) {
                        startSending();
                    } else {
                        LogUtils.logInfo("SendResourcesActivity", "Resource download check error");
                        sendType = 0;
                        showToast(R.string.download_resource_fail);
                    }
                    // The flag is cleared only after startSending has been called, so a dismiss of
                    // the progress dialog just after this point no longer tries to cancel.
                    downloading = false;
                }
                dismissProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.logInfo("SendResourcesActivity", "Resource download onFailure = " + error.getExceptionCode() + "-" + msg);
                sendType = 0;
                dismissProgress();
                showToast(R.string.download_resource_fail);
            }

            // Only logs. The progress dialog shows fixed text, not a percentage.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.logInfo("SendResourcesActivity", "Resource download total=" + total + ",current=" + current + ",isUploading=" + isUploading);
            }

            // A user cancelling through the progress dialog also reaches this path and sees the
            // failure toast.
            @Override
            public void onCancelled() {
                LogUtils.logInfo("SendResourcesActivity", "Resource download onCancelled");
                sendType = 0;
                dismissProgress();
                showToast(R.string.download_resource_fail);
            }
        });
    }

    /**
     * The sending guard stops a second start. All buttons are disabled so that no other type can
     * begin mid-transfer. Types 2, 6 and 7 have their own transactions, and every other type (1,
     * 3, 4, 5, 8, 9) goes through ResourceSendTransaction.
     */
    private void startSending() {
        if (sending) {
            return;
        }
        sending = true;
        btnRes.setEnabled(false);
        btnGbk.setEnabled(false);
        btnFont.setEnabled(false);
        btnZk.setEnabled(false);
        btnUnicode.setEnabled(false);
        switch (sendType) {
            case 2:
                startGbkSend();
                break;
            case 6:
                startZkSend();
                break;
            case 7:
                startUnicodeSend();
                break;
            default:
                startGenericSend();
                break;
        }
    }

    /**
     * A result leads to onSendSuccess or onSendFailed. A timeout takes the same path as a failure
     * through onSendCancelled, and percentages go to updateSendProgress, which picks the button by
     * sendType. The stream source reopens resourceFile each time the transaction asks.
     */
    private void startGenericSend() {
        resourceSender = new ResourceSendTransaction(
                new DataSetSendTransaction.SendListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            onSendSuccess();
                        } else {
                            onSendFailed();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onSendCancelled();
                    }

                    @Override
                    public void onProgress(int percent) {
                        updateSendProgress(percent);
                    }
                },
                new StreamedDataCommand.StreamSource() {
                    @Override
                    public InputStream openStream() {
                        return openResourceStream();
                    }
                }
        ).enqueue();
    }

    /**
     * Same callback wiring as startGenericSend. The transaction is stored in gbkSender so that
     * resetState can abort it.
     */
    private void startGbkSend() {
        gbkSender = new GbkSendTransaction(
                new DataSetSendTransaction.SendListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            onSendSuccess();
                        } else {
                            onSendFailed();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onSendCancelled();
                    }

                    @Override
                    public void onProgress(int percent) {
                        updateSendProgress(percent);
                    }
                },
                new StreamedDataCommand.StreamSource() {
                    @Override
                    public InputStream openStream() {
                        return openResourceStream();
                    }
                }
        ).enqueue();
    }

    /**
     * Same wiring as startGenericSend, stored in zkSender for abort.
     */
    private void startZkSend() {
        zkSender = new ZkSendTransaction(
                new DataSetSendTransaction.SendListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            onSendSuccess();
                        } else {
                            onSendFailed();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onSendCancelled();
                    }

                    @Override
                    public void onProgress(int percent) {
                        updateSendProgress(percent);
                    }
                },
                new StreamedDataCommand.StreamSource() {
                    @Override
                    public InputStream openStream() {
                        return openResourceStream();
                    }
                }
        ).enqueue();
    }

    /**
     * Same wiring as startGenericSend, stored in unicodeSender for abort.
     */
    private void startUnicodeSend() {
        unicodeSender = new UnicodeSendTransaction(
                new DataSetSendTransaction.SendListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            onSendSuccess();
                        } else {
                            onSendFailed();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onSendCancelled();
                    }

                    @Override
                    public void onProgress(int percent) {
                        updateSendProgress(percent);
                    }
                },
                new StreamedDataCommand.StreamSource() {
                    @Override
                    public InputStream openStream() {
                        return openResourceStream();
                    }
                }
        ).enqueue();
    }

    /**
     * Returns a new stream over the downloaded file on each call, or null when resetState has
     * cleared the file or the file cannot be opened. This method does not close the stream it
     * returns.
     */
    private InputStream openResourceStream() {
        InputStream fileStream = null;
        try {
            fileStream = resourceFile != null ? new FileInputStream(resourceFile) : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileStream;
    }

    /**
     * Posted to the UI thread because the transaction reports from its own callback. It marks the
     * matching button finished and sets its flag, so the next click on it closes the activity.
     * Resource types also set "resouce_ok" to 0. All buttons are then enabled again.
     */
    private void onSendSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sending = false;
                switch (sendType) {
                    case 1:
                        btnFont.setProgress(0);
                        btnFont.setText(getString(R.string.res_sending_finish));
                        fontSent = true;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                        btnRes.setProgress(0);
                        btnRes.setText(getString(R.string.res_sending_finish));
                        resourceSent = true;
                        preferences.putInt("resouce_ok", 0);
                        break;
                    case 2:
                        btnGbk.setProgress(0);
                        btnGbk.setText(getString(R.string.res_sending_finish));
                        gbkSent = true;
                        break;
                    case 6:
                        btnZk.setProgress(0);
                        btnZk.setText(getString(R.string.res_sending_finish));
                        zkSent = true;
                        break;
                    case 7:
                        btnUnicode.setProgress(0);
                        btnUnicode.setText(getString(R.string.res_sending_finish));
                        unicodeSent = true;
                        break;
                    default:
                        break;
                }
                // This must run before sendType is reset, because the stored key is built from it.
                // With sendType 2, user id 42 and fontVersion 5, it stores 5 under
                // "resource_2_42".
                saveResourceState();
                btnFont.setEnabled(true);
                btnRes.setEnabled(true);
                btnGbk.setEnabled(true);
                btnZk.setEnabled(true);
                btnUnicode.setEnabled(true);
                sendType = 0;
            }
        });
    }

    /**
     * Clears every sent flag, not only the one for the failed type. It resets just the matching
     * button's background and progress, then enables all buttons and clears sendType so that a new
     * click can start over.
     */
    private void onSendFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sending = false;
                resourceSent = false;
                fontSent = false;
                gbkSent = false;
                zkSent = false;
                unicodeSent = false;
                switch (sendType) {
                    case 1:
                        btnFont.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
                        btnFont.setProgress(0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                        btnRes.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
                        btnRes.setProgress(0);
                        break;
                    case 2:
                        btnGbk.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
                        btnGbk.setProgress(0);
                        break;
                    case 6:
                        btnZk.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
                        btnZk.setProgress(0);
                        break;
                    case 7:
                        btnUnicode.setBackgroundResource(R.drawable.ota_upgrade_btn_bg);
                        btnUnicode.setProgress(0);
                        break;
                    default:
                        break;
                }
                btnFont.setEnabled(true);
                btnRes.setEnabled(true);
                btnGbk.setEnabled(true);
                btnZk.setEnabled(true);
                btnUnicode.setEnabled(true);
                sendType = 0;
            }
        });
    }

    /**
     * A timeout is handled exactly like a failed result.
     */
    private void onSendCancelled() {
        onSendFailed();
    }

    /**
     * Routes the percentage to the button of the current sendType. Updates that arrive after
     * sendType is back to 0 fall into the default case and are dropped.
     */
    private void updateSendProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (sendType) {
                    case 1:
                        btnFont.setProgress(percent);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                        btnRes.setProgress(percent);
                        break;
                    case 2:
                        btnGbk.setProgress(percent);
                        break;
                    case 6:
                        btnZk.setProgress(percent);
                        break;
                    case 7:
                        btnUnicode.setProgress(percent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the exit confirmation as a dialog fragment. This method does not finish the activity
     * itself.
     */
    private void showExitConfirm() {
        DialogFragment dialog = MessageDialogs.newInstance(R.string.res_exit_send_message);
        showFragment(dialog, "SendResourcesActivity");
    }

    private void showFragment(DialogFragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragment, tag);
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, at the cost of the dialog not being restored with that state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Releases the connection monitor and nulls it so a repeated call skips the release. It then
     * aborts the transactions, stops any download and closes the progress dialog before finishing.
     */
    private void cleanupAndFinish() {
        if (connectionManager != null) {
            connectionManager.release();
        }
        connectionManager = null;
        resetState();
        cancelDownload();
        dismissProgress();
        finish();
    }

    /**
     * Cancels only while a download is running. The flag is cleared in every case so that a late
     * onSuccess is ignored.
     */
    private void cancelDownload() {
        if (downloading && downloadHandler != null) {
            downloadHandler.cancel();
            downloadHandler = null;
        }
        downloading = false;
    }

    /**
     * Returns the activity to idle: the file is dropped, so openResourceStream yields null, all
     * flags and sendType are cleared, and each stored transaction is aborted and nulled.
     */
    private void resetState() {
        resourceFile = null;
        sending = false;

        resourceSent = false;
        fontSent = false;
        gbkSent = false;
        zkSent = false;
        unicodeSent = false;
        sendType = 0;

        if (resourceSender != null) {
            resourceSender.abort();
            resourceSender = null;
        }
        if (gbkSender != null) {
            gbkSender.abort();
            gbkSender = null;
        }
        if (zkSender != null) {
            zkSender.abort();
            zkSender = null;
        }
        if (unicodeSender != null) {
            unicodeSender.abort();
            unicodeSender = null;
        }
    }

    /**
     * Posted to the UI thread, and a null dialog is skipped.
     */
    private void showProgressText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.showMessage(text);
                }
            }
        });
    }

    /**
     * Skipped while finishing or destroyed, so the dialog is not dismissed on a window that is
     * going away.
     */
    private void dismissProgress() {
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Only on API 23 and up. Only the write permission is checked, but all three in
     * storagePermissions are requested together when it is missing.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, storagePermissions, 1);
            } else {
                //具有权限
                Log.i("SendResourcesActivity", "\u6743\u9650\u7533\u8bf7ok");
            }
        }
    }

    /**
     * Returns the device client's firmware version string, or "" in DFU mode, when that version is
     * empty, or when any call throws. ProductLookup.fromCode resolves the model from it, and the
     * three needsUpdate methods parse its last dotted number.
     */
    private String getConnectedDeviceId() {
        String mac = "";
        final GattInstance instance = GattApp.getInstance().getGattInstance();
        try {
            if (!instance.isDfuMode()) {
                if (!TextUtils.isEmpty(instance.getDeviceClient().getFirmwareVersion())) {
                    mac = instance.getDeviceClient().getFirmwareVersion();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Computes the downloaded file's MD5 and compares it with expectedMd5 using exact,
     * case-sensitive String.equals. An empty hash or a mismatch throws GattlibException, which is
     * caught here, so any mismatch or IOException yields false.
     */
    private boolean verifyResourceFile(File file) {
        try {
            String md5 = Md5Util.getFileMd5(file);
            if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(md5) || !md5.equals(expectedMd5)) {
                LogUtils.logDebug("SendResourcesActivity resources check error:");
                LogDispatcher.logIfEnabled(" resources check error:" + expectedMd5 + ", " + md5);
                throw new GattlibException("The local resources file is not server file, MD5 not pass");
            }
            LogUtils.logDebug("SendResourcesActivity The same file");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GattlibException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decides at startup which send buttons appear, per model. Several models show the resource
     * button only when the stored state is 1. One model always checks the server for type 1. Some
     * models branch on firmware: newer firmware reads a state from the device, older falls back to
     * the stored state or to server checks. Unlisted models show nothing and open no dialog.
     */
    private void resumeByState() {
        switch (deviceType) {
            case Public_XH3:
            case Lenovo_XH3:
            case Yijian_XH3:
                if (resouceState == 1) {
                    showCheckingDialog();
                    showSendButton(3);
                }
                break;
            case Kivalo_XH3:
                if (resouceState == 1) {
                    showCheckingDialog();
                    showSendButton(4);
                }
                break;
            case Lenovo_G02:
                showCheckingDialog();
                queryResourceVersion(1);
                break;
            case Lenovo_G03:
                // In both branches the checking dialog opens first, and each check path dismisses
                // it when it finishes. With two server queries running, the first one to answer
                // closes it.
                if (needsUpdateG03()) {
                    showCheckingDialog();
                    queryFontStatus();
                } else {
                    showCheckingDialog();
                    queryResourceVersion(2);
                    queryResourceVersion(1);
                }
                break;
            case Lenovo_XH3S:
                if (needsUpdateXh3s()) {
                    showCheckingDialog();
                    queryFontState();
                } else {
                    if (resouceState == 1) {
                        showCheckingDialog();
                        showSendButton(5);
                    }
                }
                break;
            case Lenovo_G10:
                if (resouceState == 1) {
                    showCheckingDialog();
                    showSendButton(8);
                }
                break;
            case Lenovo_WD03:
                if (needsUpdateXh3s()) {
                    showCheckingDialog();
                    queryFontState();
                } else {
                    if (resouceState == 1) {
                        showCheckingDialog();
                        showSendButton(9);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Without a network, it just closes the checking dialog. Otherwise it compares the server's
     * version for this type against the saved one and reveals the button for the server-returned
     * id when the server version is newer. With nothing saved (-1) and a server version of 0, 0 >
     * -1 shows the button. An equal or older version, an error code or a failure only closes the
     * dialog.
     */
    private void queryResourceVersion(final int type) {
        if (!NetErrorMessages.isNetworkAvailable(this)) {
            dismissCheckingDialog();
            return;
        }

        final int savedVersion = getSavedVersion(type);
        String token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().downloadResource(this, token, type, new Callback<DownloadResourceResult>() {
            @Override
            public void onResult(DownloadResourceResult downloadSoftResult) {
                if (downloadSoftResult.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    if (downloadSoftResult.getResult().getFontVersion() > savedVersion) {
                        showSendButton(downloadSoftResult.getResult().getId());
                    } else {
                        onVersionCheckFailed(downloadSoftResult.getResult().getId());
                    }
                } else {
                    onVersionCheckFailed(type);
                }
            }

            @Override
            public void onFailure(String error) {
                onVersionCheckFailed(type);
            }
        }, DownloadResourceResult.class);
    }

    /**
     * Closes the checking dialog on the UI thread.
     */
    private void onVersionCheckFailed(int type) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCheckingDialog();
            }
        });
    }

    /**
     * Closes the checking dialog, then reveals the button for the given type on the UI thread.
     * Types 6 and 7, like any other value, reveal nothing here; those buttons appear only through
     * showFontButtons.
     */
    private void showSendButton(final int type) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCheckingDialog();
                switch (type) {
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                        btnRes.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        btnFont.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btnGbk.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stores fontVersion in the "Wristband" preferences under a key built from the current
     * sendType and user, which getSavedVersion reads back. commit writes synchronously.
     */
    private void saveResourceState() {
        SharedPreferences settings = getSharedPreferences("Wristband", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("resource_" + sendType + "_" + getUserKey(), fontVersion);
        editor.commit();
    }

    /**
     * A null user id becomes an empty string, so the key simply has no id after the last
     * underscore.
     */
    private String getUserKey() {
        String userId = UserSession.getInstance().getUserId();
        return userId != null ? userId : "";
    }

    /**
     * Returns -1 when nothing was stored for this type and user, so any server version of 0 or
     * higher counts as newer.
     */
    private int getSavedVersion(int type) {
        SharedPreferences settings = getSharedPreferences("Wristband", Context.MODE_PRIVATE);
        return settings.getInt("resource_" + type + "_" + getUserKey(), -1);
    }

    /**
     * Reads a bitmask from the device. On success it applies the mask to the buttons and then runs
     * both server version queries, which close the checking dialog. On error it only closes the
     * dialog.
     */
    private void queryFontStatus() {
        new ByteValueTransaction(new ByteValueTransaction.ByteValueListener() {
            @Override
            public void onSuccess(int state) {
                showFontButtons(state);
                queryResourceVersion(2);
                queryResourceVersion(1);
            }

            @Override
            public void onError() {
                onCheckDone();
            }
        }).enqueue();
    }

    // Each bit of the mask tells whether one of the font buttons is shown
    private void showFontButtons(final int mask) {
        // >> binds tighter than &, so each bit is read as (mask >> n) & 1. For mask 10 (binary
        // 1010): bit 0 is 0 and hides the ZK button, bit 1 is 1 and shows Unicode, bit 2 is 0 and
        // hides GBK, bit 3 is 1 and shows Font. A mask of 0 leaves all visibility unchanged.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo("SendResourcesActivity", mask + "," + Integer.toBinaryString(mask));
                if (mask != 0) {
                    int zkBit = mask & 1;
                    int unicodeBit = mask >> 1 & 1;
                    int gbkBit = mask >> 2 & 1;
                    int fontBit = mask >> 3 & 1;
                    LogUtils.logInfo("SendResourcesActivity", fontBit + "," + gbkBit + "," + unicodeBit + "," + zkBit);
                    btnZk.setVisibility(zkBit == 1 ? View.VISIBLE : View.GONE);
                    btnUnicode.setVisibility(unicodeBit == 1 ? View.VISIBLE : View.GONE);
                    btnGbk.setVisibility(gbkBit == 1 ? View.VISIBLE : View.GONE);
                    btnFont.setVisibility(fontBit == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Closes the checking dialog on the UI thread when the device read fails.
     */
    private void onCheckDone() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCheckingDialog();
            }
        });
    }

    /**
     * Posted to the UI thread and skipped if the dialog is null.
     */
    private void showCheckingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkingDialog != null) {
                    checkingDialog.showMessage(R.string.checking_font);
                }
            }
        });
    }

    /**
     * Skipped when the activity is finishing or destroyed.
     */
    private void dismissCheckingDialog() {
        if (!isFinishing() && !isDestroyed()) {
            if (checkingDialog != null) {
                checkingDialog.dismiss();
            }
        }
    }

    /**
     * Parses the number after the last dot of the firmware string, so "1.0.27" gives 27. An empty
     * or non-numeric tail throws inside the try and leaves hard at 0. Only the model in the single
     * case can return true, and only with a value of 26 or more.
     */
    private boolean needsUpdateG03() {
        String mac = getConnectedDeviceId();
        int hard = 0;
        try {
            hard = Integer.parseInt(mac.substring(mac.lastIndexOf(".") + 1, mac.length()).trim());
        } catch (Exception e) {
        }

        boolean ret = false;
        switch (deviceType) {
            case Lenovo_G03:
                if (hard >= 26) {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Same parsing as needsUpdateG03. It returns true for one model at 12 or more, another at 11
     * or more (so "2.11" qualifies), and a third whatever its version. startSend uses it to decide
     * whether the device state check runs before downloading.
     */
    private boolean needsUpdateSpecial() {
        String mac = getConnectedDeviceId();
        int hard = 0;
        try {
            hard = Integer.parseInt(mac.substring(mac.lastIndexOf(".") + 1, mac.length()).trim());
        } catch (Exception e) {
        }

        boolean ret = false;
        switch (deviceType) {
            case Lenovo_G10:
                if (hard >= 12) {
                    ret = true;
                }
                break;
            case Lenovo_XH3S:
                if (hard >= 11) {
                    ret = true;
                }
                break;
            case Lenovo_WD03:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Shows a 500 ms toast on the UI thread, since server callbacks call this.
     */
    private void showErrorMessage(final String tip) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastForDuration(tip, 500);
            }
        });
    }

    /**
     * Reveals the resource button and starts the same model-to-type mapping as a click on it.
     * resumeByState is not run on this path.
     */
    private void startAutoSend() {
        btnRes.setVisibility(View.VISIBLE);
        switch (deviceType) {
            case Kivalo_XH3:
                startSend(4);
                break;
            case Lenovo_XH3S:
                startSend(5);
                break;
            case Lenovo_G10:
                startSend(8);
                break;
            case Lenovo_WD03:
                startSend(9);
                break;
            default:
                startSend(3);
                break;

        }
    }

    /**
     * Same firmware parsing as needsUpdateG03. It returns true for one model at 17 or more and
     * another at 4 or more, which sends those models to the device read in queryFontState instead
     * of the stored state.
     */
    private boolean needsUpdateXh3s() {
        String mac = getConnectedDeviceId();
        int hard = 0;
        try {
            hard = Integer.parseInt(mac.substring(mac.lastIndexOf(".") + 1, mac.length()).trim());
        } catch (Exception e) {
        }

        boolean ret = false;
        switch (deviceType) {
            case Lenovo_XH3S:
                if (hard >= 17) {
                    ret = true;
                }
                break;
            case Lenovo_WD03:
                if (hard >= 4) {
                    ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Reads one byte of state from the device and stores it in resouceState. A value of 1 resets
     * the retry count and reveals the resource button, which also closes the checking dialog, for
     * the two models handled in the switch. Any other value, or an error, goes to retryQuery.
     */
    private void queryFontState() {
        new SingleByteReadTransaction(new SingleByteReadTransaction.SingleByteListener() {
            @Override
            public void onSuccess(int state) {
                resouceState = state;
                LogUtils.logInfo("SendResourcesActivity", "mResouceState:" + state);
                if (state == 1) {
                    retryCount = 0;
                    switch (deviceType) {
                        case Lenovo_XH3S:
                            showSendButton(5);
                            break;
                        case Lenovo_WD03:
                            showSendButton(9);
                            break;
                        default:
                            break;
                    }
                } else {
                    retryQuery();
                }
            }

            @Override
            public void onError() {
                retryQuery();
            }
        }).enqueue();
    }

    /**
     * Counts attempts and queries again while the count is under maxRetryCount. After the third
     * failure it resets the count and closes the checking dialog without showing any button.
     */
    private void retryQuery() {
        retryCount++;
        if (retryCount < maxRetryCount) {
            queryFontState();
        } else {
            retryCount = 0;
            dismissCheckingDialog();
        }
    }
}
