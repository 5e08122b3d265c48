/*
 * Streamed command that passes 30 and 158, which is 30 with the high bit set, to
 * StreamedDataCommand.
 */
package com.yf.gattlib.client.transaction2;

public class SettingCommandE extends StreamedDataCommand {
	private final static String TAG = SettingCommandE.class.getSimpleName();

	public SettingCommandE(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		super(listener, 30, 158, source);
	}
}
