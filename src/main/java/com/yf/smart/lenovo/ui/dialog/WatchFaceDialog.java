/*
 * Shared flow for dialogs that download a watch face and send it to the connected watch. On attach
 * the subclass looks up the face for the DesiredWatchNo argument, and a miss closes the dialog.
 * Pressing sync sets syncing and calls the subclass startSync, whose implementations call
 * prepareSync then startDownload; the file lands in the cache directory, the download is counted
 * through ServerApi, and startSyncOnDevice hands it to a device command that reads it through
 * openStream. Progress, result and timeout return through updateProgress, onSyncFinished and
 * onSyncAborted.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yf.gattlib.client.transaction2.StreamedDataCommand.StreamSource;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class WatchFaceDialog extends BaseDialogFragment implements StreamSource {
    /**
     * True from the sync click until onSyncFinished, onSyncAborted or cancelSync; onKey reads it
     * to swallow the back key.
     */
    protected boolean syncing = false;
    private String watchNo;
    private WatchFaceForXH watchFace;
    private SubmitProcessButton syncButton;//同步
    private SubmitProcessButton cancelButton;//取消
    private DialogHelper.LoadingDialog loadingDialog;
    private TextView nameView;
    /**
     * Set only when a download succeeds; openStream reads it, so it is null before then.
     */
    private File watchFaceFile;

    /**
     * The server call is fire-and-forget: both result and failure are ignored. It needs watchFace
     * to be set.
     */
    protected void reportWatchFace() {
        String token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().addWatchFaceDownloadCount(LenovoApplication.appContext, token, String.valueOf(watchFace.getId()), new Callback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        }, BaseResponse.class);
    }

    protected abstract WatchFaceForXH loadWatchFace(String watchNo);

    /**
     * Both URL getters return null while no watch face is loaded.
     */
    protected String getWatchFaceUrl() {
        return watchFace == null ? null : watchFace.getWatchFaceFullUrl();
    }

    protected String getSmallImageUrl() {
        return watchFace == null ? null : watchFace.getSmallImgFullUrl();
    }

    @Override
    protected View createContentView() {
        // The subclass layout must contain the cancel, sync and text_name views, since they are
        // looked up here without null checks.
        View view = createWatchFaceView();
        cancelButton = (SubmitProcessButton) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSync();
            }
        });
        syncButton = (SubmitProcessButton) view.findViewById(R.id.sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before startSync, so the back key is already blocked while the
                // subclass prepares and downloads.
                syncing = true;
                startSync();
            }
        });
        nameView = (TextView) view.findViewById(R.id.text_name);
        String name = watchFace != null ? watchFace.getWatchName() : "";
        nameView.setText(name);
        return view;
    }

    protected abstract View createWatchFaceView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must hold DesiredWatchNo, which every newInstance sets; the lookup runs here,
        // before createContentView, so the name view can be filled.
        watchNo = getArguments().getString("DesiredWatchNo");
        watchFace = loadWatchFace(watchNo);
        // An unknown watch number ends the dialog at once; otherwise the subclass hook runs, for
        // example to query the watch.
        if (watchFace == null) {
            cancelSync();
        } else {
            onWatchFaceReady();
        }
        loadingDialog = new DialogHelper.LoadingDialog(activity);
        loadingDialog.setCancelable(false);
    }

    protected abstract void onWatchFaceReady();

    @Override
    public InputStream openStream() {
        InputStream inputStream = null;
        try {
            // Returns null when the file is missing, after printing the trace; each call opens a
            // new stream on the same downloaded file.
            inputStream = new FileInputStream(watchFaceFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    protected abstract void startSync();

    /**
     * Locks the dialog for the transfer: no outside-touch dismiss, no cancel button, and the sync
     * button activated but disabled so it cannot be pressed again.
     */
    protected void prepareSync() {
        setCancelOnOutsideTouch(false);
        cancelButton.setVisibility(View.GONE);
        syncButton.setActivated(true);
        syncButton.setEnabled(false);
    }

    protected void updateProgress(final int progress) {
        // Posted through runOnUiThreadSafe so the button is touched on the UI thread whatever
        // thread reports progress.
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                syncButton.setProgress(progress);
            }
        });
    }

    protected void onSyncFinished(final boolean success) {
        syncing = false;
        setCancelOnOutsideTouch(true);
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    syncButton.setProgress(100);
                } else {
                    // The toast shows only on the first failure; once progress is set to -1 below,
                    // a repeated failure call stays silent.
                    if (syncButton.getProgress() != -1) {
                        showToastResource(R.string.sync_fail);
                    }
                    syncButton.setProgress(-1);
                }
                // After any result the sync button is enabled again and now closes the dialog
                // through cancelSync.
                syncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelSync();
                    }
                });
                syncButton.setEnabled(true);
            }
        });
    }

    protected void onSyncAborted() {
        syncing = false;
        // A timeout closes the dialog and also finishes the activity.
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                cancelSync();
                activity.finish();
            }
        });
    }

    protected void startDownload() {
        // Without a network the dialog is dismissed after a toast; with one, the sync button is
        // relabelled and the file is fetched.
        if (!isNetworkAvailable()) {
            showToastResource(R.string.net_unuse);
            dismiss();
        } else {
            syncButton.setText(getActivity().getString(R.string.download_firmware));
            // 开始下载
            String url = getWatchFaceUrl();
            HttpUtils utils = new HttpUtils();
            // Every download uses the same fixed path in the cache directory.
            utils.download(
                    url
                    , new File(getActivity().getCacheDir(), "xx.bin").getAbsolutePath()
                    , new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // The file is stored before startSyncOnDevice because the device
                            // command reads it back through openStream.
                            watchFaceFile = responseInfo.result;
                            reportWatchFace();
                            startSyncOnDevice();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (TextUtils.isEmpty(msg)) {
                                showToastAndDismiss(getStringSafe(R.string.downloading_watchface_fail));
                            } else {
                                showToastAndDismiss(getStringSafe(R.string.downloading_watchface_fail));
                            }
                        }
                    }
            );
        }
    }

    protected abstract void startSyncOnDevice();

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event: only the first back press, not its repeats, is
        // swallowed, and only while syncing.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && syncing;
    }

    protected void cancelSync() {
        // Clearing the flag first stops onKey from blocking back before the dialog is dismissed.
        syncing = false;
        dismissSafely();
    }

    @Override
    protected void onDialogShown(Dialog dialog) {
        if (dialog != null) {
            WindowManager.LayoutParams params = dialog.getWindow()
                    .getAttributes();
            // Fixed 200 by 245 dp window converted to pixels for the display; outside touch is
            // allowed again until prepareSync turns it off.
            params.height = SettingsUtils.dpToPx(getActivity(), 245.0F);
            params.width = SettingsUtils.dpToPx(getActivity(), 200.0F);
            dialog.getWindow().setAttributes(params);
            setCancelOnOutsideTouch(true);
        }
    }
}
