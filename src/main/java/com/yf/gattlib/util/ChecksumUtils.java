package com.yf.gattlib.util;

public final class ChecksumUtils {

    /*
     * Compute checksum
     */
    public static byte computeChecksum(byte[] input, int offset, int length) {

        // Sums bytes from offset up to index length (exclusive), wrapping modulo 256, e.g. 0x10 +
        // 0x20 + 0xF0 = 0x120 gives 0x20.
        byte sum = 0x00;
        for (int i = offset; i < length; i++) {
            sum += input[i];
        }

        return sum;
    }

    /*
     * Append checksum byte to the end of data block
     */
    public static void appendChecksum(byte[] input) {

        // The last byte is reserved for the checksum and overwritten; an empty array throws.
        int end = input.length - 1;
        byte check = computeChecksum(input, 0, end);
        input[end] = check;
    }

    private static final String TAG = ChecksumUtils.class.getSimpleName();

    /*
     * Verify and validate data block
     */
    public static boolean verifyChecksum(byte[] origin) {
        // Compares the stored last byte with the wrapped sum of all bytes before it.
        int end = origin.length - 1;
        byte sum = computeChecksum(origin, 0, end); // sum without last byte
        LogUtils.logInfo(TAG, "checksum: " + origin[end] + ", " + sum);
        return origin[end] == sum;
    }

}
