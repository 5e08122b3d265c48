package com.yf.smart.lenovo.util;

/**
 * Whether missed calls are told to the watches that make that alert optional (the Sh02 family).
 */
public class CallAlertHelper {

    public static boolean callNotifyEnabled = true;
}
