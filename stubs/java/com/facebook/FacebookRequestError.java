// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError.
package com.facebook;

/**
 * Carries only a message here, without the SDK's error codes or getters.
 */
public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
