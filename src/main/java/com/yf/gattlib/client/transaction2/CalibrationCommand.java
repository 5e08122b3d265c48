package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

/**
 * Sends header 3 with sub-code 4, then waits for a reply with header 131 (3 + 128) and byte 2
 * equal to 4.
 */
public class CalibrationCommand extends Transaction {
	public static class CalibrationParams {
		private int value1;
		private int value2;
		private int value3;
		private int value4;
		private int value5;
		private int value6;
		private int value7;

		public CalibrationParams(int x1, int x2, int x3, int x4, int x5,
			int x6, int x7) {
			value1 = x1;
			value2 = x2;
			value3 = x3;
			value4 = x4;
			value5 = x5;
			value6 = x6;
			value7 = x7;
		}
	}

	public interface CalibrationListener {
		void onResult(boolean success);
	}

	private CalibrationListener listener;
	private CalibrationParams params;

	public CalibrationCommand(CalibrationParams value,
							  CalibrationListener listener) {
		this.listener = listener;
		params = value;
	}

	@Override
	public void onEvent(int msg, int event, int param, Object... params) {
		// An exit with event 0 reports success. Any other exit event, including a timeout or
		// abort, reports failure.
		switch (msg) {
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
		// Frames that don't match are ignored, and the middle timer keeps running.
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
		// Each value is truncated to its low byte, except value4, which takes two bytes
		// little-endian. For example, value4 = 0x0123 gives 0x23 then 0x01.
		data[2] = (byte) params.value1;
		data[3] = (byte) params.value2;
		data[4] = (byte) params.value3;
		data[5] = (byte) params.value4;
		data[6] = (byte) (params.value4 >> 8);
		data[7] = (byte) params.value5;
		data[8] = (byte) params.value6;
		data[9] = (byte) params.value7;
		ChecksumUtils.appendChecksum(data);
		sendBytes(data);
		// The timer is started only after the frame is handed off.
		startMiddleTimer();
	}

	private void notifyListener(boolean success) {
		if (listener != null) {
			listener.onResult(success);
		}
	}
}
