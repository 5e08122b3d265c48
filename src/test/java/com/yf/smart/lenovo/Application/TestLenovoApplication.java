package com.yf.smart.lenovo.Application;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Host part: Robolectric uses this class (Test + the manifest's Application) for every test. A device creates
 * the Application once a process; Robolectric creates one a test in the same class loader, where Glide's
 * ViewTarget still holds the tag id the previous one set, so it is cleared before the real onCreate runs.
 */
public class TestLenovoApplication extends LenovoApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
