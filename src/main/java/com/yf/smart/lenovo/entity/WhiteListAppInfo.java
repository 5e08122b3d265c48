/*
 * Serializable entry for an app in a selectable list, holding its name, package name, a choice
 * flag and a system-app flag. Sorting uses the app name ignoring case, while equality and hashing
 * use only the package name.
 */
package com.yf.smart.lenovo.entity;

import java.io.Serializable;

public class WhiteListAppInfo implements Serializable, Comparable<WhiteListAppInfo> {
    private static final long serialVersionUID = 1L;

    private String appName = "";
    private String packageName = "";
    /**
     * New entries start selected.
     */
    private boolean isChoice = true;
    private boolean isSystemApp = false;

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    @Override
    public int compareTo(WhiteListAppInfo another) {
        String str1 = getAppName().toLowerCase();
        String str2 = another.getAppName().toLowerCase();
        return str1.compareTo(str2);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof WhiteListAppInfo) {
            WhiteListAppInfo pi = (WhiteListAppInfo) obj;
            return this.packageName.equals(pi.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
