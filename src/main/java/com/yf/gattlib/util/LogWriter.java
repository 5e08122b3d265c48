/*
 * Contract for the writer that LogDispatcher forwards to and consults before object logging.
 */
package com.yf.gattlib.util;

public interface LogWriter {

    boolean isEnabled();

    void flush();

    void logString(String log);

    void logObject(Object object);

}
