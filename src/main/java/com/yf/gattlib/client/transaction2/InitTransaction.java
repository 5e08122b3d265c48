/*
 * Sends the initialization settings to the device as a data set under command 1, accepting replies
 * with code 0x81, and also listens for the device's answer. The constructor registers a passive
 * receiver listing code 2 with the shared TransactionContext; when it delivers, it cancels itself
 * and forwards data, completion flag and error code to the caller's callback. The class is its own
 * SendListener, so a failed send cancels the passive receiver, while success, progress and
 * timeouts do nothing here.
 */
package com.yf.gattlib.client.transaction2;

import android.util.Log;

import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction.model.InitSettings;
import com.yf.gattlib.util.DateTimeUtils;

/**
 * 发送初始化数据, 并等待设备被动返回的数据
 */
public class InitTransaction extends DataSetSendTransaction implements DataSetSendTransaction.SendListener {
    private String logTag = "XH3sInitTransaction";
    private InitSettings deviceInfo;
    private InitPassiveTransaction passiveTransaction;
    private DataSetReceiveTransaction.DataListener callback;

    public InitTransaction(InitSettings deviceInfo, DataSetReceiveTransaction.DataListener callback) {
        // The listener is set after the super call because the super call cannot pass this.
        super(null, 1, 0x81);
        setListener(this);
        //发送包
        this.deviceInfo = deviceInfo;
        this.callback = callback;


        TransactionContext context = TransactionContext.getInstance();
        //被动返回，收回以后返回的数据
        passiveTransaction = new InitPassiveTransaction(-1, new DataSetReceiveTransaction.DataListener() {
            @Override
            public void onData(byte[] data, boolean complete, int errorCode) {
                if (data != null) {
                    Log.i(logTag, "onDownloadDataSet data len:" + data.length);
                }
                // The passive receiver is cancelled before the callback runs.
                context.cancel(passiveTransaction);
                InitTransaction.this.callback.onData(data, complete, errorCode);
            }
        });
        Log.i(logTag, "onDownloadDataSet addPassiveTransaction");
        context.registerPassive(passiveTransaction);
    }

    @Override
    protected byte[] buildPayload() {
        // 23 bytes, multi-byte values little-endian; bytes 21 and 22 stay zero. As 16-byte blocks
        // this makes two frames.
        byte[] tmp = new byte[23];
        // Seconds since 2014 fill bytes 1..4 and the time zone in half hours fills byte 5; byte 19
        // repeats the zone in quarter hours.
        long mLeft = DateTimeUtils.getSecondsSince2014();
        tmp[0] = (byte) 0x01;
        tmp[1] = (byte) mLeft;
        tmp[2] = (byte) (mLeft >> 8);
        tmp[3] = (byte) (mLeft >> 16);
        tmp[4] = (byte) (mLeft >> 24);
        byte timezone = (byte) DateTimeUtils.getTimeZoneHalfHours();
        tmp[5] = timezone;
        tmp[6] = (byte) deviceInfo.getAge();
        tmp[7] = (byte) deviceInfo.getHeight();
        tmp[8] = (byte) deviceInfo.getGender();
        //体重占2个字节
        tmp[9] = (byte) deviceInfo.getWeight();
        tmp[10] = (byte) (deviceInfo.getWeight() >> 8);
        tmp[11] = (byte) deviceInfo.getStrideLength();
        tmp[12] = (byte) deviceInfo.getLanguage();
        tmp[13] = (byte) (deviceInfo.isFahrenheit() ? 1 : 0);
        tmp[14] = (byte) (deviceInfo.isImperialUnit() ? 1 : 0);
        tmp[15] = (byte) deviceInfo.getHourFormat();
        tmp[16] = (byte) deviceInfo.getFixedHrMode();
        tmp[17] = (byte) deviceInfo.getStepDisplayType();
        tmp[18] = (byte) deviceInfo.getActivityTimeDisplayType();
        tmp[19] = (byte) DateTimeUtils.getTimeZoneQuarterHours();
        tmp[20] = (byte) (deviceInfo.getExtendedOption());
        return tmp;
    }

    @Override
    public void onResult(boolean success) {
        //失败就取消接收这个命令
        if (!success) {
            TransactionContext context = TransactionContext.getInstance();
            if (passiveTransaction != null) {
                context.cancel(passiveTransaction);
            }
        }
    }

    @Override
    public void onProgress(int progress) {


    }

    @Override
    public void onTimeout() {

    }


    class InitPassiveTransaction extends DeviceStateTransaction {

        public InitPassiveTransaction(int commandId, DataSetReceiveTransaction.DataListener listener) {
            super(commandId, listener);
        }

        /**
         * Lists code 2 for the passive receiver.
         */
        @Override
        public int[] getCodes() {
            return new int[]{2};
        }
    }

}
