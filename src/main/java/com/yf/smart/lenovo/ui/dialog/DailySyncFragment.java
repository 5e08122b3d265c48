/*
 * Shows a progress dialog while one day's data is synced from the device, then reports the outcome
 * to its host. showForDate puts the date into the arguments. onAttach registers for sync callbacks
 * and starts the sync, and status messages replace the dialog text. On finish, failures show a
 * toast, the host is told the result and the dialog closes. The parent fragment or activity must
 * implement SyncResultListener.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.ui.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailySyncFragment extends PrepareDialogFragment implements DeviceSyncManager.SyncListener {

    private static final String tag = DailySyncFragment.class.getSimpleName();

    public interface SyncResultListener {
        void onSyncResult(boolean isSyncSuccess);
    }

    private SyncResultListener listener;

    /**
     * The date must be yyyy-MM-dd, the pattern requestHappenData parses it with.
     */
    public static DialogFragment showForDate(FragmentManager fragmentManager, String happenDate) {
        DialogFragment dialogFragment = new DailySyncFragment();
        Bundle bundle = new Bundle();
        bundle.putString("happen_date", happenDate);
        dialogFragment.setArguments(bundle);
        UIHelper.showDialogFragment(dialogFragment, fragmentManager, tag);

        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the parent or activity does not implement
        // SyncResultListener.
        listener = (SyncResultListener) getParentOrActivity();
        // Registered before the sync starts, so no callback arrives before the listener is in
        // place.
        DeviceSyncManager.getInstance(activity).addListener(this);
        requestHappenData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DeviceSyncManager.getInstance(activity).removeListener(this);
    }

    private void requestHappenData() {
        try {
            // A date that does not parse starts no sync, so no result reaches the listener from
            // this attach.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getArguments().getString("happen_date"));
            DeviceSyncManager.getInstance(activity).syncData(date, true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int percentage) {
    }

    @Override
    public void onStatus(String message) {
        updateMessage(message);
    }

    @Override
    public void onFinished(final boolean success, final String message) {
        // The toast, the listener call and the dismissal are all posted through runOnUiThreadSafe.
        // The host hears the result before the dialog is dismissed.
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    showToastMessage(message);
                }

                listener.onSyncResult(success);

                dismissSafely();
            }
        });
    }
}
