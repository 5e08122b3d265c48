/*
 * Serves EPO data from a directory of EPO files and builds update plans from it. getEpo first
 * compares the device's per-block CRCs with those of the cached blocks to find what needs
 * updating, then fills the plan's byte buffer and CRCs from the cached files that cover the
 * requested six-hour blocks. Parsed files are memoised by name in fileMap, and a ReadWriteLock
 * lets queries read concurrently while importFiles replaces the whole directory. Files that fail
 * to parse are deleted when first opened.
 */
package com.yf.smart.lenovo.gps.epo;

import android.util.Log;

import com.yf.lib.utils.FileUtils;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.gps.epo.bean.EpoUpdatePlan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EpoDiskCache {

    private File cacheDir;
    /**
     * Parsed files keyed by file name; importFiles clears it so files replaced under the same name
     * are parsed again.
     */
    private Map<String, EpoFile> fileMap;
    /**
     * Read lock for queries, write lock for importFiles, so a query never sees a half-copied
     * directory.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();


    public EpoDiskCache(File dataDir) {
        this.cacheDir = dataDir;
        fileMap = new HashMap<>();
    }

    /**
     *
     * @return valid hours in epo database
     */
    public int getAvailableHours(){
        try {
            lock.readLock().lock();
            int hours = getValidHours(cacheDir);
            return hours;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the smallest getGpsHour across all files; if any file is invalid the result is 0,
     * and an empty directory also yields 0, because MAX_VALUE is mapped back to 0.
     */
    private int getValidHours(File dir) {

        int hours = 0;

        if (dir == null || !dir.exists()){
            return hours;
        }

        hours = Integer.MAX_VALUE;
        File[] files = cacheDir.listFiles();
        if (files != null){
            for (File file : files){
                EpoFile epoFile = openEpoFile(file);
                if (epoFile == null || !epoFile.isValid()){
                    hours = 0;
                    Log.d("EpoDiskCache", "file:" + file.getName() + " is invalid.");
                    break;
                }
                hours = Math.min(hours, epoFile.getHeader().getGpsHour());
            }
        }
        if (hours == Integer.MAX_VALUE){
            hours = 0;
        }
        return hours;
    }

    /**
     *
     * @param from dir used for import
     */
    public void importFiles(File from){
        // Clears the memo and the directory before copying, so no file from the old set survives
        // the import.
        try {
            lock.writeLock().lock();
            fileMap.clear();
            FileUtils.clearDirectory(cacheDir);

            File[] files = from.listFiles();
            if (files != null){
                for (File file : files){
                    FileUtils.copyFile(file, new File(cacheDir, file.getName()));
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * Returns null for invalid input and when every device CRC already matches the cache;
     * otherwise a plan covering only the range that needs updating.
     */
    public EpoUpdatePlan getEpo(EpoFragmentDataEntity epoFragmentDataEntity){
        EpoUpdatePlan epoUpdatePlan = null;

        if (epoFragmentDataEntity == null || !epoFragmentDataEntity.isValid()){
            return epoUpdatePlan;
        }

        try {
            lock.readLock().lock();
            EpoFragmentDataEntity trimmedEpoDesc = trimCached(epoFragmentDataEntity);
            if (trimmedEpoDesc == null){
                epoUpdatePlan = null;
            } else {
                // The plan comes from the trimmed range, and fillFromDisk then copies in whatever
                // cached blocks overlap it.
                epoUpdatePlan = EpoUpdatePlan.forFragment(trimmedEpoDesc);
                fillFromDisk(epoUpdatePlan);
            }
        } finally {
            lock.readLock().unlock();
        }
        return epoUpdatePlan;
    }

    /**
     * Finds where the update must start: at the first block with no device CRC, or at block 0 as
     * soon as any reported CRC differs from the cache.
     */
    private EpoFragmentDataEntity trimCached(EpoFragmentDataEntity epoFragmentDataEntity){

        EpoFragmentDataEntity resultFragmentDataEntity = null;

        if (epoFragmentDataEntity == null || !epoFragmentDataEntity.isValid())
        {
            return resultFragmentDataEntity;
        }

        // stays -1 when every CRC matches the cache, so nothing needs updating
        int firstIndex = -1;

        List<Short> crcList = epoFragmentDataEntity.getCrcList();

        for (int i = 0; i < crcList.size(); ++i)
        {
            // Example with duration 4 and device CRCs [a, b, null, null]: if the cache holds a and
            // b, firstIndex becomes 2 and sub(2, 2) keeps the last two blocks; if b differed,
            // firstIndex would be 0 and all four would stay.
            Short deviceCrc = epoFragmentDataEntity.getCrc(i);
            if (deviceCrc == null)
            {
                firstIndex = i;
                break;
            }
            // Null when no cached file covers this block; that never equals a non-null deviceCrc.
            Short cachedCrc = getCachedCrc(epoFragmentDataEntity.getGpsTimeInSixHour() + i);


            if (!deviceCrc.equals(cachedCrc))
            {
                // a mismatch means the whole range has to be updated
                firstIndex = 0;
                break;
            }
        }

        // firstIndex -1 means all CRCs matched, and null is returned; a sub range that comes out
        // invalid also returns null.
        if (firstIndex != -1)
        {
            EpoFragmentDataEntity newDesc = epoFragmentDataEntity.sub(firstIndex, epoFragmentDataEntity.getDurationInSixHour() - firstIndex);
            if (newDesc != null && newDesc.isValid())
            {
                return newDesc;
            }

        }

        return resultFragmentDataEntity;
    }


    /**
     * Looks through the cached files in listing order and returns the CRC of the first one whose
     * header covers the given six-hour block.
     */
    private Short getCachedCrc(int sixHourTime){
        Short crc = null;
        if (cacheDir != null)
        {
            File[] files = cacheDir.listFiles();
            for (File file : files){
                EpoFile epoFile = openEpoFile(file);
                if (epoFile != null && epoFile.isValid())
                {
                    int index = epoFile.getHeader().getIndex(sixHourTime);
                    if (index != -1)
                    {
                        crc = epoFile.getHeader().getCrc(index);
                        break;
                    }
                }
            }
        }
        return crc;
    }


    /**
     * Stops scanning files once no uncovered fragment is left in the plan.
     */
    private void fillFromDisk(EpoUpdatePlan updatingEpo){
        if (cacheDir != null)
        {
            File[] files = cacheDir.listFiles();
            for (File file : files){
                EpoFile epoFile = openEpoFile(file);
                if (epoFile != null && epoFile.isValid()){
                    fillFrom(updatingEpo, epoFile);
                    if (updatingEpo.notUpdateFragments.isEmpty())
                    {
                        break;
                    }
                }

            }
        }

    }

    /**
     * For each still-uncovered fragment, takes its overlap with this file, copies that overlap
     * into the plan, and puts the uncovered remainder back into notUpdateFragments.
     */
    private void fillFrom(EpoUpdatePlan updatingEpo, EpoFile epoFile)
    {
        EpoFragmentDataEntity epoFileDesc = epoFile.getHeader();
        // Iterates a copy because the loop adds and removes fragments of the live list.
        List<EpoFragmentDataEntity> notUpdatedDescList = new ArrayList<>(updatingEpo.notUpdateFragments);
        for (EpoFragmentDataEntity epoDesc : notUpdatedDescList)
        {
            EpoFragmentDataEntity intersectEpoDesc;
            // Case where the file starts inside the fragment: with fragment [10,18) and file
            // [12,15), [10,12) is added back, [15,18) is added back, and [12,15) is copied.
            if ((epoFileDesc.getGpsTimeInSixHour() >= epoDesc.getGpsTimeInSixHour()) && (epoFileDesc.getGpsTimeInSixHour() < epoDesc.getEndGpsTimeInSixHour())) {
                if (epoFileDesc.getGpsTimeInSixHour() > epoDesc.getGpsTimeInSixHour()) {
                    updatingEpo.notUpdateFragments.add(new EpoFragmentDataEntity(epoDesc.getGpsTimeInSixHour(), epoFileDesc.getGpsTimeInSixHour() - epoDesc.getGpsTimeInSixHour()));
                }

                int endTime = epoDesc.getEndGpsTimeInSixHour();
                if (epoFileDesc.getEndGpsTimeInSixHour() <= epoDesc.getEndGpsTimeInSixHour())
                {
                    if (epoFileDesc.getEndGpsTimeInSixHour() < epoDesc.getEndGpsTimeInSixHour()) {
                        updatingEpo.notUpdateFragments.add(new EpoFragmentDataEntity(epoFileDesc.getEndGpsTimeInSixHour(), epoDesc.getEndGpsTimeInSixHour() - epoFileDesc.getEndGpsTimeInSixHour()));
                    }

                    endTime = epoFileDesc.getEndGpsTimeInSixHour();
                }

                updatingEpo.notUpdateFragments.remove(epoDesc);

                intersectEpoDesc = new EpoFragmentDataEntity(epoFileDesc.getGpsTimeInSixHour(), endTime - epoFileDesc.getGpsTimeInSixHour());
                copyOverlap(intersectEpoDesc, updatingEpo, epoFile);

            } else {
                // Otherwise the file starts before the fragment; a fragment starting at or after
                // the file's end does not overlap and is skipped.
                if ((epoDesc.getGpsTimeInSixHour() < epoFileDesc.getGpsTimeInSixHour()) || (epoDesc.getGpsTimeInSixHour() >= epoFileDesc.getEndGpsTimeInSixHour()))
                {
                    continue;
                }

                int endTime = epoDesc.getEndGpsTimeInSixHour();
                if (epoFileDesc.getEndGpsTimeInSixHour() <= epoDesc.getEndGpsTimeInSixHour())
                {
                    if (epoFileDesc.getEndGpsTimeInSixHour() < epoDesc.getEndGpsTimeInSixHour()) {
                        updatingEpo.notUpdateFragments.add(new EpoFragmentDataEntity(epoFileDesc.getEndGpsTimeInSixHour(), epoDesc.getEndGpsTimeInSixHour() - epoFileDesc.getEndGpsTimeInSixHour()));
                    }

                    endTime = epoFileDesc.getEndGpsTimeInSixHour();
                }

                updatingEpo.notUpdateFragments.remove(epoDesc);

                // Overlap runs from the fragment start to the earlier of the two ends: fragment
                // [12,20) and file [10,15) copy [12,15) and put [15,20) back.
                intersectEpoDesc = new EpoFragmentDataEntity(epoDesc.getGpsTimeInSixHour(), endTime - epoDesc.getGpsTimeInSixHour());
                copyOverlap(intersectEpoDesc, updatingEpo, epoFile);
            }
        }
    }

    /**
     * Offsets are counted in six-hour blocks from each side's start: with the file starting at 12,
     * the plan at 10 and overlap [13,15), it copies 4608 bytes from byte 2304 of the file to byte
     * 6912 of the plan.
     */
    private void copyOverlap(EpoFragmentDataEntity intersectEpoDesc, EpoUpdatePlan updatingEpo, EpoFile epoFile)
    {
        Log.d("EpoDiskCache", "intersectEpoDesc:" + intersectEpoDesc + ",updatingEpo:" + updatingEpo + ",epoFile:" + epoFile.getHeader());
        // each six-hour block is 2304 bytes
        int epoFileStartOffset = intersectEpoDesc.getGpsTimeInSixHour() - epoFile.getHeader().getGpsTimeInSixHour();
        int epoFileByteOffset = epoFileStartOffset * 2304;

        int updatingEpoStartOffset = intersectEpoDesc.getGpsTimeInSixHour() - updatingEpo.epoDesc.getGpsTimeInSixHour();
        int updatingEpoByteOffset = updatingEpoStartOffset * 2304;

        int count = intersectEpoDesc.getDurationInSixHour();
        int len = intersectEpoDesc.getDurationInSixHour() * 2304;

        // Copies only when the overlap lies inside both the file and the plan; otherwise nothing
        // is copied and the plan's CRCs stay as they were.
        if ((epoFileStartOffset >= 0) && (epoFileStartOffset + count <= epoFile.getHeader().getDurationInSixHour()) && (updatingEpoStartOffset >= 0) && (updatingEpoStartOffset + count <= updatingEpo.epoDesc.getDurationInSixHour()))
        {
            System.arraycopy(epoFile.getData(), epoFileByteOffset, updatingEpo.fragmentData, updatingEpoByteOffset, len);
            for (int i = 0; i < count; ++i)
            {
                // Plan CRCs are set from the file's header so they describe the bytes just copied.
                updatingEpo.epoDesc.setCrc(updatingEpoStartOffset + i, epoFile.getHeader().getCrc(epoFileStartOffset + i));
            }
        }
        Log.d("EpoDiskCache","fillImpl is finish. intersectEpoDesc:" + intersectEpoDesc + ",updatingEpo:" + updatingEpo + ",epoFile:" + epoFile.getHeader());
    }

    /**
     * Synchronized because concurrent readers under the read lock can all reach this method and it
     * writes to the HashMap.
     */
    private synchronized EpoFile openEpoFile(File file){
        if (file != null && file.exists()){
            EpoFile epoFile = fileMap.get(file.getName());
            if (epoFile != null){
                if (epoFile.isValid()){
                    return epoFile;
                } else {
                    return null;
                }
            }

            epoFile = new EpoFile(file);
            if (epoFile.isValid()){
                fileMap.put(file.getName(), epoFile);
                return epoFile;
            } else {
                // A file that fails to parse is deleted from disk and not memoised, so it is not
                // retried and makes later getValidHours scans see fewer files.
                FileUtils.delete(file);
                return null;
            }
        } else {
            return null;

        }
    }

}
