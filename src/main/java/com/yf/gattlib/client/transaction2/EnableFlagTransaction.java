/*
 * Sends a 0x05 request whose byte 1 carries the enabled flag. DataSetReceiveTransaction then
 * matches 0x85 ack frames and 0x06 data frames and turns byte 2 of the data frame into a Result.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.util.ChecksumUtils;

public class EnableFlagTransaction extends DataSetReceiveTransaction {
    private boolean enabled = false;

    public EnableFlagTransaction(boolean enabled, DataListener listener) {
        super(0x86, listener);
        this.enabled = enabled;
    }

    @Override
    protected void sendRequest() {
        byte[] value = new byte[20];
        value[0] = 0x05;
        // Byte 1 is only ever 0x01 or 0x00.
        value[1] = (byte)(enabled ? 0x01 : 0x00);
        ChecksumUtils.appendChecksum(value);
        sendBytes(value);
    }

    protected boolean isAckFrame(byte[] value) {
        int frameType = value[0] & 0xff;
        return frameType == 0x85;
    }

    protected boolean isDataFrame(byte[] value) {
        int frameType = value[0] & 0xff;
        return frameType == 0x06;
    }

    protected  Result parseResult(byte[] value) {
        // Uses the same table as the other status queries: 0 gives (false, true), 1 gives (true,
        // true), and any other status gives (false, false).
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
