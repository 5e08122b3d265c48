/*
 * Shared base for requests answered with a 0x81 ack frame and a 0x02 data frame; byte 2 of the
 * data frame sets the Result. A subclass such as DeviceStateTransaction only overrides
 * sendRequest.
 */
package com.yf.gattlib.client.transaction2;

public abstract class ResponseStatusTransaction extends DataSetReceiveTransaction {
    public ResponseStatusTransaction(DataListener listener) {
        super(0x82, listener);
    }
    
    protected boolean isAckFrame(byte[] value) {
        int frameType = value[0] & 0xff;
        return frameType == 0x81;
    }
    
    protected boolean isDataFrame(byte[] value) {
        int frameType = value[0] & 0xff;
        return frameType == 0x02;
    }

    protected  Result parseResult(byte[] value) {
        // Unlike the other status parsers, every status yields true as the second flag: 1 gives
        // (true, true) and anything else gives (false, true).
        int status = value[2] & 0xff;

        Result result = null;

        switch (status) {
            case 0x01: // success
                result = new Result(true, true, status);
                break;
            default:
                result = new Result(false, true, status);
                break;
        }

        return result;
    }
}
