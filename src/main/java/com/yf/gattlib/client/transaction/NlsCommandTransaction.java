/*
 * Turns a device-started media command with code 16 into a key-code broadcast, or, for command 0,
 * into opening the media controller on the main thread. onReceive maps byte 1 through mapCommand
 * and broadcasts any positive result on a new thread. It then always answers with 0x90 and
 * completes.
 */
package com.yf.gattlib.client.transaction;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;

public class NlsCommandTransaction extends BaseCommandTransaction {

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(byte[] value, Object... args) {
        int tag = value[1] & 0xFF;
        int action = mapCommand(tag);
        // Command 0 and unknown commands give -1, so nothing is broadcast for them; command 0 has
        // already posted its work to the main looper.
        if (action > 0) {
            sendInThread(action);
        }
        // The reply is sent and the transaction completes whatever the command was.
        byte[] response = new byte[20];
        response[0] = (byte) 0x90;
        response[1] = 0;
        sendBytes(response);
        complete();
    }

    // maps to key codes: play/pause, next, previous, volume up, volume down
    private int mapCommand(int command) {
        switch (command) {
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
                return 0x57;
            case 3:
                return 0x58;
            case 4:
                return 0x18;
            case 5:
                return 0x19;
            default:
                break;
        }

        return -1;
    }

    private void sendInThread(final int command) {
        // Each command gets a fresh thread, so broadcasts are not ordered against each other or
        // against the reply.
        new Thread() {
            public void run() {
                sendCommand(command);
            };
        }.start();
    }

    @TargetApi(19)
    public void sendCommand(int action) {
        Intent intent = new Intent("com.yf.gattlib.intent.action.NLSERVICE_COMMAND");
        intent.putExtra("command", action);
        IntentBroadcaster.getInstance().sendBroadcast(intent);
    }

    @Override
    public int[] getCodes() {
        return new int[] { 16 };
    }
}
