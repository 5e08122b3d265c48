/*
 * Builds EPO files of 2304-byte blocks in a temporary folder, imports them into an EpoDiskCache,
 * and asks the cache for an update plan against what the watch reports holding. Each file's first
 * three bytes carry its starting GPS hour in little-endian order. downloaded() puts files in one
 * download folder and returns that folder, which importFiles reads. A plan holds the bytes the
 * cache can supply, a description with block CRCs, and the slots still to fetch. When the watch
 * already holds everything getEpo returns null, and a file too short for a block is not kept.
 */
package com.yf.smart.lenovo.gps.epo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.gps.epo.bean.EpoUpdatePlan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** EPO update: what the watch lacks is taken from the downloaded files, the rest is left to fetch. */
@RunWith(RobolectricTestRunner.class)
public class EpoDiskCacheTest {
    /**
     * A fresh root for each test, deleted afterwards; the cache and download folders both live
     * under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An EPO file of `blocks` six-hour blocks starting at six-hour slot `start`. */
    private static byte[] epoData(int start, int blocks) {
        // Worked header: start slot 100 gives startHour 600 = 0x000258, so the first three bytes
        // become 0x58, 0x02, 0x00, overwriting the fill pattern there.
        byte[] data = new byte[blocks * 2304];
        // The fill depends on the block count, so files of different lengths differ in content.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + blocks);
        int startHour = start * 6;
        data[0] = (byte) startHour;
        data[1] = (byte) (startHour >> 8);
        data[2] = (byte) (startHour >> 16);
        return data;
    }

    private File downloaded(String name, byte[] data) throws Exception {
        File dir = new File(tmp.getRoot(), "download");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
        // The folder is returned, not the file, and each call writes into the same folder, so a
        // second call adds to the files already there.
        return dir;
    }

    @Test
    public void fillsThePlanFromCachedFilesAndLeavesTheRestToFetch() throws Exception {
        byte[] data = epoData(100, 2);
        EpoDiskCache cache = new EpoDiskCache(tmp.newFolder("cache"));
        cache.importFiles(downloaded("epo_100.dat", data));
        assertEquals(600, cache.getAvailableHours());

        // The watch asks for three slots from 100 but the cache holds two. Blocks for 100 and 101
        // come from the file, compared over the file's length only, and slot 102 = 100 + 2, one
        // slot long, is left to fetch.
        EpoUpdatePlan plan = cache.getEpo(new EpoFragmentDataEntity(100, 3));

        assertArrayEquals(data, Arrays.copyOf(plan.fragmentData, data.length));
        // The imported file keeps its name inside the cache folder; its header's CRC for block 1
        // must equal the plan's.
        EpoFragmentDataEntity header = new EpoFile(new File(tmp.getRoot(), "cache/epo_100.dat")).getHeader();
        assertEquals(header.getCrc(1), plan.epoDesc.getCrc(1));
        assertEquals(1, plan.notUpdateFragments.size());
        assertEquals(102, plan.notUpdateFragments.get(0).getGpsTimeInSixHour());
        assertEquals(1, plan.notUpdateFragments.get(0).getDurationInSixHour());
    }

    @Test
    public void nothingToSendWhenTheWatchHasTheCachedDataAndBadFilesAreDropped() throws Exception {
        File cacheDir = tmp.newFolder("cache");
        EpoDiskCache cache = new EpoDiskCache(cacheDir);
        cache.importFiles(downloaded("epo_100.dat", epoData(100, 2)));
        // The watch's report is built from the cached file's own CRC list, so nothing differs and
        // getEpo returns null.
        EpoFragmentDataEntity onWatch = new EpoFragmentDataEntity(100, 2,
                new EpoFile(new File(cacheDir, "epo_100.dat")).getHeader().getCrcList());
        assertNull(cache.getEpo(onWatch));

        // 100 bytes is shorter than one 2304-byte block. After this import the available hours
        // fall to 0 even though the earlier file was imported, and the broken file is not kept in
        // the cache.
        cache.importFiles(downloaded("broken.dat", new byte[100]));
        assertEquals(0, cache.getAvailableHours());
        assertFalse(new File(cacheDir, "broken.dat").exists());
    }
}
