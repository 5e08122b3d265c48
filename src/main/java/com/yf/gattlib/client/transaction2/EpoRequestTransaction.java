/*
 * Answers frames for code 31, as listed by getCodes. Each received frame gets a 20-byte reply with
 * byte 0 set to -97 (0x9F) and byte 1 to 0, sent without a checksum, and then the callback is
 * told.
 */
package com.yf.gattlib.client.transaction2;

import android.util.Log;

import com.yf.gattlib.client.transaction.BaseCommandTransaction;

/**
 * 回复设备的EPO请求
 */
public class EpoRequestTransaction extends BaseCommandTransaction {
    private EpoRequestTransaction.EpoCallback listener;
    public EpoRequestTransaction(EpoRequestTransaction.EpoCallback listener) {
        this.listener = listener;
    }
    @Override
    public void onReceive(byte[] bytes, Object... objects) {
        Log.i("EpoTest","DeviceRequestEpoTransaction onGetValue");
        byte[] tmp = new byte[20];
        tmp[0] = (byte) -97;
        tmp[1] = (byte)0;
        sendBytes(tmp);
        listener.onComplete();
    }
    @Override
    public int[] getCodes() {
        return new int[]{31};
    }
    public interface EpoCallback {
        void onComplete();
    }
}
