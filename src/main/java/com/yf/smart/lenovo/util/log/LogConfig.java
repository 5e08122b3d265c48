/*
 * Holds logcat settings with defaults of method count 2, thread info shown, offset zero and FULL
 * mode. getPrinter creates a LogPrinter on first use and returns that same one later.
 */
package com.yf.smart.lenovo.util.log;

public final class LogConfig {
    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private int methodOffset = 0;

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public LogMode getMode() {
        return mode;
    }

    public int getMethodOffset() {
        return methodOffset;
    }

    public Printer getPrinter() {
        if (printer == null) {
            printer = new LogPrinter();
        }
        return printer;
    }

    private LogMode mode = LogMode.FULL;
    private Printer printer;
}
