/*
 * Turns phone call events from the PhoneCallReceiver base into log entries, hook calls and, when
 * an incoming call ends, a notification broadcast through NotificationSender. showCallNotification
 * builds a NotificationInfo titled by the resolved contact name, or by the number when none
 * resolves. It appends category-specific text from overridable hooks, tags the info with a fixed
 * id and phone package, and sends it with the given flag. Incoming starts and missed calls resolve
 * the contact name and pass it to the showIncomingCall and showOutgoingCall hooks, which do
 * nothing here.
 */
package com.yf.gattlib.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.telephony.ContactNameResolver;
import com.yf.gattlib.util.LogUtils;

import java.util.Date;

public class IncomingCallNotifier extends PhoneCallReceiver {
    private static final String TAG = IncomingCallNotifier.class.getSimpleName();

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Does nothing for a null or empty number. Example: with contact "Ann", number "555", category
     * 1 and a subclass returning "Ringing", the title becomes "Ann" and the content "Ann
     * 555\nRinging". With no contact, title and content are both "555".
     */
    protected void showCallNotification(Context context, String phoneNumber, byte category, String flag) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            NotificationInfo ni = new NotificationInfo();
            final String contactName = ContactNameResolver.getContactName(context, phoneNumber);
            if (TextUtils.isEmpty(contactName)) {
                ni.title = phoneNumber;
            } else {
                ni.title = contactName;
            }
            if (TextUtils.isEmpty(contactName)) {
                ni.content = phoneNumber;
            } else {
                ni.content = contactName + " " + phoneNumber;
            }
            // Empty text, which both hooks return by default, leaves the content without a
            // trailing line break.
            final String text = getCallText(context, category);
            if (!TextUtils.isEmpty(text)) {
                ni.content += "\n" + text;
            }
            ni.category = category;
            // Every call notification from this method carries the same id and source package,
            // whatever the number.
            ni.notificationId = 100001; //id for Phone application;
            ni.sourcePackage = "com.android.phone";
            NotificationSender.sendNotification(ni, flag);
        }
    }

    /**
     * Maps category 1 to the incoming hook and 2 to the outgoing hook; any other byte yields empty
     * text.
     */
    private String getCallText(Context context, byte category) {
        switch (category) {
            case 1: //incoming;
                return getIncomingText(context);
            case 2: //outgoing
                return getOutgoingText(context);
            default:
                return "";
        }
    }

    /**
     * Subclass hook; the empty default adds no extra line to the content of a category 1
     * notification.
     */
    protected String getIncomingText(Context context) {
        return "";
    }

    protected String getOutgoingText(Context context) {
        return "";
    }

    /**
     * Called when an incoming call ringing has begun.
     * User should override this to handle incoming call events
     */
    protected void showIncomingCall(final Context context, String number, String operatorName, Date start) {
    }

    /**
     * Called when a call was missed.
     * User should override this to handle missed call events
     */
    protected void showOutgoingCall(final Context context, String number, String operatorName, Date start) {
    }

    /**
     * Handle incoming call start event
     */
    @Override
    protected void onIncomingCallStarted(final Context ctx, final String number, final Date start) {
        log("onIncomingCallStarted: " + number + ", " + start);
        LogUtils.logDefault(TAG + " callReceiver onIncomingCallStarted() number = " + number + " date = " + start);
        // The resolved contact name is passed in the operatorName position of the hook.
        showIncomingCall(ctx, number, ContactNameResolver.getContactName(ctx, number), start);
    }

    /**
     * Handle outgoing call start event
     */
    @Override
    protected void onOutgoingCallStarted(final Context ctx, final String phoneNumber, final Date start) {
        log("onOutgoingCallStarted: " + phoneNumber + ", " + start);
        LogUtils.logDefault(TAG + " callReceiver onOutgoingCallStarted() number = " + phoneNumber + " date = " + start);
    }

    /**
     * Handle incoming call end event
     */
    @Override
    protected void onIncomingCallEnded(final Context ctx, final String phoneNumber, final Date start, final Date end) {
        log("onIncomingCallEnded: " + phoneNumber + ", " + start + ", " + end);
        // Only the end of an incoming call builds a notification in this class, sent as category 1
        // with the "removed" flag.
        showCallNotification(ctx, phoneNumber, (byte) 1, "removed");
        LogUtils.logDefault(TAG + " callReceiver onIncomingCallEnded() number = " + phoneNumber + " date = " + start);
    }

    /**
     * Handle outgoing call end event
     */
    @Override
    protected void onOutgoingCallEnded(final Context ctx, final String phoneNumber, final Date start, final Date end) {
        log("onOutgoingCallEnded: " + phoneNumber + ", " + start + ", " + end);
        LogUtils.logDefault(TAG + " callReceiver onOutgoingCallEnded() number = " + phoneNumber + " date = " + start);
    }

    /**
     * Handle missed call event
     */
    @Override
    protected void onMissedCall(final Context ctx, final String phoneNumber, final Date start) {
        log("onMissedCall: " + phoneNumber + ", " + start);
        LogUtils.logDefault(TAG + " callReceiver onMissedCall() number = " + phoneNumber + " date = " + start);
        // Missed calls go to the showOutgoingCall hook with the resolved contact name, the same
        // way incoming starts reach showIncomingCall.
        showOutgoingCall(ctx, phoneNumber, ContactNameResolver.getContactName(ctx, phoneNumber), start);
    }


}
