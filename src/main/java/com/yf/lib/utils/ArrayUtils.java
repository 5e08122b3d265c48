package com.yf.lib.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the text that Arrays.toString(int[]) writes.
 */
public class ArrayUtils {
    /**
     * "[1, 2, 3]" gives {1, 2, 3}; the brackets may be left out. Null or blank text gives an
     * empty array.
     */
    public static int[] parseIntArray(String text) {
        List<Integer> values = new ArrayList<Integer>();
        if (text != null) {
            for (String item : text.replace("[", "").replace("]", "").split(",")) {
                item = item.trim();
                if (item.length() > 0) {
                    values.add(Integer.parseInt(item));
                }
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
