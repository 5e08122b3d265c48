/*
 * Sends a riding settings frame with header -107 and finishes on the write flag rather than on a
 * reply. onStart encodes the enable flag, four single-byte settings and 16-bit speed and distance,
 * then sends the frame through send without starting a timer. onReceive ignores all data.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class SettingsCommand extends Transaction {

	private boolean enabled;
	private int ridingStatus;
	private int interval;
	private int duration;
	private int direction;
	private int speed;
	private int distance;

	public SettingsCommand(boolean enabled, int ridingStatus, int interval,
		int duration, int direction, int speed, int distance) {
		this.enabled = enabled;
		this.ridingStatus = ridingStatus;
		this.interval = interval;
		this.duration = duration;
		this.direction = direction;
		this.speed = speed;
		this.distance = distance;
	}

	@Override
	public void onReceive(byte[] data, Object... objs) {
	}

	@Override
	public void onFlag(boolean v) {
		// The base handler runs first; a true flag completes the transaction and a false flag sets
		// state -4.
		super.onFlag(v);
		if (v) {
			complete();
		} else {
			setState(-4);
		}
	}

	@Override
	public void onStart() {
		byte[] data = new byte[20];
		data[0] = -107;
		// 0 means enabled, 1 means disabled
		data[1] = (byte) (enabled ? 0 : 1);
		// speed and distance go out as 16-bit little-endian values and the rest as single bytes.
		// For example, speed = 300 gives 0x2C then 0x01.
		data[2] = (byte) ridingStatus;
		data[3] = (byte) interval;
		data[4] = (byte) duration;
		data[5] = (byte) direction;
		data[6] = (byte) speed;
		data[7] = (byte) (speed >> 8);
		data[8] = (byte) distance;
		data[9] = (byte) (distance >> 8);
		ChecksumUtils.appendChecksum(data);
		// The whole 20-byte array is passed together with its full length.
		send(data, data.length, 0);
	}
}
