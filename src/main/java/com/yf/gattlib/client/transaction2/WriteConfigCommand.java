/*
 * Writes four activity totals to the device, the same fields Reading holds, and reports success to
 * an optional listener. onStart builds and sends the frame through sendConfig, then starts the
 * middle timer. A 20-byte reply with header 136 stops the timer and completes or fails according
 * to byte 1, and the exit message then reaches the listener.
 */
package com.yf.gattlib.client.transaction2;

import android.util.Log;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class WriteConfigCommand extends Transaction {

	private static final String tag = WriteConfigCommand.class.getSimpleName();
	private int steps;
	private int distance;
	private int calories;
	private int totalTime;
	private WriteConfigListener listener;

	public interface WriteConfigListener {
		void onResult(boolean success);
	}

	public WriteConfigCommand(int steps, int distance, int calories, int totalTime,
		WriteConfigListener listener) {
		this.steps = steps;
		this.distance = distance;
		this.calories = calories;
		this.totalTime = totalTime;
		this.listener = listener;
	}

	@Override
	public void onEvent(int msg, int event, int param, Object... params) {
		// Every event is logged at error level before dispatch, including non-exit ones.
		Log.e(tag, "onTransactionEvent event=" + msg + "; param1=" + event + "; param2="
			+ param);
		switch (msg) {
			case 2: {
				switch (event) {
					case 0:
						if (listener != null) {
							listener.onResult(true);
						}
						break;
					default:
						if (listener != null) {
							listener.onResult(false);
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
		// 136 is request header 8 with the high bit set; frames of the wrong length or with
		// another header are ignored.
		if (data != null && data.length == 20
			&& (data[0] & 0xff) == 136) {
			stopMiddleTimer();
			// The switch uses the signed byte, so only an exact zero completes; any other status,
			// negatives included, sets state -1.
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
		startMiddleTimer();
	}

	/**
	 * The first three values are 32-bit little-endian. totalTime keeps only its low 16 bits: 0x12345
	 * is sent as 0x45 then 0x23, and bit 16 is dropped.
	 */
	private void sendConfig() {
		byte[] data = new byte[20];
		data[0] = 8;
		data[1] = (byte) steps;
		data[2] = (byte) (steps >> 8);
		data[3] = (byte) (steps >> 16);
		data[4] = (byte) (steps >> 24);
		data[5] = (byte) distance;
		data[6] = (byte) (distance >> 8);
		data[7] = (byte) (distance >> 16);
		data[8] = (byte) (distance >> 24);
		data[9] = (byte) calories;
		data[10] = (byte) (calories >> 8);
		data[11] = (byte) (calories >> 16);
		data[12] = (byte) (calories >> 24);
		data[13] = (byte) totalTime;
		data[14] = (byte) (totalTime >> 8);
		ChecksumUtils.appendChecksum(data);
		sendBytes(data);
	}
}
