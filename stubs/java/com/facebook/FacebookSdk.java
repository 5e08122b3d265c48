// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (sign-in service, not rebuilt):
// the real SDK crashes the main looper under Robolectric and needs Facebook's servers.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: no Facebook server or app is reached.
     */
    public static void sdkInitialize(Context context) {
    }
}
