/*
 * Downloads a set of EPO files into a staging directory, checks each against its MD5, and once
 * every file has passed, copies the set into the disk cache in one import. The root holds two
 * subdirectories, data for the EpoDiskCache and downloading for staging, both created if missing.
 * Queries for cached hours and for update plans are forwarded to the disk cache, so they see only
 * files that completed a full import.
 */
package com.yf.smart.lenovo.gps.epo;

import android.util.Log;

import com.yf.lib.utils.FileUtils;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.gps.epo.bean.EpoUpdatePlan;
import com.yf.smart.lenovo.gps.epo.net.EpoRequest;
import com.yf.smart.lenovo.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpoCache {

    private EpoDiskCache diskCache;
    private File rootDir;
    private File downloadDir;
    private File dataDir;


    /**
     * Pairs a download URL with the MD5 its content must match; equality drives removal from the
     * pending list in downloadFiles.
     */
    public static class EpoFileInfo{
        public EpoFileInfo(String url, String md5){
            this.url = url;
            this.md5 = md5;
        }
        public String url;
        public String md5;

        public boolean isValid(){
            return url != null && !url.isEmpty() && md5 != null && !md5.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof EpoFileInfo){
                EpoFileInfo epoFileInfo = (EpoFileInfo) o;
                if (!epoFileInfo.isValid() || !isValid()){
                    return super.equals(o);
                }

                return epoFileInfo.url.equals(this.url) && epoFileInfo.md5.equals(this.md5);

            } else {
                return super.equals(o);
            }
        }
    }

    public EpoCache(File rootDir){
        this.rootDir = rootDir;

        if (!rootDir.exists()){
            rootDir.mkdirs();
        }

        dataDir = new File(rootDir, "data");
        if (!dataDir.exists()){
            dataDir.mkdirs();
        }

        downloadDir = new File(rootDir, "downloading");


        if (!downloadDir.exists()){
            downloadDir.mkdirs();
        }

        diskCache = new EpoDiskCache(dataDir);
    }


    public int getCachedHours(){
        return diskCache.getAvailableHours();
    }

    public void downloadFiles(List<EpoFileInfo> urls, final EpoCallback callback){

        // Staging is cleared first so files from an earlier, unfinished run cannot be imported
        // with this set.
        FileUtils.clearDirectory(downloadDir);


        if (urls == null || urls.isEmpty()){
            // An empty or null list reports 0 right away without touching the disk cache.
            callback.onResult(0, null);
            return;
        } else {

            // Copy of the request list; each verified file is removed, and the import happens only
            // when it is empty.
            final List<EpoFileInfo> pendingDownloadList = new ArrayList<>(urls);

            for (final EpoFileInfo epoFileInfo : urls) {

                if (!epoFileInfo.isValid()){
                    // Reports 4 and stops at the first entry lacking a url or md5; downloads
                    // already started for earlier entries still run.
                    callback.onResult(4, null);
                    return;
                }
                EpoRequest.downloadFile(epoFileInfo.url, getDownloadFile(epoFileInfo.url).getAbsolutePath(), new com.yf.smart.lenovo.gps.epo.net.EpoCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // A file counts as done only if its MD5 matches the expected value; a
                        // mismatch reports 1 and that entry stays pending, so the import never
                        // happens for this set.
                        boolean result = Md5Util.checkMd5(file, epoFileInfo.md5);

                        Log.d("EpoCache", "checkFileWithMd5:" + result);
                        if (result){
                            pendingDownloadList.remove(epoFileInfo);
                            if (pendingDownloadList.isEmpty()){

                                // Runs only after the last file passes, so the data directory is
                                // replaced by a complete, verified set.
                                diskCache.importFiles(downloadDir);

                                callback.onResult(0, null);


                            }

                        } else {
                            callback.onResult(1, null);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        callback.onResult(1, null);
                    }
                });
            }
        }
    }

    private File getDownloadFile(String url){
        // Uses the part of the URL from its last slash onward as the file name inside the staging
        // directory.
        String fileName = url.substring(url.lastIndexOf('/'));
        return new File(downloadDir, fileName);
    }

    public EpoUpdatePlan getEpo(EpoFragmentDataEntity epoFragmentDataEntity){
        return diskCache.getEpo(epoFragmentDataEntity);
    }


}
