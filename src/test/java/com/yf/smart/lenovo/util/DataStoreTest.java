/*
 * Tests DataStore's expiry, its limit on the number of entries and its limit on total size. In the
 * first test, an entry's file sits under the app's ACache folder and is named by the key's hash
 * code.
 */
package com.yf.smart.lenovo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void keepsObjectsUntilTheirSaveTimeRunsOut() throws Exception {
        // The default store for the application; the entry saved without a save time is still read
        // back, 3600 keeps one an hour, and 0 lets one lapse at once.
        DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        store.put("steps", new ArrayList<>(Arrays.asList(1, 2, 3)));
        store.put("token", "abc", 3600);
        store.put("expired", "old", 0);
        // A short sleep so the save time of the entry given 0 has passed when it is read.
        Thread.sleep(5);

        assertEquals(Arrays.asList(1, 2, 3), store.getObject("steps"));
        assertEquals("abc", store.getObject("token"));
        assertNull(store.getObject("expired"));
        // An expired entry is removed when it is read.
        assertFalse(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ACache"),
                "" + "expired".hashCode()).exists());
    }

    @Test
    public void dropsTheOldestEntryWhenTheCountLimitIsReached() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "limited");
        // A store in its own folder with a large byte limit and a count limit of 2, so only the
        // count can evict.
        DataStore store = DataStore.getInstance(dir, 1000000L, 2);
        Thread.sleep(100); // lets the store's scan of its folder finish first
        // The 20 ms gaps give each entry a distinct time, so "a" is the oldest when "c" arrives
        // and is the one dropped.
        store.put("a", "1");
        Thread.sleep(20);
        store.put("b", "2");
        Thread.sleep(20);
        store.put("c", "3");

        assertNull(store.getObject("a"));
        assertEquals("2", store.getObject("b"));
        assertEquals("3", store.getObject("c"));
    }

    @Test
    public void aReadOfAMissingKeyDoesNotStallLaterPutsAtTheSizeLimit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sized");
        DataStore store = DataStore.getInstance(dir, 20L, 100); // room for two short strings
        Thread.sleep(100); // lets the store's scan of its folder finish first
        // A read of a key that was never stored comes first; the puts after it must still finish
        // and evict.
        assertNull(store.getObject("never"));
        Thread.sleep(20);
        // The puts run on a daemon thread joined with a 5-second limit, so a stall shows up as a
        // live thread rather than a hung test.
        Thread puts = new Thread(() -> {
            try {
                store.put("a", "1");
                Thread.sleep(20);
                store.put("b", "2");
                Thread.sleep(20);
                store.put("c", "3");
            } catch (InterruptedException ignored) {
            }
        });
        puts.setDaemon(true);
        puts.start();
        puts.join(5000);

        assertFalse(puts.isAlive());
        // At 20 bytes, putting "c" evicts "a", the oldest entry.
        assertNull(store.getObject("a"));
        assertEquals("2", store.getObject("b"));
        assertEquals("3", store.getObject("c"));
    }
}
