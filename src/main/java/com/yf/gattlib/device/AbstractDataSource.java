package com.yf.gattlib.device;

/**
 * Base of the app's data sources. The firmware it offers is also the version the watch is compared
 * against: its name is the version and its path where it comes from.
 */
public abstract class AbstractDataSource implements DataSource {

    public String getVersion() {
        return getName();
    }

    public String getUrl() {
        return getPath();
    }

    /**
     * The source keeps no release time.
     */
    public long getTime() {
        return 0;
    }
}
