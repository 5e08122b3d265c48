/*
 * Turns incoming status frames into battery broadcasts: status 1 sends 5, status 2 sends 6, any
 * other status is ignored, and no reply is sent.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.client.transaction.BaseCommandTransaction;

public class BatteryTransaction extends BaseCommandTransaction {
	@Override
	public void onReceive(byte[] data, Object... objs) {
		switch (data[1] & 0xff) {
			case 1:
				sendBatteryEvent(5);
				break;
			case 2:
				sendBatteryEvent(6);
				break;
			default:
				break;
		}
	}

	/**
	 * The payload is two bytes, 21 and then the value, matching the code from getCodes.
	 */
	private void sendBatteryEvent(int info) {
		byte[] battery = new byte[2];
		battery[0] = 21;
		battery[1] = (byte) info;
		IntentBroadcaster.getInstance().send("battery", battery);
	}

	@Override
	public int[] getCodes() {
		return new int[]{21};
	}
}
