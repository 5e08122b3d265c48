/*
 * Runs during logout. Before the server logout call, it pulls the remaining fitness data from the
 * device, merges it into a per-user file and tries to upload that file. onAttach starts the device
 * transaction. A non-empty last package is saved and uploaded, and every other package callback
 * calls logout directly. Each upload branch also ends in logout, which unbinds the device, closes
 * the dialog and tells the host. The parent or activity must implement LogoutListener.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.yf.gattlib.client.transaction2.DataSetReceiveTransaction;
import com.yf.gattlib.client.transaction2.EnableFlagTransaction;
import com.yf.lib.log.Logger;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.BongTodayDataResult;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.device.StandardRateCache;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogoutFragment extends PrepareDialogFragment {

    /**
     * Captured once at attach and used by logout, so the server call uses the token current when
     * the dialog opened.
     */
    private String accessToken;
    private LogoutListener listener;

    public interface LogoutListener {
        void onLogoutFailed(String message);

        void onLogoutSuccess();
    }

    public static void showLogoutDialog(FragmentManager fragmentManager) {
        LogoutFragment logoutFragment = new LogoutFragment();
        UIHelper.showDialogFragment(logoutFragment, fragmentManager, "logouting");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setMessage(getString(R.string.logouting));
        accessToken = UserSession.getInstance().getAccessToken();
        // Throws ClassCastException if the host does not implement LogoutListener.
        listener = (LogoutListener) getParentOrActivity();
        fetchFitnessData();
    }

    private void fetchFitnessData() {
        EnableFlagTransaction transaction = new EnableFlagTransaction(false, new DataSetReceiveTransaction.NoOpDataListener() {
            @Override
            public void onData(byte[] data, boolean isLastPackage, int packageCount) {
                // Only a last package with data is saved and uploaded; any other callback goes to
                // logout.
                if (isLastPackage && data != null && data.length > 0) {
                    saveFitnessData(data);
                    uploadFitnessDataToServer();
                } else {
                    logout();
                }
            }
        });
        transaction.enqueue();
    }

    /**
     * Merges the received record into the user's file: a 4-byte record count, one 4-byte length
     * per record, then the record data, all little-endian.
     */
    private void saveFitnessData(byte[] data) {
        LenovoApplication application = (LenovoApplication) getActivity().getApplication();
        String userId = application.getUserBean().getUserId();
        File dir = getActivity().getDir("Lenovo", Context.MODE_PRIVATE);
        File file = new File(dir.getAbsolutePath(), userId);
        // Writing goes to a temp file that is renamed over the user's file afterwards, so the old
        // file is replaced only after a full write.
        File fileTemp = new File(dir.getAbsolutePath(), "temp");

        FileOutputStream os = null;
        FileInputStream is = null;
        boolean written = false;
        try {
            os = new FileOutputStream(fileTemp, true);
            // A new file starts with count 1 and the data length. For example, 300 bytes (0x12C)
            // are written as 2C 01 00 00.
            if (!file.exists()) {
                byte[] tmpByte = new byte[4];
                tmpByte[0] = 1;
                tmpByte[1] = 0;
                tmpByte[2] = 0;
                tmpByte[3] = 0;
                os.write(tmpByte);

                tmpByte[0] = (byte) data.length;
                tmpByte[1] = (byte) (data.length >> 8);
                tmpByte[2] = (byte) (data.length >> 16);
                tmpByte[3] = (byte) (data.length >> 24);
                os.write(tmpByte);
            } else {
                is = new FileInputStream(file);
                int nOld = 0;
                int n;
                byte[] tmpByte = new byte[4];
                // If the old file has fewer than 4 bytes, nOld stays 0 and nothing old is copied.
                if (is.read(tmpByte, 0, 4) == 4) {
                    nOld = ((tmpByte[3] & 0xff) << 24) | ((tmpByte[2] & 0xff) << 16)
                            | ((tmpByte[1] & 0xff) << 8) | (tmpByte[0] & 0xff);
                }

                // A count of zero or less is treated as empty. Otherwise one is added, so 3 stored
                // records become 4.
                if (nOld > 0) {
                    n = nOld + 1;
                } else {
                    n = 1;
                }

                tmpByte[0] = (byte) n;
                tmpByte[1] = (byte) (n >>> 8);
                tmpByte[2] = (byte) (n >>> 16);
                tmpByte[3] = (byte) (n >>> 24);
                os.write(tmpByte);


                // Copies the old length table in order, so the new length written next lines up
                // with the new data appended last.
                for (int i = 0; i < nOld; i++) {
                    if (is.read(tmpByte, 0, 4) == 4) {
                        os.write(tmpByte);
                    }
                }

                tmpByte[0] = (byte) data.length;
                tmpByte[1] = (byte) (data.length >> 8);
                tmpByte[2] = (byte) (data.length >> 16);
                tmpByte[3] = (byte) (data.length >> 24);
                os.write(tmpByte);

                byte[] temp = new byte[4096];
                int readSize = 0;
                // After the header and length table, the rest of the old file is the old record
                // data, copied before the new record.
                while ((readSize = is.read(temp, 0, temp.length)) > 0) {
                    os.write(temp, 0, readSize);
                }
            }

            os.write(data);
            written = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // After any I/O failure the temp file is removed and the user's file is left untouched.
        if (!written) {
            fileTemp.delete();
            return;
        }

        // The old file is deleted before the rename, so for a moment only the temp file holds the
        // data.
        if (file != null && file.exists()) {
            file.delete();
        }
        if (fileTemp != null && fileTemp.exists()) {
            fileTemp.renameTo(new File(dir.getAbsolutePath(), userId));
        }
    }

    /**
     * With no file or no network it skips the upload and logs out, keeping the file.
     */
    private void uploadFitnessDataToServer() {

        final LenovoApplication application = (LenovoApplication) getActivity().getApplication();
        String userId = application.getUserBean().getUserId();
        File dir = getActivity().getDir("Lenovo", Context.MODE_PRIVATE);
        final File file = new File(dir, userId);
        if (!file.exists()) {
            Logger.logError(className, "uploadFitnessDataToServer but file not exist");
            logout();
            return;
        }

        AppHelper helper = new AppHelper();
        if (!helper.isNetworkAvailable(getActivity())) {
            Logger.logError(className, "uploadFitnessDataToServer but bad network");
            logout();
            return;
        }

        Logger.logError(className, "uploadFitnessDataToServer start");

        String access_token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().uploadLabelData(getActivity(), access_token, file, new Callback<BongTodayDataResult>() {
            @Override
            public void onResult(BongTodayDataResult result) {
                // The file is deleted only on a success code. Otherwise it stays, and the next
                // saveFitnessData appends to it.
                if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    // delete the file
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
                logout();

            }

            @Override
            public void onFailure(final String message) {
                logout();
            }
        }, BongTodayDataResult.class);
    }

    /**
     * Both outcomes unbind the watch, dismiss the dialog and notify the listener if
     * there is one. Only success clears the cached standard rates.
     */
    private void logout() {
        ServerApi.getInstance().logout(getActivity(), accessToken, new Callback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse result) {
                LogUtils.logDebug(className, "LogoutSuccess ");
                // Unbinding runs before the dialog is dismissed and before the host is notified.
                DeviceService.getInstance().unbindDevice();
                dismissSafely();

                StandardRateCache.getInstance().clearStandardRates();

                if (listener != null) {
                    listener.onLogoutSuccess();
                }
            }

            @Override
            public void onFailure(final String message) {
                LogUtils.logDebug(className, "onLogoutFail   msg" + message);
                DeviceService.getInstance().unbindDevice();
                dismissSafely();
                if (listener != null) {
                    listener.onLogoutFailed(message);
                }
            }
        }, BaseResponse.class);
    }
}
