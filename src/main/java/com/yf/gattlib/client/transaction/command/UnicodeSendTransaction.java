/*
 * Passes the listener and source to StreamedDataCommand with the fixed values 22 and 150; the
 * class adds nothing else, so the base does all sending.
 */
package com.yf.gattlib.client.transaction.command;

import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;

public class UnicodeSendTransaction extends StreamedDataCommand {
	public UnicodeSendTransaction(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 150 is 22 plus 128.
		super(listener, 22, 150, source);
	}
}
