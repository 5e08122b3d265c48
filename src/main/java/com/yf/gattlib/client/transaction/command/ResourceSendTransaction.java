/*
 * Passes the listener and source to StreamedDataCommand with the fixed values 23 and 151; the
 * class adds nothing else, so the base does all sending.
 */
package com.yf.gattlib.client.transaction.command;

import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;

public class ResourceSendTransaction extends StreamedDataCommand {
	public ResourceSendTransaction(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 151 is 23 plus 128.
		super(listener, 23, 151, source);
	}
}
