package com.yf.gattlib.client.transaction2;

import android.util.Log;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

/**
 * Sends four values under header 8 and waits for a 20-byte reply with header 136 (8 + 128).
 */
public class WriteConfigCommand extends Transaction {

	private static final String tag = WriteConfigCommand.class.getSimpleName();
	private int first;
	private int second;
	private int third;
	private int fourth;
	private WriteConfigListener listener4;

	public interface WriteConfigListener {
		void onResult(boolean success);
	}

	public WriteConfigCommand(int a, int b, int c, int d,
		WriteConfigListener listener) {
		first = a;
		second = b;
		third = c;
		fourth = d;
		this.listener4 = listener;
	}

	@Override
	public void onEvent(int msg, int event, int param, Object... params) {
		Log.e(tag, "onTransactionEvent event=" + msg + "; param1=" + event + "; param2="
			+ param);
		switch (msg) {
			case 2: {
				switch (event) {
					case 0:
						if (listener4 != null) {
							listener4.onResult(true);
						}
						break;
					default:
						if (listener4 != null) {
							listener4.onResult(false);
						}
						break;
				}
				break;
			}
			default: {
				super.onEvent(msg, event, param, params);
				break;
			}
		}
	}

	@Override
	public void onReceive(byte[] data, Object... objs) {
		// Frames with a different length or header are ignored, and the timer keeps running.
		if (data != null && data.length == 20
			&& (data[0] & 0xff) == 136) {
			stopMiddleTimer();
			switch (data[1]) {
				case 0:
					complete();
					break;
				default:
					setState(-1);
					break;
			}
		}
	}

	@Override
	public void onStart() {
		sendConfig();
		// The timer is started only after the frame is handed off.
		startMiddleTimer();
	}

	/**
	 * The first three values are 32-bit little-endian. fourth keeps only its low 16 bits: 0x12345
	 * is sent as 0x45 then 0x23, and bit 16 is dropped.
	 */
	private void sendConfig() {
		byte[] data = new byte[20];
		data[0] = 8;
		data[1] = (byte) first;
		data[2] = (byte) (first >> 8);
		data[3] = (byte) (first >> 16);
		data[4] = (byte) (first >> 24);
		data[5] = (byte) second;
		data[6] = (byte) (second >> 8);
		data[7] = (byte) (second >> 16);
		data[8] = (byte) (second >> 24);
		data[9] = (byte) third;
		data[10] = (byte) (third >> 8);
		data[11] = (byte) (third >> 16);
		data[12] = (byte) (third >> 24);
		data[13] = (byte) fourth;
		data[14] = (byte) (fourth >> 8);
		ChecksumUtils.appendChecksum(data);
		sendBytes(data);
	}
}
