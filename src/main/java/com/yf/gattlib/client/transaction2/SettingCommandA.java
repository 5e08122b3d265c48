package com.yf.gattlib.client.transaction2;

public class SettingCommandA extends StreamedDataCommand {
	public SettingCommandA(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 151 is 23 plus 128.
		super(listener, 23, 151, source);
	}
}
