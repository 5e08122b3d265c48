/*
 * Writes the user profile to the device and reports a boolean result. onStart packs the fields and
 * starts the middle timer, onReceive matches the reply, and onEvent turns a type 2 event into
 * notifyResult. A reply with the wrong length or tag is ignored and the timer keeps running. A
 * matching reply with a non-zero status sets state -1.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

/**
 * Sends 0x03/0x04 with the user's height, weight, age, step goal and sex, and waits for a 20-byte
 * 0x83 reply that echoes 0x04 in byte 2.
 */
public class SetParamsTransaction extends Transaction {
    private int height;
    private int weight;
    private int age;
    private int goal;
    private int sex;
    private ParamsListener listener;

    public interface ParamsListener {
        public void onResult(boolean success);
    }

    public SetParamsTransaction(int height, int weight, int age, int goal, int sex,
                                ParamsListener listener) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.goal = goal;
        this.sex = sex;
        this.listener = listener;
    }

    @Override
    public void onEvent(int type, int value, int extra, Object... args) {
        switch (type) {
        case 2:
            switch (value) {
            // Value 0 of a type 2 event means success and any other value reports false. Every
            // other event type goes to Transaction.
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
        if (value == null || value.length != 20) {
            return ;
        }

        if ((value[0] & 0xff) != 0x83 || (value[2] & 0xff) != 0x04) {
            return;
        }

        // The timer stops only after the length and tag checks, so unrelated frames cannot end the
        // wait.
        stopMiddleTimer();
        // value[1] is compared as a signed byte, which matches only 0x00. Every other status, 0x80
        // to 0xff included, takes the failure path.
        if (value[1] == 0x00) {
            complete();
        } else {
            setState(-1);
        }
    }


    @Override
    public void onStart() {
        byte[] value = new byte[20];

        value[0] = 0x03;
        value[1] = 0x04;

        // Every field except goal is cut to its low byte. goal goes little-endian in bytes 5–6,
        // so 1000 is sent as E8 03.
        value[2] = (byte) height;
        value[3] = (byte) weight;
        value[4] = (byte) age;
        value[5] = (byte) goal;
        value[6] = (byte) (goal >> 8);
        value[7] = (byte) sex;

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);

        startMiddleTimer();
    }

    /**
     * A null listener is allowed; the result is then dropped.
     */
    private void notifyResult(boolean success) {
        if(listener != null) {
            listener.onResult(success);
        }
    }
}
