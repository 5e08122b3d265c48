package com.yf.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part, registered in robolectric.properties (shadows=): lets Android's own TabHost and
 * TabSpec code run, since Robolectric's ShadowTabHost adds each tab's indicator to the TabHost
 * instead of its TabWidget and keeps the current tab to itself. Every method is left to Android.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }
}
