/*
 * Handles device-started status messages with code 16. A status becomes a media key-code
 * broadcast, or, for status 0, opens the media controller on the main thread. onReceive maps byte
 * 1 through mapStatus and broadcasts positive results on a new thread. It then always answers 0x90
 * and completes.
 */
package com.yf.gattlib.client.transaction;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;

public class NlsStatusCommandTransaction extends BaseCommandTransaction {

    /**
     * Bound to the main looper, so the media controller is opened on the main thread whichever
     * thread calls onReceive.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(byte[] value, Object... args) {
        int tag = value[1] & 0xFF;
        int action = mapStatus(tag);
        if (action > 0) {
            sendInThread(action);
        }
        byte[] response = new byte[20];
        response[0] = (byte) 0x90;
        response[1] = 0;
        sendBytes(response);
        complete();
    }

    // maps to key codes: play/pause, next, previous
    private int mapStatus(int status) {
        switch (status) {
            case 0:
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        GattApp.getInstance().getMediaController().open();
                    }
                });
                break;
            case 1:
                return 0x55;
            case 2:
                // With either track-order flag set, status 2 gives 0x57 and status 3 gives 0x58;
                // with neither set the two values swap, so status 2 gives 0x58.
                if (GattApp.getInstance().getConfig().isTrackOrderDirect()
                        || GattApp.getInstance().getConfig().isTrackOrderDirectV2())
                    return 0x57;
                else
                    return 0x58;
            case 3:
                if (GattApp.getInstance().getConfig().isTrackOrderDirect()
                        || GattApp.getInstance().getConfig().isTrackOrderDirectV2())
                    return 0x58;
                else
                    return 0x57;
            // Status 0 falls through to -1 after posting, as does any status above 3, so neither
            // leads to a broadcast.
            default:
                break;
        }

        return -1;
    }

    private void sendInThread(final int command) {
        new Thread() {
            public void run() {
                sendCommand(command);
            };
        }.start();
    }

    @TargetApi(19)
    public void sendCommand(int c) {
        Intent intent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_COMMAND");
        intent.putExtra("command", c);
        IntentBroadcaster.getInstance().sendBroadcast(intent);
    }

    @Override
    public int[] getCodes() {
        return new int[] { 16 };
    }
}
