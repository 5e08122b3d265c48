/*
 * Snapshots two version strings and decides whether an upgrade applies. update reads the current
 * version from the app's version info and the latest from the connected, initialized device,
 * falling back to the target version when the device gives none. isUpdateAvailable compares the
 * model prefix before the first dot and then the build number after the last dot; the getters and
 * alias methods read only the snapshot, so update must run again to see new values.
 */
package com.yf.gattlib.util;

import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.instance.GattInstance;

public final class VersionComparer {

    private String TAG = "VersionComparer";

    private String currentVersion;
    private String latestVersion;
    private String targetVersion;
    private long versionTime;
    private String versionUrl;

    public VersionComparer(GattApp app, String targetVersion) {
        update(app, targetVersion);
    }

    public void update(GattApp app, String targetVersion) {
        currentVersion = app.getVersionInfo().getVersion();
        GattInstance gattInstance = app.getGattInstance();
        if(gattInstance!=null && gattInstance.isConnected() && gattInstance.isInitCompleted() ){
            latestVersion = app.getGattInstance().getDeviceInfo().getVersion();
        }else{
            latestVersion = null;
        }
        this.targetVersion = targetVersion;
        this.versionTime = app.getVersionInfo().getTime();
        this.versionUrl = app.getVersionInfo().getUrl();
        if(TextUtils.isEmpty(latestVersion)){
            latestVersion = this.targetVersion;
        }
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Makes both versions equal, so isUpdateAvailable returns false afterwards.
     */
    public void resetLatestVersion() {
        latestVersion = currentVersion;
    }

    /**
     * Versions are compared with spaces removed and in lower case. If either lacks a dot, the
     * model check throws, is printed and skipped, and only the build numbers decide.
     */
    public boolean isUpdateAvailable() {

        if ( TextUtils.isEmpty( currentVersion ) || TextUtils.isEmpty( latestVersion ) ) {
            return false;
        }

        String current = currentVersion.replace( " ", "" ).toLowerCase();
        String latest = latestVersion.replace( " ", "" ).toLowerCase();

        try {
            String currentModel = current.substring( 0, current.indexOf(".") ).trim();
            String latestModel = latest.substring( 0, latest.indexOf(".") ).trim();

            if ( !currentModel.equals( latestModel ) ) {
                return false;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        boolean result = compareBuildNumber( current, latest );
        return result;
    }


    /**
     * True only when the current build number is larger: current "44.1.12" against latest
     * "44.1.07" gives 12 > 7, so true; equal numbers or text that is not an integer give false.
     */
    private boolean compareBuildNumber( String current, String latest ) {
        try {
            String currentMarked = current.substring( current.lastIndexOf(".") + 1, current.length() ).trim();
            String latestMarked = latest.substring( latest.lastIndexOf(".") + 1, latest.length() ).trim();

            int currentBuildNumber = Integer.parseInt( currentMarked );
            int latestBuildNumber = Integer.parseInt( latestMarked );
            if ( currentBuildNumber > latestBuildNumber ) {
                return true;
            } else {
                return false;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public boolean hasNewVersion() {
        return isUpdateAvailable();
    }

    public boolean canUpgrade() {
        return isUpdateAvailable();
    }

    public String getNewVersion() {
        return getCurrentVersion();
    }

    /**
     * The version source carries no notes, so there is nothing to show.
     */
    public String getReleaseNotes() {
        return "";
    }
}
