/*
 * Builds a single 20-byte frame with header 14 and the caller's command in byte 1, then appends
 * the checksum; the command value is logged at error level.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.FrameTransaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

public class CameraCommand extends FrameTransaction {
	private byte command;

	public CameraCommand(byte command) {
		this.command = command;
	}

	@Override
	protected byte[] createPacket() {
		LogUtils.logError("Camera", "get command " + command);
		byte[] bytes = new byte[20];
		bytes[0] = 14;
		bytes[1] = command;
		ChecksumUtils.appendChecksum(bytes);
		return bytes;
	}
}
