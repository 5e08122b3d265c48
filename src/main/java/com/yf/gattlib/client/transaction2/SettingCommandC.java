package com.yf.gattlib.client.transaction2;

public class SettingCommandC extends StreamedDataCommand {
	public SettingCommandC(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 163 is 35 plus 128.
		super(listener, 35, 163, source);
	}
}
