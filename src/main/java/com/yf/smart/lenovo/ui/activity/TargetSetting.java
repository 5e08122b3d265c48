/*
 * Picks the profile to edit and fills a picker of fixed goals, starting at the current one. On
 * save it writes the chosen goal and the session token into that profile and uploads it. The reply
 * is handled on the UI thread. A failure shows the server's message and keeps the screen open.
 * Success moves on to MainActivity, opens the device sync dialog when the device service is
 * running, or just closes.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ResponseCallback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.dialog.UserSyncDialog;
import com.yf.smart.lenovo.util.UserSession;

/**
 * Daily step goal. Saves the profile ("USERDATE", else the cached user) with the goal to the
 * server, then goes to MainActivity when "to_main" is set, or syncs the goal to the watch.
 */
public class TargetSetting extends BaseActivity {

    private static final String TAG = "TargetSetting";
    /** Goals from 1000 to 50000 steps, in steps of 1000. */
    private static final int STEP = 1000;
    private static final int MAX_STEPS = 50000;

    private NumberPicker targetPicker;
    private UserBean user;
    private boolean toMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_target_setting);

        toMain = getIntent().getBooleanExtra("to_main", false);
        // A profile passed in the intent wins; otherwise the cached user is used, which may still
        // be null here.
        user = (UserBean) getIntent().getSerializableExtra("USERDATE");
        if (user == null) {
            user = ((LenovoApplication) getApplication()).getUserBean();
        }

        ((TextView) findViewById(R.id.at_tv_title)).setText(R.string.targetSetting);
        findViewById(R.id.at_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fifty labels, "1000" to "50000"; picker index i shows (i + 1) * 1000.
        String[] values = new String[MAX_STEPS / STEP];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf((i + 1) * STEP);
        }
        targetPicker = (NumberPicker) findViewById(R.id.target_picker);
        targetPicker.setMinValue(0);
        targetPicker.setMaxValue(values.length - 1);
        targetPicker.setDisplayedValues(values);
        // A goal under 1000, or a missing user, starts the picker at 10000.
        int target = user != null && user.getTargetSteps() >= STEP ? user.getTargetSteps() : 10000;
        // The index is goal / 1000 - 1, capped at the last entry. For example, 12500 gives 12 - 1
        // = 11, shown as 12000, and 80000 gives min(80, 50) - 1 = 49, shown as 50000.
        targetPicker.setValue(Math.min(target / STEP, values.length) - 1);

        findViewById(R.id.btn_save_target).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the index back into steps, the inverse of the labels above.
                saveTarget((targetPicker.getValue() + 1) * STEP);
            }
        });
    }

    private void saveTarget(int steps) {
        // Looks up the cached user again; if there is still none, nothing is saved and no message
        // is shown.
        if (user == null) {
            user = ((LenovoApplication) getApplication()).getUserBean();
            if (user == null) {
                return;
            }
        }
        if (!NetErrorMessages.isNetworkAvailable(this)) {
            showToastMessage(getString(R.string.net_unuse));
            return;
        }
        // The current session token goes both into the call and into the profile, so the saved
        // profile carries it.
        String token = UserSession.getInstance().getAccessToken();
        user.setTargetSteps(steps);
        user.setAccessToken(token);
        showLoadingDialog(getString(R.string.synchronizing_to_server));
        UIHelper.showDialogFragment(loadingDialog, getSupportFragmentManager(), TAG);
        ServerApi.getInstance().saveUserInfo(this, token, user,
                new ResponseCallback((LenovoApplication) getApplication()) {
                    @Override
                    public void handleResult(final boolean success, final String message) {
                        // The result may arrive off the UI thread, so closing the dialog and any
                        // navigation are posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (!success) {
                                    showToastMessage(message);
                                } else if (toMain) {
                                    startActivity(new Intent(TargetSetting.this, MainActivity.class));
                                    finish();
                                } else if (DeviceService.getInstance() != null
                                        && DeviceService.getInstance().isServiceRunning()) {
                                    UserSyncDialog.showSyncWithSavedProfile(getSupportFragmentManager(), "goal",
                                            getString(R.string.synchronizing_to_device), syncListener);
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                }, LoginResponse.class, false);
    }

    /**
     * Whichever way the sync ends, the screen closes; only the toast tells success from failure.
     */
    private final UserSyncDialog.SyncListener syncListener = new UserSyncDialog.SyncListener() {
        @Override
        public void onSynced() {
            showToast(R.string.sync_success);
            finish();
        }

        @Override
        public void onSyncFailed() {
            showToast(R.string.sync_fail);
            finish();
        }
    };
}
