/*
 * Sends a user profile frame to the device and reports the outcome through an optional listener.
 * onStart writes subcommand 4 under header 3, sends the frame and starts the middle timer.
 * onReceive waits for a 20-byte reply with header 131 that echoes subcommand 4, stops the timer,
 * and completes or fails according to the status byte. The exit message then reaches onEvent,
 * which passes the result to the listener.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class CalibrationCommand extends Transaction {
	public static class CalibrationParams {
		private int height;
		private int weight;
		private int age;
		private int goal;
		private int sex;
		private int language;
		private int unit;

		public CalibrationParams(int height, int weight, int age, int goal, int sex,
			int language, int unit) {
			this.height = height;
			this.weight = weight;
			this.age = age;
			this.goal = goal;
			this.sex = sex;
			this.language = language;
			this.unit = unit;
		}
	}

	public interface CalibrationListener {
		void onResult(boolean success);
	}

	private CalibrationListener listener;
	private CalibrationParams params;

	public CalibrationCommand(CalibrationParams params,
							  CalibrationListener listener) {
		this.listener = listener;
		this.params = params;
	}

	@Override
	public void onEvent(int msg, int event, int param, Object... params) {
		switch (msg) {
			// Message 2 is the exit message checked by Events.isExit; event 0 reports success and
			// any other event reports failure.
			case 2: {
				switch (event) {
					case 0:
						notifyListener(true);
						break;
					default:
						notifyListener(false);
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
		// 131 is request header 3 with the high bit set, and byte 2 must echo subcommand 4; other
		// frames are ignored and the timer keeps running.
		if (data != null && data.length == 20
			&& (data[0] & 0xff) == 131
			&& (data[2] & 0xff) == 4) {
			stopMiddleTimer();
			if (data[1] == 0) {
				complete();
			} else {
				setState(-1);
			}
		}
	}

	@Override
	public void onStart() {
		byte[] data = new byte[20];
		data[0] = 3;
		data[1] = 4;
		// Each value is truncated to its low byte, except goal, which takes two bytes
		// little-endian. For example, goal = 0x0123 gives 0x23 then 0x01.
		data[2] = (byte) params.height;
		data[3] = (byte) params.weight;
		data[4] = (byte) params.age;
		data[5] = (byte) params.goal;
		data[6] = (byte) (params.goal >> 8);
		data[7] = (byte) params.sex;
		data[8] = (byte) params.language;
		data[9] = (byte) params.unit;
		ChecksumUtils.appendChecksum(data);
		sendBytes(data);
		startMiddleTimer();
	}

	private void notifyListener(boolean success) {
		if (listener != null) {
			listener.onResult(success);
		}
	}
}
