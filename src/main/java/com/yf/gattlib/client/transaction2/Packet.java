/*
 * Wraps one received 20-byte frame so it can be checked and decoded. isValid requires a length of
 * exactly 20, a header byte equal to expectedHeader and a passing checksum. isSuccess and
 * toReading index the array directly, so they belong after isValid returns true.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.data.Reading;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet {
	private final static String tag = Packet.class.getSimpleName();
	private int expectedHeader;
	private byte[] data;

	public Packet(int expectedHeader, byte[] data) {
		this.expectedHeader = expectedHeader;
		this.data = data;
	}

	public boolean isValid() {
		if (data == null || data.length != 20) {
			LogUtils.logError(tag, "null or size zero");
			return false;
		}
		// A header mismatch returns false without logging, unlike the other two checks.
		if ((data[0] & 0xff) != expectedHeader) {
			return false;
		}
		if (!ChecksumUtils.verifyChecksum(data)) {
			LogUtils.logError(tag, "crc invalid");
			return false;
		}
		return true;
	}

	/**
	 * A status byte 1 of zero counts as success, and any other value counts as failure.
	 */
	public boolean isSuccess() {
		return (data[1] & 0xff) == 0;
	}

	public Reading toReading() {
		// Four little-endian ints from bytes 2 to 17. For example, bytes 2..5 = 01 00 00 00 gives
		// step = 1.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) buffer).position(2);
		Reading record = new Reading();
		record.step = buffer.getInt();
		record.distance = buffer.getInt();
		record.calorie = buffer.getInt();
		record.totalTime = buffer.getInt();
		return record;
	}
}
