/*
 * Supplies the text and the display for call alerts raised by the inherited incoming-call
 * notifier. Incoming calls are always shown as alert type 1. Missed calls, reported through the
 * outgoing hooks, are shown as alert type 2 unless the device model check and the call-notify flag
 * block them.
 */
package com.yf.smart.lenovo.broadcasts;

import android.content.Context;

import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.notification.IncomingCallNotifier;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.util.CallAlertHelper;

import java.util.Date;

public class MyCallReceiver extends IncomingCallNotifier {

    @Override
    protected String getIncomingText(Context context) {
        return context.getString(R.string.incoming_call);
    }

    @Override
    protected String getOutgoingText(Context context) {
        // The outgoing-text hook returns the missed-call string, because this receiver uses the
        // outgoing path for missed calls.
        return context.getString(R.string.missed_call);
    }

    @Override
    protected void showIncomingCall(Context context, String phoneNumber, String deviceName, Date time) {
        LogUtils.logDefault("MyCallReceiver invoke onGetIncomingCall....");
        LogDispatcher.logIfEnabled("MyCallReceiver invoke onGetIncomingCall......");
        // alert type 1: incoming call
        showCallNotification(context, phoneNumber, (byte) 1, "posted");
    }

    @Override
    protected void showOutgoingCall(Context context, String phoneNumber, String deviceName, Date time) {
        LogUtils.logDefault("MyCallReceiver invoke onGetMissCall....");
        LogDispatcher.logIfEnabled("MyCallReceiver invoke onGetMissCall......");
        // The flag is read once at call time, so later changes only affect the next missed call.
        boolean notifyEnabled = CallAlertHelper.callNotifyEnabled;
        boolean isSh02 = DeviceModelUtil.isSh02Family();
        // The alert is skipped only when notify is off and the device is in the sh02 family; other
        // models always get it.
        if (notifyEnabled || !isSh02) {
            // alert type 2: missed call
            showCallNotification(context, phoneNumber, (byte) 2, "posted");
        }

    }
}
