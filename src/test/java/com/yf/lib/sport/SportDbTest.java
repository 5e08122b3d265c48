/*
 * Exercises the per-user sport database. GpsBlockConverter turns GPS items into block rows, which
 * are stored through the BlockDao that SportDbManager returns after init. They are queried as
 * unsubmitted within a time range, then marked as submitted. Calling init with another user id
 * switches to a separate store, which the second test checks by writing and reading across two
 * users.
 */
package com.yf.lib.sport;

import static org.junit.Assert.assertEquals;

import com.yf.lib.sport.codec.GpsBlockConverter;
import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.lib.sport.core.db.dao.BlockDao;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportDbTest {

    /**
     * Builds a GPS item with a fixed longitude; only time and latitude vary between test points.
     */
    private static GpsItemEntity gps(long time, double lat) {
        GpsItemEntity item = new GpsItemEntity();
        item.setTimestampInSecond(time);
        item.setLatitudeInDegree(lat);
        item.setLongitudeInDegree(114.05);
        return item;
    }

    private static BlockDao init(String userId) {
        SportDbManager.getInstance().init(RuntimeEnvironment.getApplication(), userId);
        return SportDbManager.getBlockDao();
    }

    @Test
    public void storesBlocksWithoutUuidAndHidesThemOnceSubmitted() {
        BlockDao dao = init("u1");
        // Items arrive out of time order (200, 100, 900), yet the query below expects the block at
        // 100 first.
        dao.insertBlocks(GpsBlockConverter.toBlocks(Arrays.asList(gps(200, 22.5), gps(100, 22.6), gps(900, 22.7))));

        // The range 100..500 holds the items at 100 and 200 but not the one at 900, hence two
        // blocks.
        List<BlockEntity> blocks = dao.queryUnSubmitBlocks(100, 500, 4);
        assertEquals(2, blocks.size());
        assertEquals(100, blocks.get(0).getTimestampInSecond());
        assertEquals(22.6, GpsBlockConverter.toGpsItem(blocks.get(0)).getLatitudeInDegree(), 1e-6);

        // Marking 100..500 as submitted hides both matched blocks, while the block at 900 stays
        // visible to the wider 100..1000 query.
        dao.markSubmitted(100, 500, 4);
        assertEquals(0, dao.queryUnSubmitBlocks(100, 500, 4).size());
        assertEquals(1, dao.queryUnSubmitBlocks(100, 1000, 4).size());
    }

    @Test
    public void eachUserHasItsOwnDatabase() {
        init("u1").insertBlocks(GpsBlockConverter.toBlocks(Arrays.asList(gps(100, 1))));
        BlockDao other = init("u2");
        assertEquals(0, other.queryUnSubmitBlocks(0, 1000, 4).size());
        // Two items go to u2 only; re-initialising u1 must still find just its single block.
        other.insertBlocks(GpsBlockConverter.toBlocks(Arrays.asList(gps(100, 2), gps(101, 2))));
        assertEquals(1, init("u1").queryUnSubmitBlocks(0, 1000, 4).size());
    }
}
