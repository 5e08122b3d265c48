/*
 * Answers frames for code 32, as listed by getCodes. Each received frame gets a 20-byte reply with
 * byte 0 set to -96 (0xA0) and byte 1 to 0, sent without a checksum, and then the listener is
 * told.
 */
package com.yf.gattlib.client.transaction2;

import android.util.Log;

import com.yf.gattlib.client.transaction.BaseCommandTransaction;

/**
 * 回复设备的位置请求
 */
public class LocationRequestTransaction extends BaseCommandTransaction {
    private LocationRequestTransaction.RequestListener listener;
    public LocationRequestTransaction(LocationRequestTransaction.RequestListener listener) {
        this.listener = listener;
    }
    @Override
    public void onReceive(byte[] bytes, Object... objects) {
        Log.i("EpoTest","DeviceRequestLocationTransaction onGetValue");
        byte[] tmp = new byte[20];
        tmp[0] = (byte) -96;
        tmp[1] = (byte)0;
        sendBytes(tmp);
        listener.onComplete();
    }
    @Override
    public int[] getCodes() {
        return new int[]{32};
    }
    public interface RequestListener {
        void onComplete();
    }
}
