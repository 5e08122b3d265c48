/*
 * Sends a sensor schedule frame, made of an enable flag plus start and end hours and minutes, and
 * reports the result through an optional listener. onStart fills header 3 with subcommand 10,
 * sends the frame and starts the middle timer. onReceive stops the timer, then completes on status
 * 0 or fails otherwise. The exit message 2 then drives the listener.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class SensorConfigCommand extends Transaction {

	public interface SensorConfigListener {
		void onResult(boolean success);
	}

	private byte enabled;
	private byte startHour;
	private byte startMinute;
	private byte endHour;
	private byte endMinute;
	private SensorConfigListener listener;

	public SensorConfigCommand(byte enabled, byte startHour, byte startMinute, byte endHour,
		byte endMinute, SensorConfigListener listener) {
		this.enabled = enabled;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.listener = listener;
	}

	@Override
	public void onEvent(int msg, int event, int param, Object... params) {
		// On exit, event 0 reports true and any other event reports false; non-exit messages go to
		// the base class.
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
		if (data != null
			&& ((data[0] & 0xff) == 131 || (data[2] & 0xff) == 10)) {
			stopMiddleTimer();
			if ((data[1] & 0xff) == 0) {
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
		data[1] = 10;
		data[2] = enabled;
		data[3] = startHour;
		data[4] = startMinute;
		data[5] = endHour;
		data[6] = endMinute;
		// Bytes 7 to 10 are fixed constants, sent unchanged with every request.
		data[7] = -64;
		data[8] = 32;
		data[9] = 6;
		data[10] = 45;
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
