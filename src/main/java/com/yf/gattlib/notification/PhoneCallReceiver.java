/*
 * Each phone-state broadcast has its EXTRA_STATE text mapped to a TelephonyManager call state and
 * compared with the last state seen. The transition picks one of five protected hooks, which do
 * nothing here and are for subclasses to override. An outgoing-call broadcast only stores the
 * dialled number, which the later off-hook and idle hooks report. The four static fields are the
 * only memory between broadcasts.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone-state and outgoing-call broadcasts into call events: a call started, ended or
 * missed, incoming or outgoing. The state carries over between broadcasts, each of which builds a
 * new receiver.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so an off-hook that arrives without a ring before it counts as an outgoing
     * call.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extra)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extra)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extra)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            // A missing or unknown state extra is ignored and leaves the saved state as it was.
            return;
        }
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // Android 9+ sends each state twice, first without the number: the ringing with it still counts.
        if (lastState == state && (state != TelephonyManager.CALL_STATE_RINGING || savedNumber != null || number == null)) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook straight from idle is a call this phone makes; from ringing it is the
                // incoming call being answered.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            default:
                // Idle straight after ringing means the call was never answered. Otherwise
                // isIncoming, set when the phone rang or went off-hook, tells which kind of call
                // ended.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Set only after a transition is handled, so a dropped duplicate never changes it.
        lastState = state;
    }

    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, Date start) {
    }
}
