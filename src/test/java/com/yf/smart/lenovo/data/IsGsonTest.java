/*
 * A watch face set through its setters is written by toString and read back by
 * WatchFaceForXH.fromJson as a WatchFaceForXH2. The test also shows IsGson's lenient number
 * reading: the quoted "7" becomes the int 7, while the quoted "12.5" in an int field becomes 0
 * instead of failing the parse.
 */
package com.yf.smart.lenovo.data;

import static org.junit.Assert.assertEquals;

import com.yf.smart.lenovo.data.models.WatchFaceForXH;
import com.yf.smart.lenovo.data.models.WatchFaceForXH2;

import org.junit.Test;

/** Stored and handed-on JSON (watch faces, profiles) is read back through CustomGson. */
public class IsGsonTest {

    @Test
    public void readsBackWhatItWroteAndTurnsBadNumbersIntoZero() {
        WatchFaceForXH2 face = new WatchFaceForXH2();
        face.setId(42);
        face.setWatchName("Ocean");
        // The JSON text comes from toString, so any change to that method's output format breaks
        // this round trip.
        WatchFaceForXH copy = WatchFaceForXH.fromJson(face.toString(), WatchFaceForXH2.class);
        assertEquals(42, copy.getId());
        assertEquals("Ocean", copy.getWatchName());

        WatchFaceForXH2 lenient = IsGson.fromJson("{\"id\":\"7\",\"downCount\":\"12.5\",\"watchName\":\"Sun\"}", WatchFaceForXH2.class);
        assertEquals(7, lenient.getId());
        assertEquals(0, lenient.getDownCount());
        assertEquals("Sun", lenient.getWatchName());
    }
}
