/*
 * Sends the user's body profile or step goal to the connected device and reports the outcome
 * through a SyncListener. The static show methods pack the sync type, message and values into the
 * fragment arguments and display the dialog. When the fragment attaches, the type picks goal or
 * info sync, and the current device model then picks one of three paths. These are a
 * SetParamsTransaction built from the logged-in UserBean, a CalibrationCommand built from the
 * stored preferences, or a single SetValueTransaction built from the arguments. Each path reports
 * success as onSynced and failure as onSyncFailed, skipped when no listener is set.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction2.CalibrationCommand;
import com.yf.gattlib.client.transaction.command.SetValueTransaction;
import com.yf.gattlib.client.transaction2.SetParamsTransaction;
import com.yf.gattlib.device.GattPreferences;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.util.Calendar;

/**
 * Dialog for synchronizing user info to device including goal, sex, weight, height and age
 */
public class UserSyncDialog extends PrepareDialogFragment {

    /**
     * The listener is held in a plain field, not in the arguments, so a fragment the system
     * recreates has no listener and its results are dropped by the null checks.
     */
    private SyncListener listener;

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Sync using the weight, height and goal stored in the preferences
     *
     * @param title           sync type, either "goal" or "info"
     * @param message         message to user
     * @param listener        synchronization result listener
     * @return always true
     */
    public static boolean showSyncWithSavedProfile(FragmentManager fragmentManager, String title, String message, SyncListener listener) {
        // These fallbacks apply when a value was never stored: weight 100, height 170 and goal
        // 10000.
        showSyncDialog(fragmentManager, title, message,
                GattApp.getInstance().getPrefs().getInt("weight", 100),
                GattApp.getInstance().getPrefs().getInt("height", 170),
                GattApp.getInstance().getPrefs().getInt("goal", 10000),
                listener);

        return true;
    }

    /**
     * @param weight          kg
     * @param height          cm
     */
    public static void showSyncDialog(FragmentManager fragmentManager, String title, String message, int weight, int height,
                                      int goalSteps, SyncListener listener) {
        // onAttach reads the sync type from these arguments, so a dialog must be given them before
        // it is shown.
        Bundle args = new Bundle();
        args.putString("type", title);
        args.putString("message", message);
        args.putInt("weight", weight);
        args.putInt("height", height);
        args.putInt("goal", goalSteps);

        UserSyncDialog dialog = new UserSyncDialog();
        dialog.setListener(listener);
        dialog.setArguments(args);
        dialog.updateMessage(message);

        UIHelper.showDialogFragment(dialog, fragmentManager, "synchronize user info");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A type other than "goal" or "info" sends nothing and never calls the listener.
        String type = getArguments().getString("type");
        if ("goal".equals(type)) {
            dispatchGoalSync();
        } else if ("info".equals(type)) {
            dispatchInfoSync();
        }
    }

    private void dispatchGoalSync() {
        // XH3 and G10 send every parameter from the logged-in user's UserBean. XH3S and WD03 send
        // a calibration read from the preferences, so the goal passed in the arguments is not used
        // for them. Other models send only the goal.
        switch (DeviceModelUtil.getCurrentModel()) {
            case XH3:
            case G10:
                syncProfileToDevice();
                break;
            case XH3S:
            case WD03:
                syncProfileFromPrefs();
                break;
            default:
                noteStateNotSaved();
                break;
        }
    }

    /**
     * Try to change goal; the goal is sent as two bytes, low byte first
     */
    private void noteStateNotSaved() {
        // Example: goal 10000 is 0x2710, sent as low byte 16 and then high byte 39; goals above
        // 65535 lose their upper bits.
        int goal = getArguments().getInt("goal");
        new SetValueTransaction(
                (byte) 1,
                (byte) goal, (byte) (goal >> 8)
        ) {
            @Override
            public void onEvent(int type, int resultCode, int arg1, Object... more) {
                switch (type) {
                    // Event type 2 carries the device's result: code 0 is success and any other
                    // code is failure. Other event types go to the base handler.
                    case 2:
                        switch (resultCode) {
                            case 0:
                                if (listener != null) {
                                    listener.onSynced();
                                }
                                break;
                            default:
                                if (listener != null) {
                                    listener.onSyncFailed();
                                }
                                break;
                        }
                        break;
                    default:
                        super.onEvent(type, resultCode, arg1, more);
                        break;
                }
            }
        }.enqueue();
    }

    /**
     * Same model split as dispatchGoalSync, except that other models send height and weight
     * instead of the goal.
     */
    private void dispatchInfoSync() {
        switch (DeviceModelUtil.getCurrentModel()) {
            case XH3:
            case G10:
                syncProfileToDevice();
                break;
            case XH3S:
            case WD03:
                syncProfileFromPrefs();
                break;
            default:
                sendInfoSync();
                break;
        }
    }

    private void sendInfoSync() {
        Bundle args = getArguments();
        int weight = args.getInt("weight");
        int height = args.getInt("height");
        // Height and weight are each cut to one byte that keeps the low 8 bits. For example, 170
        // cm goes out as the bit pattern 0xAA, which reads as -86 as a signed byte, and values
        // above 255 wrap.
        new SetValueTransaction(
                (byte) 0,
                (byte) height, (byte) weight
        ) {
            @Override
            public void onEvent(int type, int resultCode, int arg1, Object... more) {
                switch (type) {
                    case 2:
                        switch (resultCode) {
                            case 0:
                                if (listener != null) {
                                    listener.onSynced();
                                }
                                break;
                            default:
                                if (listener != null) {
                                    listener.onSyncFailed();
                                }
                                break;
                        }
                        break;
                    default:
                        super.onEvent(type, resultCode, arg1, more);
                        break;
                }
            }
        }.enqueue();
    }

    /**
     * Sync all parameters at once
     */
    private void syncProfileToDevice() {
        // getActivity() must be non-null here, so this runs only while the fragment is attached,
        // as it is when called from onAttach.
        UserBean userBean = ((LenovoApplication) getActivity().getApplication()).getUserBean();
        int height = SettingsUtils.roundToIntValue(userBean.getStatureDouble());// 身高
        int weight = SettingsUtils.roundDoubleToInt(userBean.getWeightDouble());// 体重
        Calendar calendar = Calendar.getInstance();
        // Age is the current year minus the birthday, which must parse as a plain integer year;
        // any other string throws NumberFormatException.
        int age = calendar.get(Calendar.YEAR) - Integer.parseInt(userBean.getBirthday());// 年龄
        int goal = userBean.getTargetSteps();// 运动目标
        // The sex string must also parse as an integer, or this throws before anything is sent.
        int sex = Integer.parseInt(userBean.getSex());// 性别
        new SetParamsTransaction(height, weight, age, goal, sex, new SetParamsTransaction.ParamsListener() {
            @Override
            public void onResult(boolean result) {
                if (listener != null) {
                    if (result) {
                        listener.onSynced();
                    } else {
                        listener.onSyncFailed();
                    }
                }
            }
        }).enqueue();
    }

    private void syncProfileFromPrefs() {
        GattPreferences pref = GattApp.getInstance().getPrefs();
        // These defaults differ from showSyncWithSavedProfile: goal 5000 and weight 60 instead of
        // 10000 and 100.
        int step_target = pref.getInt("goal", 5000);// 运动目标
        int height = pref.getInt("height", 170);// 身高
        int weight = pref.getInt("weight", 60);// 体重
        Calendar calendar = Calendar.getInstance();
        // The birthday is stored as a year; 1980 is used when none is stored.
        int age = calendar.get(Calendar.YEAR) - pref.getInt("birthday", 1980);// 年龄
        int gender = pref.getInt("sex", 0);// 性别
        int language = pref.getInt("language", 1);
        int measure_unit = pref.getInt("device_unit", 0);
        CalibrationCommand.CalibrationParams user = new CalibrationCommand.CalibrationParams(height, weight, age, step_target, gender, language, measure_unit);
        // Unlike the other paths, this command is started directly with start() rather than
        // enqueued.
        new CalibrationCommand(user, new CalibrationCommand.CalibrationListener() {
            @Override
            public void onResult(boolean result) {
                if (listener != null) {
                    if (result) {
                        listener.onSynced();
                    } else {
                        listener.onSyncFailed();
                    }
                }
            }
        }).start();
    }

    public interface SyncListener {
        /**
         * Sync is completed and the device accepted the settings
         */
        void onSynced();

        /**
         * Sync failed or the device rejected the settings
         */
        void onSyncFailed();
    }
}
