/*
 * Keeps one lazily created shared instance; the first getInstance call creates it, later calls
 * return it.
 */
package com.brinorix.login;

public class CallbackHolder {

    private LoginCallback callback;
    private static CallbackHolder instance;

    public static CallbackHolder getInstance(){
        if(instance == null)
            instance = new CallbackHolder();
        return instance;
    }

    public LoginCallback getCallback() {
        return callback;
    }
}
