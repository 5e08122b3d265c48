/*
 * Turns bytes 8–13 of the reply into three four-digit hex strings, each pair written high byte
 * first.
 */
package com.yf.gattlib.client.transaction2;

public class VersionStringTransaction extends StringArrayTransaction {

    public VersionStringTransaction(StringArrayListener listener) {
        super(listener);
    }

    @Override
    protected String[] parseStrings(byte[] value) {
        String[] strings = new String[3];

        // Bytes 8 and 9 holding 34 12 give "1234". A negative byte such as 0xab prints as ab,
        // because %x formats a Byte as unsigned.
        strings[0] = String.format("%02x%02x", value[9], value[8]);
        strings[1] = String.format("%02x%02x", value[11], value[10]);
        strings[2] = String.format("%02x%02x", value[13], value[12]);

        return strings;
    }
}
