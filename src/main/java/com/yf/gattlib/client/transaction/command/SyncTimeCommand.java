/*
 * Sets the watch clock. onStart sends 03 0d, the time-zone offset and the local time as seconds
 * since 2014-01-01, then starts the middle timer. onReceive takes the 83 reply for command 0d, and
 * onEvent turns the exit event into one true or false call to the optional listener.
 */
package com.yf.gattlib.client.transaction.command;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.DateTimeUtils;

public class SyncTimeCommand extends Transaction {
    public interface SyncTimeListener {
        public void onResult(boolean success);
    }

    private SyncTimeListener listener;

    public SyncTimeCommand(SyncTimeCommand.SyncTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int type, int value, int extra, Object... args) {
        switch (type) {
        case 2:
            // Exit value 0 is success; any other, such as -1 refused, -2 timeout or -4 failed
            // write from TransactionContext, reports false.
            switch (value) {
            case 0:
                notifyResult(true);
                break;
            default:
                notifyResult(false);
                break;
            }
            break;
        default:
            super.onEvent(type, value, extra, args);
            break;
        }
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        // Only an 83 frame with 0d at index 2 counts; value[1] is the status, and 0 means
        // accepted.
        if (value == null || ((value[0] & 0xff) != 0x83 || (value[2] & 0xff) != 0x0d)) {
            return ;
        }

        stopMiddleTimer();
        if ((value[1] & 0xff) == 0x00) {
            complete();
        } else {
            setState(-1);
        }
    }

    @Override
    public void onStart() {
        byte[] value = new byte[20];

        value[0] = 0x03;
        value[1] = 0x0d;



        byte numOfHalfHour = 0;
        // Quarter hours when the firmware uses the new protocol, half hours otherwise; the count
        // is cut to one byte.
        if (GattApp.getInstance().getConfig().getTimeZoneConfig().useQuarterHours()) {
            numOfHalfHour = (byte)DateTimeUtils.getTimeZoneQuarterHours();
        } else {
            numOfHalfHour = (byte)DateTimeUtils.getTimeZoneHalfHours();
        }
        Log.d("NewSyncTimeTransaction", "numOfHalfHour = " + numOfHalfHour);
        value[2] = numOfHalfHour;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        long time1 = 0;
        long time2 = 0;
        try {
            time1 = format.parse("2014-01-01 00:00:00").getTime();

            // The local time, formatted without a zone and then parsed as GMT, so the difference
            // counts local rather than UTC seconds.
            String currDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            time2 = format.parse(currDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // local wall-clock time in seconds since 2014-01-01 00:00:00
        long deltaSeconds =  (time2 - time1) / 1000;

        // Little-endian: 0x12345678 seconds gives bytes 78 56 34 12 in value[3] to value[6].
        value[3] = (byte)deltaSeconds;
        value[4] = (byte)(deltaSeconds >> 8);
        value[5] = (byte)(deltaSeconds >> 16);
        value[6] = (byte)(deltaSeconds >> 24);

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);

        startMiddleTimer();
    }

    private void notifyResult(boolean success) {
        if(listener != null) {
            listener.onResult(success);
        }
    }
}
