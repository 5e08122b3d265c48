/*
 * Holds one series of rate samples as a byte array, with a start timestamp in seconds, an interval
 * in seconds, a submit flag and a cadence type. getByteCountInNetBuffer reports the space this
 * entry takes in a buffer as the number of rate bytes plus 6.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;
import java.util.Arrays;

public class FrequencyEntity implements Serializable {
    private long timestampInSecond;
    private int intervalInSecond;
    private byte[] rates;
    /**
     * Starts false, and only setSubmit changes it.
     */
    private boolean isSubmit = false;
    private int cadenceType;

    public int getCadenceType() {
        return cadenceType;
    }

    public void setCadenceType(int cadenceType) {
        this.cadenceType = cadenceType;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getIntervalInSecond() {
        return intervalInSecond;
    }

    public void setIntervalInSecond(int intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
    }

    /**
     * Returns the stored array itself, so any change the caller makes shows up in this entity.
     */
    public byte[] getRates() {
        return rates;
    }

    /**
     * Null rates count as zero samples: a null array gives 6, and a 10-byte array gives 16.
     */
    public int getByteCountInNetBuffer() {
        return null == rates ? 6 : (rates.length + 6);
    }

    public void setRates(byte[] rates) {
        this.rates = rates;
    }

    @Override
    public String toString() {
        return "FrequencyEntity{" +
                "timestampInSecond=" + timestampInSecond +
                ", intervalInSecond=" + intervalInSecond +
                ", rates=" + Arrays.toString(rates) +
                ", isSubmit=" + isSubmit +
                '}';
    }
}
