package com.yf.gattlib.client.transaction2;

public class SettingCommandD extends StreamedDataCommand {
	public SettingCommandD(DataSetSendTransaction.SendListener listener,
		StreamedDataCommand.StreamSource source) {
		// 150 is 22 plus 128.
		super(listener, 22, 150, source);
	}
}
