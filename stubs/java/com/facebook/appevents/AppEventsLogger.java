// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (analytics
// service, not rebuilt): nothing is reported.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }

    public static void deactivateApp(Context context) {
    }
}
