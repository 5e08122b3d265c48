/*
 * Writes 14 bytes into a numbered slot on the device with one 20-byte packet, then reports the
 * outcome as a boolean. onStart sends the packet and arms the middle timer. onReceive ends on a
 * matching reply. onEvent turns the final stage of event type 2 into true for 0 and false
 * otherwise.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.transaction2.BoolCallback;
import com.yf.gattlib.util.ChecksumUtils;

public class WriteDataTransaction extends Transaction{

	public BoolCallback callback;
	private byte[] data;
	private static final String tag = WriteDataTransaction.class.getSimpleName();
	private int slot = 0x00;
	
	public WriteDataTransaction(BoolCallback callback, byte[] data, int slot) {
		this.slot = slot;
		this.callback = callback;
		this.data = data;
	}

	@Override
	public void onReceive(byte[] value, Object... args) {
		if (value == null)
			return;
		// A reply is handled only if both tests match; byte 1 is the status, and zero means success.
		if ((value[0]&0xFF) == 0x83 && (value[2]&0xFF) == 0x02) {
			stopMiddleTimer();
			switch(value[1]&0xFF) {
			case 0x00:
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
		byte[] packet = new byte[20];
		packet[0] = 0x03;
		packet[1] = 0x02;
		// Only the low byte of slot is sent, so 300 goes out as 44.
		packet[2] = (byte) slot;
		for (int i=0; i<14; i++) {
			// data must hold at least 14 bytes; they fill positions 3 to 16.
			packet[3 + i] = data[i];
		}
		ChecksumUtils.appendChecksum(packet);
		sendBytes(packet);
		startMiddleTimer();
	}

	@Override
	public void onEvent(int type, int stage, int tid,
			Object... args) {
		if (2 != type) {
			super.onEvent(type, stage, tid, args);
			return;
		}

		switch (stage) {
		case 0:
			notifyResult(true);
			break;
		default:
			notifyResult(false);
			break;
		}
	}

	private void notifyResult(boolean success) {
		if (callback != null) {
			callback.onResult(success);
		}
	}
}
