/*
 * Configures StreamedDataCommand with 4 and 0x84 and passes the listener and stream source through
 * unchanged.
 */
package com.yf.gattlib.client.transaction2;

public class ShortConfigTransaction extends StreamedDataCommand {


    public ShortConfigTransaction(DataSetSendTransaction.SendListener listener, StreamSource streamSource) {
        super(listener, 4, 0x84, streamSource);
    }
}
