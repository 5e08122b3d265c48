/*
 * Sends a location frame built from a Location2 and waits for the device's status reply. onStart
 * packs time, longitude and latitude as 32-bit little-endian values and altitude as 16 bits, sends
 * the frame and starts the middle timer. onReceive stops the timer on a reply with header 153,
 * then completes or fails according to byte 1.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.client.transaction.location.Location2;
import com.yf.gattlib.util.ChecksumUtils;

public class ExposureCommand extends Transaction {

    private int utc;
    private int lon;
    private int lat;
    private short altitude;

    /**
     * The four values are copied now, so later changes to loc are not sent.
     */
    public ExposureCommand(Location2 loc) {
        lon = loc.getLon();
        lat = loc.getLat();
        utc = loc.getUtc();
        altitude = loc.getAltitude();
    }

    @Override
    public void onEvent(int msg, int event, int param, Object... params) {
        switch (msg) {
            // Exit messages are consumed with no callback, and other messages go to the base
            // class.
            case 2: {
                switch (event) {
                    default:
                        break;
                }
                break;
            }
            default: {
                super.onEvent(msg, event, param, params);
                break;
            }
        }
    }

    @Override
    public void onReceive(byte[] data, Object... objs) {
        if (data != null
                && (data[0] & 0xff) == 153) {
            stopMiddleTimer();
            if ((data[1] & 0xff) == 0) {
                complete();
            } else {
                setState(-1);
            }
        }
    }

    @Override
    public void onStart() {
        byte[] data = new byte[20];
        data[0] = 25;
        // For example, utc = 0x01020304 goes out as 04 03 02 01 in bytes 1 to 4.
        data[1] = (byte) utc;
        data[2] = (byte) (utc >> 8);
        data[3] = (byte) (utc >> 16);
        data[4] = (byte) (utc >> 24);
        data[5] = (byte) lon;
        data[6] = (byte) (lon >> 8);
        data[7] = (byte) (lon >> 16);
        data[8] = (byte) (lon >> 24);
        data[9] = (byte) lat;
        data[10] = (byte) (lat >> 8);
        data[11] = (byte) (lat >> 16);
        data[12] = (byte) (lat >> 24);
        data[13] = (byte) altitude;
        data[14] = (byte) (altitude >> 8);
        ChecksumUtils.appendChecksum(data);
        sendBytes(data);
        startMiddleTimer();
    }
}
