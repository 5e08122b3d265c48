package com.yf.host;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part, registered in robolectric.properties (shadows=): a text toast carries the view that
 * Android gives an app targeting SDK 29 or lower (ToastPresenter's text toast view, a LinearLayout
 * with the message TextView), which Robolectric's ShadowToast leaves null. Everything else stays
 * with ShadowToast, so tests still read the shown toasts from it.
 */
@Implements(Toast.class)
public class LegacyTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getString(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
