package com.yf.gattlib.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StringUtils2 {

    /**
     * Find the longest prefix whose encoded representation has at most aLength bytes
     *
     * @param aStr input string
     * @param aLength maximum bytes
     * @param aEncoding charset used to calculate the length of the substring
     * @return prefix of aStr whose encoded representation is shorter or equal to aLength
     */
    public static String truncateToBytes(String aStr, int aLength, Charset aEncoding) {
        // Binary search over the prefix length. min always holds a prefix that fits; max starts at
        // the full length and then holds one that was too long.
        int mid, min = 0, max = aStr.length();
        for (;;) {
            mid = (max + min + 1) / 2;
            String subStr = aStr.substring(0, mid);
            byte[] data = subStr.getBytes(aEncoding);
            if (mid == min || mid == max) {
                // Example with UTF-8 and a limit of 3: "héllo" first tries "hél" (4 bytes, too
                // long), then "hé" (3 bytes), which is returned.
                return data.length > aLength ? aStr.substring(0, mid - 1) : aStr.substring(0, mid);
            }
            if (data.length == aLength) {
                return aStr.substring(0, mid);
            } else if (data.length > aLength) {
                max = mid;
            } else if (data.length < aLength) {
                min = mid;
            }
        }
    }

    /**
     * Returns chunks of magnitude bytes plus one shorter tail, e.g. 10 bytes split by 4 give 4, 4
     * and 2. Empty input gives an empty list; a magnitude of 0 throws.
     */
    public static List<byte[]> splitBytes(byte[] data, int magnitude) {

        int start = 0;
        int end = start;
        int count = data.length / magnitude;
        List<byte[]> result = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++) {
            start = end;
            end = start + magnitude;
            result.add(Arrays.copyOfRange(data, start, end));
        }
        if (end < data.length) { // has more
            result.add(Arrays.copyOfRange(data, end, data.length));
        }
        return result;
    }

}
