/*
 * Passes the listener and source to StreamedDataCommand with the fixed values 36 and 164; all
 * sending behaviour comes from that base class.
 */
package com.yf.gattlib.client.transaction.command;

import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;

public class GbkSendTransaction extends StreamedDataCommand {
	public GbkSendTransaction(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 164 is 36 plus 128.
		super(listener, 36, 164, source);
	}
}
