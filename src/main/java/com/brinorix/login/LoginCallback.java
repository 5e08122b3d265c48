/*
 * Declares one argument-free callback, onEvent, for callers to implement.
 */
package com.brinorix.login;

public interface LoginCallback {

    void onEvent();
}
