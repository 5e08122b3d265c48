/*
 * For non-SMS notification events, replaces the title with the posting app's label, first folding
 * the old title into the content as "title:content" unless the content already equals or contains
 * it. SMS events and packages that cannot be found pass through unchanged; the event is modified
 * in place and returned.
 */
package com.yf.gattlib.notification;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.yf.gattlib.app.GattApp;

public class AppLabelFilter implements Filter {

    private PackageManager packageManager = GattApp.getInstance().getContext().getPackageManager();

    @Override
    public FilterEvent filter(FilterEvent event) {
        boolean isSMS = FilterEvent.isSms(event);

        try {
            if (!isSMS) {
                ApplicationInfo info = packageManager.getApplicationInfo(event.notification.getPackageName(), 0);
                String appLabel = info.loadLabel(packageManager).toString();

                if (!event.info.title.equals(event.info.content) // title is not the same as content
                        && !event.info.content.contains(event.info.title.trim()) // title is not part of content
                        ) {
                    // E.g. title "Bob" and content "hi" become content "Bob:hi".
                    event.info.content = event.info.title + ":" + event.info.content;
                }
                event.info.title = appLabel;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return event;
    }

}
