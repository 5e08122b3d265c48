/*
 * Abstract cache of standard rates and their version, with save, count, clear and read methods
 * that subclasses implement. The protected constructor stores the latest subclass instance for the
 * static getInstance.
 */
package com.yf.smart.lenovo.device;

import com.yf.smart.lenovo.data.models.DownloadStandardRate;
import com.yf.smart.lenovo.data.models.StandardRate;

import java.util.HashMap;

public abstract class StandardRateCache
{
    private static StandardRateCache instance;

    public static StandardRateCache getInstance()
    {
        return instance;
    }

    /**
     * getInstance returns null until this runs, then the most recent subclass.
     */
    protected StandardRateCache()
    {
        instance = this;
    }

    public abstract void saveStandardRate(StandardRate standardRate);

    public abstract void saveStandardRates(HashMap<String,DownloadStandardRate> stadardRates);

    public abstract String getStandardRateVersion();

    public abstract int getStandardRateCount();

    public abstract void clearStandardRates();

    public abstract StandardRate getStandardRate();

    public abstract HashMap<String, DownloadStandardRate> getStandardRates();
}
