/*
 * Downloads a data set from the device: it asks with a blank request frame and reads the device's
 * answer as started, finished or refused. DataSetReceiveTransaction handles frame parsing,
 * acknowledgements and reassembly.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.util.ChecksumUtils;

/**
 * 从设备下载大数据的事务
 */
public class DataSetDownloadTransaction extends DataSetReceiveTransaction {


    public DataSetDownloadTransaction(DataListener listener) {
        // 155 becomes byte 0 of every acknowledgement the base class sends back.
        super(155, listener);
    }

    @Override
    protected boolean isAckFrame(byte[] data) {
        return (data[0] & 0xFF) == 154;
    }

    @Override
    protected boolean isDataFrame(byte[] data) {
        return (data[0] & 0xFF) == 27;
    }

    @Override
    protected Result parseResult(byte[] data) {
        Result result;//[2] 结果
        switch (data[2] & 0xFF) {
            case 0: //结束
                result = new Result(false, true, data[2] & 0xFF);
                break;
            case 1: //开始下载
                result = new Result(true, true, data[2] & 0xFF);
                break;
            default: //表示不成功
                result = new Result(false, false, data[2] & 0xFF);
        }
        return result;
    }

    @Override
    protected void sendRequest() {
        // Only byte 0 (26) and the appended checksum are set.
        byte[] tmp = new byte[20];  //发送的是空包
        tmp[0] = (byte) 26;
        ChecksumUtils.appendChecksum(tmp);
        sendBytes(tmp);
    }
}
