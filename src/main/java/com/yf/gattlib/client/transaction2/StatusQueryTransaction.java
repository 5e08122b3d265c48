/*
 * Queries status with a 0x12 request while DataSetReceiveTransaction drives the exchange. Frames
 * starting 0x92 are treated as acks and frames starting 0x13 as data. Byte 2 of the data frame
 * picks the Result.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.util.ChecksumUtils;

public class StatusQueryTransaction extends DataSetReceiveTransaction{

    public StatusQueryTransaction(DataListener listener) {
        super(0x93, listener);
    }

    @Override
    protected void sendRequest() {
        byte[] value = new byte[20];
        value[0] = 0x12;
        ChecksumUtils.appendChecksum(value);
        sendBytes(value);
    }

    @Override
    protected boolean isAckFrame(byte[] value) {
        int frameType = value[0] & 0xff;
        return frameType == 0x92;
    }

    @Override
    protected boolean isDataFrame(byte[] value) {
        int frameType = value[0] & 0xff;
        return frameType == 0x13;
    }

    @Override
    protected Result parseResult(byte[] value) {
        // Status 0 gives (false, true), 1 gives (true, true), and any other value gives (false,
        // false). This is the same table as the 0x1c and 0x05 queries.
        int status = value[2] & 0xff;

        Result result = null;

        switch (status) {
            case 0x00:
                result = new Result(false, true, status);
                break;
            case 0x01: // success
                result = new Result(true, true, status);
                break;
            default:
                result = new Result(false, false, status);
                break;
        }

        return result;
    }
}
