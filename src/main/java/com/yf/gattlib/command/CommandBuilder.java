/*
 * Builds a 20-byte command frame stamped with the current time and time zone offset, then passes
 * it to ChecksumUtils.appendChecksum.
 */
package com.yf.gattlib.command;

import android.util.Log;

import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public final class CommandBuilder {
    
    /**
     * A new array is assigned on each call, so later calls do not change a frame already returned,
     * though they share this static field.
     */
    private static byte[] frame = null;

    public static byte[] buildCommand(byte type, byte cmd){
        byte[] time = DateTimeUtils.buildTimeBytes();

        // Layout: bytes 0 and 1 are 1, byte 2 is the half-hour offset, bytes 3 to 8 are the six
        // time bytes, byte 9 is the type and byte 10 is the command. The rest start at zero before
        // appendChecksum gets the frame.
        frame=new byte[20];
        frame[0] = 1;
        frame[1] = 1;
        
        // Time zone offset in minutes, rounded to the nearest half hour
        int timeZoneOffset=(Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()));
        // Milliseconds to minutes, then half-hour steps; for UTC+5:30, 330 minutes gives
        // round(330/30) = 11.
        byte numOfHalfHour=(byte)Math.round((timeZoneOffset/60000)/30f);
        Log.d("WatchCommand", "WatchCommand numOfHalfHour = "+numOfHalfHour);
        
        frame[2] = numOfHalfHour;
        frame[3] = time[0];
        frame[4] = time[1];
        frame[5] = time[2];
        frame[6] = time[3];
        frame[7] = time[4];
        frame[8] = time[5];
        frame[9] = type;
        frame[10] = cmd;
        ChecksumUtils.appendChecksum(frame);
        return frame;
    }

}
