/*
 * Checks that ArrayUtils.parseIntArray reads the bracketed text that Arrays.toString produces, as
 * well as bare comma lists. An empty "[]" and null must both give an empty array.
 */
package com.yf.lib.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class ArrayUtilsTest {

    @Test
    public void readsBackArraysToStringText() {
        int[] values = {10000, 300, -5};
        // Round trip through Arrays.toString, whose text has brackets and a space after each
        // comma, including a negative value.
        assertArrayEquals(values, ArrayUtils.parseIntArray(Arrays.toString(values)));
        assertArrayEquals(new int[]{1, 2}, ArrayUtils.parseIntArray("1,2"));
        assertArrayEquals(new int[0], ArrayUtils.parseIntArray("[]"));
        assertArrayEquals(new int[0], ArrayUtils.parseIntArray(null));
    }
}
