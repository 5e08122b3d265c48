package com.yf.gattlib.device;

/**
 * Told when a data source has its data ready.
 */
public interface DataListener {
    void onDataSource(DataSource source);
}
