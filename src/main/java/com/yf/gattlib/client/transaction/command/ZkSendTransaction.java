/*
 * Passes the listener and source to StreamedDataCommand with the fixed values 35 and 163; all
 * sending behaviour comes from that base class.
 */
package com.yf.gattlib.client.transaction.command;

import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;

public class ZkSendTransaction extends StreamedDataCommand {
	public ZkSendTransaction(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 163 is 35 plus 128.
		super(listener, 35, 163, source);
	}
}
