/*
 * Handles device-started commands with code 15. The code in byte 1 goes to handleCode, then a 0x8F
 * acknowledgement with a checksum is sent and the transaction completes.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.util.ChecksumUtils;

public abstract class CommandTransaction extends BaseCommandTransaction {

    protected abstract void handleCode(int code);

    @Override
    public void onReceive(byte[] value, Object... args) {
        // Read unsigned, so a byte of 0xFF gives 255, not -1.
        int tag = value[1] & 0xFF;
        dispatchCode(tag);
        byte[] response = new byte[20];
        response[0] = (byte) 0x8F;
        response[1] = 0;
        ChecksumUtils.appendChecksum(response);
        sendBytes(response);

        complete();
    }

    private void dispatchCode(int tag) {
        handleCode(tag);
    }

    @Override
    public int[] getCodes() {
        return new int[] { 15 };
    }
}
