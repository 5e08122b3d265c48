/*
 * Keeps a file cache in a directory, limited by total size and file count, that stores byte arrays
 * or serialized objects under string keys, optionally with an expiry time. getInstance returns one
 * instance per directory and process ID. Its DiskCache maps each key to a file named by the key's
 * hashCode and tracks access times, total size and file count, so writes can evict the least
 * recently touched files. CacheCodec prefixes expiring entries with a text header holding the save
 * time and lifetime. Reads refresh the file's timestamp, strip the header, and delete entries
 * found expired.
 */
package com.yf.smart.lenovo.util;

import android.content.Context;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DataStore {

    /**
     * 默认缓存上限，当大小超过此上限时会先删除最旧的文件再继续写
     */
    private static final long LIMIT_SIZE_API_EXCEPTION = 50000000L;
    /**
     * Count limit of Integer.MAX_VALUE, so the default instances are in practice bounded by size
     * only.
     */
    private static final int LIMIT_COUNT_API_EXCEPTION = Integer.MAX_VALUE;
    private static final String API_EXCEPTION_DIR_NAME = "ACache";
    /**
     * Instances keyed by absolute directory path plus the process ID, and accessed only inside the
     * synchronized getInstance.
     */
    private static Map<String, DataStore> sCaches = new HashMap<>();
    private DiskCache diskCache;
    /**
     * Single worker, used here only for the startup scan of existing files.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * 获取默认大小的缓存实例
     *
     * @param context
     * @return
     */
    public static DataStore getInstance(Context context) {
        return getInstance(context, API_EXCEPTION_DIR_NAME);
    }

    /**
     * @param context
     * @param cacheName a-z, 0-9
     * @return
     */
    public static DataStore getInstance(Context context, String cacheName) {
        // The cache directory sits under the app's internal files directory, with the default
        // limits of 50,000,000 bytes and an unlimited count.
        return getInstance(new File(context.getFilesDir(), cacheName), LIMIT_SIZE_API_EXCEPTION, LIMIT_COUNT_API_EXCEPTION);
    }

    /**
     * 获取实例，如果当前进程中该目录已有实例则直接返回之，否则创建新实例
     *
     * @param cacheDir         缓存目录
     * @param sizeLimit        最大缓存大小
     * @param maxCount         最大缓存条数
     * @return
     */
    public static synchronized DataStore getInstance(File cacheDir, long sizeLimit, int maxCount) {
        // Lookup and store build the same path-plus-PID key, so a second call for the same
        // directory returns the cached instance.
        DataStore manager = sCaches.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (manager == null) {
            manager = new DataStore(cacheDir, sizeLimit, maxCount);
            sCaches.put(cacheDir.getAbsolutePath() + getProcessSuffix(), manager);
        }
        return manager;
    }

    private static String getProcessSuffix() {
        return "_" + Process.myPid();
    }

    private DataStore(File cacheDir, long sizeLimit, int countLimit) {
        // Fails at once if the directory is missing and cannot be created.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        diskCache = new DiskCache(cacheDir, sizeLimit, countLimit);
    }

    /**
     * 存储数据
     * @param key      数据key
     * @param bytes     数据
     */
    public void put(String key, byte[] bytes) {

        // The old entry is deleted first so DiskCache's size and count drop before addFile counts
        // the new file again.
        File file = diskCache.fileFor(key);
        diskCache.deleteFor(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is counted and timestamped even when the write failed.
            diskCache.addFile(file);
        }
    }
    /**
     * 存储数据
     *
     * @param key      数据key
     * @param bytes    数据
     * @param saveTime 保存时间，单位：秒
     */
    public void put(String key, byte[] bytes, int saveTime) {

        // Prefixes the payload with a header holding the current time and saveTime; entries stored
        // without a header never expire.
        put(key, CacheCodec.withHeader(saveTime, bytes));
    }


    /**
     * 获取 某个key下的数组
     *
     * @param key Object
     * @return byte[] 数据不存在、已过期或出错时为null
     */
    public byte[] getBytes(String key) {
        byte[] retVal = null;
        RandomAccessFile RAFile = null;
        boolean removeFile = false;
        try {
            // Touching refreshes the file's timestamp, so recently read entries are evicted last.
            File file = diskCache.touchFile(key);
            if (!file.exists()) {
                return retVal;
            }
            RAFile = new RandomAccessFile(file, "r");
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            // Data without a header is never treated as expired, and stripHeader returns it
            // unchanged.
            if (!CacheCodec.isExpired(byteArray)) {
                retVal = CacheCodec.stripHeader(byteArray);
            } else {
                removeFile = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Expired entries are removed only after the file has been closed.
            if(removeFile){
                remove(key);
            }
        }
        return retVal;
    }

    /**
     * 将 object 对象存入缓存
     *
     * @param key   Object
     * @param value Object
     */
    public void put(String key, Serializable value) {
        // -1 marks no expiry, so a lifetime of -1 seconds cannot be requested through this path.
        put(key, value, -1);
    }

    /**
     * 将 object 对象存入缓存
     *
     * @param key      Object
     * @param value    Object
     * @param saveTime 保存时间，单位：秒
     */
    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            byte[] data = bos.toByteArray();
            if (saveTime != -1) {
                put(key, data, saveTime);
            } else {
                put(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 读取 Object
     *
     * @param key Object
     * @return Object 为null 即出错
     */
    public Object getObject(String key) {
        Object object = null;
        // Null data (missing, expired or unreadable) gives null without any attempt to
        // deserialize; a failed readObject also leaves null.
        byte[] data = getBytes(key);
        if (data != null) {
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bis);
                object = (Object) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }
    /**
     * 移除某个key
     *
     * @param key Object
     * @return 是否移除成功
     */
    public boolean remove(String key) {
        // False when the file did not exist or could not be deleted; the totals change only on
        // success.
        return diskCache.deleteFor(key);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        diskCache.clear();
    }

    /**
     * Tracks the files in cacheDir with their last access time in fileTimes and keeps running
     * totals in totalSize and fileCount. Eviction picks the tracked entry with the smallest time.
     */
    public class DiskCache {
        /**
         * Synchronized map; iterating over it still needs its lock, which evictOldest takes.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File cacheDir;
        private final AtomicLong totalSize;
        private final long maxSize;
        private final AtomicInteger fileCount;
        private final int maxCount;

        private DiskCache(File cacheDir, long sizeLimit, int countLimit) {
            this.cacheDir = cacheDir;
            this.maxSize = sizeLimit;
            this.maxCount = countLimit;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            // Totals start at zero and are filled in by the background scan. Operations that run
            // before it finishes see partial counts, and the scan's set() calls later overwrite
            // them.
            scanExistingFiles();
        }

        /**
         * 异步扫描现有文件，建立内部对象
         */

        private void scanExistingFiles() {
            executor.execute(new Runnable() {
                public void run() {
                    int size = 0, count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += fileSize(cachedFile);
                            count += 1;
                            // Each file's modification time seeds its access time, so the eviction
                            // order carries over between instances.
                            fileTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }

            });
        }

        /**
         * 控制缓存总大小
         * 超过大小时按照时间序删除
         */
        private void addFile(File file) {
            // 控制缓存总数
            int curCount = fileCount.get();
            // Evicts the oldest files until one more file fits under maxCount.
            while (curCount + 1 > maxCount) {
                long freedSize = evictOldest();
                totalSize.addAndGet(-freedSize);
                curCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            // 控制缓存大小
            long valueSize = fileSize(file);
            long curSize = totalSize.get();
            // Evicts until the new file fits or nothing is left to evict, so a file larger than
            // maxSize on its own is still kept. The file being added is not yet in fileTimes, so
            // it cannot evict itself.
            while (curSize + valueSize > maxSize && !fileTimes.isEmpty()) {
                long freedSize = evictOldest();
                curSize = totalSize.addAndGet(-freedSize);
            }
            totalSize.addAndGet(valueSize);

            // Stamping both the file and the map records this file as the newest entry.
            Long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            fileTimes.put(file, currentTime);
        }

        /**
         * Updates the access time only for existing files, so the returned File may not exist.
         */
        private File touchFile(String key) {
            File file = fileFor(key);
            if (file.exists()) {
                Long currentTime = System.currentTimeMillis();
                file.setLastModified(currentTime);
                fileTimes.put(file, currentTime);
            }
            return file;
        }

        private File fileFor(String key) {
            // The file name is the decimal hashCode of the key. For example, "Aa" and "BB" both
            // give 2112, so keys with equal hashes share one file.
            String format = "" + key.hashCode();
            return new File(cacheDir, format);
        }

        private boolean deleteFor(String key) {
            File file = fileFor(key);
            // The length is read before deletion, because it reads as 0 once the file is gone.
            long size = fileSize(file);
            boolean deleted = file.delete();
            if (deleted) {
                fileTimes.remove(file);
                totalSize.addAndGet(-size);
                fileCount.addAndGet(-1);
            }
            return deleted;
        }

        /**
         * Deletes every file in the directory, including ones not tracked in fileTimes, and resets
         * the map and the total size.
         */
        private void clear() {
            fileTimes.clear();
            totalSize.set(0);
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }

        /**
         * Scans for the smallest access time and returns the freed byte count, or 0 when nothing
         * is tracked. The caller is left to adjust the totals.
         */
        private long evictOldest() {
            long freedSize = 0;
            if (!fileTimes.isEmpty()) {
                File eldestFile = null;
                long eldestTime = 0;
                Set<Map.Entry<File, Long>> fileTimeEntries = fileTimes.entrySet();
                synchronized (fileTimes) {
                    for (Map.Entry<File, Long> entry : fileTimeEntries) {
                        if (eldestFile == null) {
                            eldestFile = entry.getKey();
                            eldestTime = entry.getValue();
                        } else {
                            Long time = entry.getValue();
                            if (time < eldestTime) {
                                eldestTime = time;
                                eldestFile = entry.getKey();
                            }
                        }
                    }
                }
                freedSize = fileSize(eldestFile);
                eldestFile.delete();
                fileTimes.remove(eldestFile);
            }
            return freedSize;
        }

        private long fileSize(File file) {
            return file.length();
        }
    }

    /**
     * 缓存编码解码工具类
     * 头信息格式：13位保存时刻(毫秒)-保存时长(秒) 空格
     */
    private static class CacheCodec {
        /**
         * 是否过期
         */
        private static boolean isExpired(byte[] data) {
            // Header fields arrive as text: the saved time in milliseconds and the lifetime in
            // seconds. Leading zeros from the 13-digit padding are trimmed before parsing.
            String[] head = parseHeader(data);
            if (head != null && head.length == 2) {
                String savedTimeStr = head[0];
                while (savedTimeStr.startsWith("0")) {
                    savedTimeStr = savedTimeStr.substring(1, savedTimeStr.length());
                }
                long savedTime = Long.valueOf(savedTimeStr);
                long keepAliveSeconds = Long.valueOf(head[1]);
                // An entry is expired once the current time passes the save time plus the
                // lifetime: saved at 1000000000000 with 60 s, reads after 1000000060000 ms see it
                // as expired.
                if (System.currentTimeMillis() > (savedTime + keepAliveSeconds * 1000)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 构建数据，添加头信息（当前时间 + 数据保存时长）
         */
        private static byte[] withHeader(int saveTime, byte[] data) {
            // Header bytes come first, then the payload: for example 1234567890123-60, then a
            // space, then the data.
            byte[] header = buildHeaderPrefix(saveTime).getBytes();
            byte[] all = new byte[header.length + data.length];
            System.arraycopy(header, 0, all, 0, header.length);
            System.arraycopy(data, 0, all, header.length, data.length);
            return all;
        }

        /**
         * 从数据中去掉头信息
         */
        private static byte[] stripHeader(byte[] data) {
            if (hasHeader(data)) {
                int b = indexOf(data, ' ');
                return copyRange(data, b + 1, data.length);
            } else {
                return data;
            }
        }

        private static boolean hasHeader(byte[] data) {
            // Requires more than 15 bytes, a '-' at index 13 after the 13 time digits, and the
            // first space after index 14, which means at least one lifetime digit.
            return data != null && data.length > 15 && data[13] == '-' && indexOf(data, ' ') > 14;
        }

        private static String[] parseHeader(byte[] data) {
            if (hasHeader(data)) {
                byte[] timeB = copyRange(data, 0, 13);
                int b = indexOf(data, ' ');
                // The lifetime digits lie between the dash at index 13 and the first space.
                byte[] saveTimeB = copyRange(data, 14, b);
                return new String[]{new String(timeB), new String(saveTimeB)};
            }
            return null;
        }

        private static int indexOf(byte[] data, char c) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[newLength];
            // Copies at most what remains after from, so a range past the end is zero-filled.
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        private static String buildHeaderPrefix(int saveTime) {
            String curTime = "" + System.currentTimeMillis();
            // Pads to 13 digits so the dash always lands at index 13.
            while (curTime.length() < 13) {
                curTime = "0" + curTime;
            }
            return curTime + "-" + saveTime + " ";
        }
    }
}
