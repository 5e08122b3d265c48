/*
 * Destination for log records, with a switch that tells whether it accepts them.
 */
package com.yf.lib.log;

public interface LogSink {
    public boolean isEnabled();
    
    public void write(Object record);
}
