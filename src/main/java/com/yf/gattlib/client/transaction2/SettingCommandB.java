package com.yf.gattlib.client.transaction2;

public class SettingCommandB extends StreamedDataCommand {
	public SettingCommandB(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 164 is 36 plus 128.
		super(listener, 36, 164, source);
	}
}
