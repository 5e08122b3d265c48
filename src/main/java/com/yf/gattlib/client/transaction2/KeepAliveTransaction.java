package com.yf.gattlib.client.transaction2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.client.transaction.BaseCommandTransaction;
import com.yf.gattlib.util.ChecksumUtils;

/**
 * Passive handler for code 20. Its 30 s timer runs on the main looper, so a handler registered
 * again on each connection leaves no thread behind.
 */
public class KeepAliveTransaction extends BaseCommandTransaction {
	private final static String tag = KeepAliveTransaction.class
		.getSimpleName();
	private Handler handler;

	public KeepAliveTransaction() {
		super();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						sendBattery((byte) 4);
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public void onReceive(byte[] data, Object... objs) {
		// Statuses 0 and 1 broadcast 2 or 3 and rearm a 30 s timer. If neither arrives again
		// within 30 s, 4 is broadcast. Status 2 broadcasts 4 immediately and ends the timer.
		// Unknown statuses return without an ack.
		switch (data[1] & 0xff) {
			case 0:
				handler.removeMessages(1);
				sendBattery((byte) 2);
				handler.sendEmptyMessageDelayed(1, 30 * 1000);
				break;
			case 1:
				handler.removeMessages(1);
				sendBattery((byte) 3);
				handler.sendEmptyMessageDelayed(1, 30 * 1000);
				break;
			case 2:
				handler.removeMessages(1);
				sendBattery((byte) 4);
				break;
			default:
				return;
		}
		// The ack reports the checksum result: 0 when it verifies, 1 otherwise.
		sendAck(ChecksumUtils.verifyChecksum(data));
	}

	@Override
	public int[] getCodes() {
		return new int[]{20};
	}

	private void sendBattery(byte value) {
		byte[] battery = new byte[2];
		battery[0] = 20;
		battery[1] = value;
		IntentBroadcaster.getInstance().send("battery", battery);
	}

	private void sendAck(boolean verified) {
		byte[] data = new byte[20];
		// -108 is 0x94, or 148 unsigned.
		data[0] = -108;
		data[1] = (byte) (verified ? 0 : 1);
		ChecksumUtils.appendChecksum(data);
		sendBytes(data);
	}
}
