/*
 * Shows a 24-hour time picker that opens at the saved hour and minute. When the user confirms, it
 * sends the chosen time to the device through a queued SetValueTransaction. The transaction's
 * event callback decides the outcome. On success the time is written back to the preferences and
 * the listener hears onTimeChosen; on any other result code it hears onTimeSetFailed. The listener
 * field is read only when the event arrives, so it must be set by then.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.AlarmSettings;
import com.yf.gattlib.client.transaction.command.SetValueTransaction;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = TimePickerFragment.class.getSimpleName();
    private AlarmSettings deviceManager = AlarmSettings.getInstance();
    private TimePickerListener listener;
    /**
     * Guards against onTimeSet firing more than once. It is never cleared, so each fragment
     * instance sends at most one transaction.
     */
    private boolean submitted = false;

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (!submitted) {
            submitted = true;
            LogUtils.logDebug("TimePickerFragment",TimeUtils.formatHourMinute(hourOfDay, minute));
            // The hour and minute are cast to bytes; picker values of 0–23 and 0–59 fit without
            // change.
            new SetValueTransaction(
                    (byte) 2,
                    (byte) hourOfDay,
                    (byte) minute
            ) {
                @Override
                public void onEvent(int type, int resultCode, int arg, Object... more) {
                    LogUtils.logError(TAG,"onTransactionEvent "+type+"; "+resultCode+"; "+arg);
                    // Only event type 2 is handled here, and its result code 0 counts as success.
                    // Every other event type goes to the base handler.
                    switch (type) {
                        case 2:
                            switch (resultCode) {
                                case 0:
                                    LogUtils.logError(TAG, "success");
                                    // The time is stored only after the device accepts it, so a
                                    // rejected time leaves the earlier stored time in place, and
                                    // the next dialog opens at the accepted time.
                                    GattApp.getInstance().getPrefs().putInt("target_noti_hour",hourOfDay);
                                    GattApp.getInstance().getPrefs().putInt("target_noti_min",minute);
                                    if (listener != null) {
                                        listener.onTimeChosen(hourOfDay, minute);
                                    }
                                    break;
                                default:
                                    LogUtils.logError(TAG, "default " + resultCode);
                                    if (listener != null) {
                                        listener.onTimeSetFailed();
                                    }
                                    break;
                            }
                            break;
                        default:
                            super.onEvent(type, resultCode, arg, more);
                            break;
                    }
                }
            }.enqueue();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With nothing saved yet, the picker opens at 20:00.
        int hour = GattApp.getInstance().getPrefs().getInt("target_noti_hour",20);
        int minute =GattApp.getInstance().getPrefs().getInt("target_noti_min", 0);

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog dialog = new TimePickerDialog(getActivity(),R.style.timeTheme_Dialog, this, hour, minute,
                true);

        // The window background is made transparent so that only the themed dialog content shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void setListener(TimePickerListener listener) {
        this.listener = listener;
    }

    public interface TimePickerListener {
        /**
         * The device did not accept the chosen time
         */
        public void onTimeSetFailed();
        /**
         * The chosen time was set on the device and saved
         */
        public void onTimeChosen(int hour_of_day, int min);

    }
}
